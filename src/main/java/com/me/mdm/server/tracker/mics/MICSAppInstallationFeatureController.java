/*
 * Records one app-installation event as a JSON line in the MICS tracking log, with the enum
 * constant's name as the operation value.
 */
package com.me.mdm.server.tracker.mics;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Usage tracking of app installations: one tracking record a platform, package type and outcome.
 */
public class MICSAppInstallationFeatureController {

    private static final Logger LOGGER = Logger.getLogger("MICSTrackingLogger");
    public static final String FEATURE_NAME = "APP_INSTALLATION";

    public enum InstallationStatus {
        INSTALLATION_SUCCESS
    }

    public static void addTrackingData(int platformType, Integer packageType, InstallationStatus installationStatus) {
        // A null packageType is written as JSONObject.NULL, so the key still appears, holding
        // null. org.json's put would drop the key for a plain null.
        JSONObject trackingJSON = new JSONObject().put("feature", FEATURE_NAME).put("platform", platformType)
                .put("packageType", packageType == null ? JSONObject.NULL : packageType).put("operation", installationStatus.name());
        LOGGER.log(Level.INFO, "Tracking data {0}", trackingJSON);
    }
}
