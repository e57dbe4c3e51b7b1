/*
 * Builds the MICS mailer tracking JSON for the Apple configuration feature. The two enums supply
 * the string codes, and getTrackingJSON combines the feature name with one configuration type and
 * one status into a single object.
 */
package com.me.mdm.server.tracker.mics;

import java.util.ArrayList;

import org.json.JSONObject;

public class MICSAppleConfigurationFeatureController implements MICSMailerFeatureController {
    public static String FEATURE_NAME = "APPLE_CONFIGURATION";
    public static String SUB_FEATURE_1 = "config_type";
    public static String SUB_FEATURE_2 = "status";
    /**
     * Configuration type codes, written under the config_type key.
     */
    public enum AppleConfiguration implements MICSMailerAPI.MICSMailerSubFeature {
        APN("APN_CERTIFICATE_CONFIGURATION"),
        ABM("ABM_SERVER_CONFIGURATION");
        String configType;
        AppleConfiguration(String configType){
            this.configType = configType;
        }
        public String getAppleConfiguration(){
            return this.configType;
        }
    }

    /**
     * Status codes, written under the status key. Some constants send a code that differs from
     * their own name, e.g. ABM_PUBLIC_FILE_DOWNLOADED sends ABM_SERVER_CONFIG_STARTED.
     */
    public enum ConfigurationStatus implements MICSMailerAPI.MICSMailerSubFeature{
        MANUAL_CSR_DOWNLOADED("MANUAL_CSR_DOWNLOADED"),
        VENDOR_SIGNED_CSR_DOWNLOADED("VENDOR_SIGNED_CSR_DOWNLOADED"),
        APN_CERTIFICATE_CONFIGURED("APN_CERTIFICATE_CONFIGURED"),
        ABM_PUBLIC_FILE_DOWNLOADED("ABM_SERVER_CONFIG_STARTED"),
        ABM_SERVER_TOKEN_UPLOADED("ABM_SERVER_TOKEN_UPLOADED"),
        ABM_CONFIGURATION_COMPLETED("ABM_SERVER_CONFIG_COMPLETED");
        String status;

        ConfigurationStatus(String status){
            this.status = status;
        }

        public String getConfigStatus(){
            return this.status;
        }
    }
    @Override
    public JSONObject getTrackingJSON(ArrayList<MICSMailerAPI.MICSMailerSubFeature> micsMailerSubFeature) {
        JSONObject trackingJson = new JSONObject();
        trackingJson.put("feature", MICSAppleConfigurationFeatureController.FEATURE_NAME);
        // The list is positional: element 0 must be an AppleConfiguration and element 1 a
        // ConfigurationStatus, or the cast throws ClassCastException. A list shorter than two
        // throws IndexOutOfBoundsException.
        trackingJson.put(SUB_FEATURE_1, ((AppleConfiguration)micsMailerSubFeature.get(0)).getAppleConfiguration());
        trackingJson.put(SUB_FEATURE_2,((ConfigurationStatus)micsMailerSubFeature.get(1)).getConfigStatus());
        return trackingJson;
    }
}
