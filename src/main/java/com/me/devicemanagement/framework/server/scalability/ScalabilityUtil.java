package com.me.devicemanagement.framework.server.scalability;

import java.util.logging.Logger;

/**
 * The loggers of the scalability tools: the monitors' and debuggers' log, and the log of errors
 * they meet.
 */
public class ScalabilityUtil {
    protected static Logger scalabilityLogger = Logger.getLogger("ScalabilityLogger");
    private static final Logger SCALABILITY_ERROR_TRACKER = Logger.getLogger("ScalabilityErrorTracker");

    public static Logger getScalabilityLogger() {
        return scalabilityLogger;
    }

    public static Logger getScalabilityErrorTracker() {
        return SCALABILITY_ERROR_TRACKER;
    }
}
