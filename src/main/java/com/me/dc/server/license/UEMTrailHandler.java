package com.me.dc.server.license;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The unified endpoint management trial: the names of the server parameters that record whether
 * and since when it is on. No trial is granted here (no licence is installed), so enabling it is
 * refused.
 */
public class UEMTrailHandler {
    private static Logger logger = Logger.getLogger("LicenseLogger");
    public static final String uemTrailEnableKey = "UEM_TRAIL_ENABLED";
    public static final String uemTrailEnableTimeKey = "UEM_TRAIL_ENABLED_TIME";

    public static boolean enableUemTrail() {
        logger.log(Level.INFO, "The unified endpoint management trial is not granted");
        return false;
    }
}
