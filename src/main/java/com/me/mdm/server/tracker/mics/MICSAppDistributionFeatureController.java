/*
 * Records one app-distribution event as a JSON line in the MICS tracking log; nothing is stored or
 * sent elsewhere. The enum constants' names become the distributionType and operation values, so
 * renaming a constant changes the logged data.
 */
package com.me.mdm.server.tracker.mics;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Usage tracking of app distributions: one tracking record a platform, package type, distribution
 * type and outcome.
 */
public class MICSAppDistributionFeatureController {

    private static final Logger LOGGER = Logger.getLogger("MICSTrackingLogger");
    public static final String FEATURE_NAME = "APP_DISTRIBUTION";

    public enum AppDistributionType {
        Silent_Distribution,
        App_Catalog
    }

    public enum DistributionStatus {
        DISTRIBUTION_SUCCESS,
        DISTRIBUTION_FAILURE
    }

    /**
     * Every argument lands in the record. A null distributionType or distributionStatus throws
     * NullPointerException at name() before anything is logged.
     */
    public static void addTrackingData(int platformType, int packageType, boolean isAccountDrivenApp, AppDistributionType distributionType, DistributionStatus distributionStatus, boolean isMsiApp) {
        JSONObject trackingJSON = new JSONObject().put("feature", FEATURE_NAME).put("platform", platformType).put("packageType", packageType)
                .put("accountDriven", isAccountDrivenApp).put("distributionType", distributionType.name())
                .put("operation", distributionStatus.name()).put("msi", isMsiApp);
        LOGGER.log(Level.INFO, "Tracking data {0}", trackingJSON);
    }
}
