package com.me.devicemanagement.onpremise.server.license.factory.thresholdvalidator;

import com.me.devicemanagement.onpremise.server.scalability.ScalabilityOnPremiseUtil;

import org.json.JSONObject;

/**
 * The licence threshold validator: its tracking record is kept under "LicenseThreshold" in the
 * scalability tracking data.
 */
public class LicenseThresholdValidatorFactoryProvider {

    private static LicenseThresholdValidatorFactoryProvider validator = null;

    public static synchronized LicenseThresholdValidatorFactoryProvider getLicenseThresholdValidatorImpl() {
        if (validator == null) {
            validator = new LicenseThresholdValidatorFactoryProvider();
        }
        return validator;
    }

    /** The stored record; null when none was stored. */
    public JSONObject getLicenseThresholdMETrackData() {
        return ScalabilityOnPremiseUtil.getMETrackData("LicenseThreshold");
    }
}
