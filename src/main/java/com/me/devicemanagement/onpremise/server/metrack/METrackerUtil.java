package com.me.devicemanagement.onpremise.server.metrack;

import com.me.devicemanagement.framework.server.metracker.METrackParamManager;
import java.util.Properties;

/**
 * The usage counters kept on this server, for the trackers.
 */
public class METrackerUtil {
    /** The counter as a property of its name; empty when not kept. */
    public static Properties getMETrackParams(String paramName) {
        return METrackParamManager.getMETrackParams(paramName);
    }
}
