package com.me.dc.integration.core.tracking;

import com.me.devicemanagement.onpremise.server.metrack.METrackerUtil;

/**
 * The integrations' usage counters (METrackParams) for the integration tracker.
 */
public class IntegrationMETrackUtil {

    /** The stored value of the counter, or null when it is not kept. */
    public static String getParam(String paramName) {
        return METrackerUtil.getMETrackParams(paramName).getProperty(paramName);
    }
}
