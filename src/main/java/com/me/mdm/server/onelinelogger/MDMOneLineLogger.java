package com.me.mdm.server.onelinelogger;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Audit lines of the MDM server: one line per operation, the operation's name and its details.
 */
public class MDMOneLineLogger {

    private static final Logger LOGGER = Logger.getLogger("MDMOneLineLogger");

    public static void log(Level level, String operation, String message) {
        LOGGER.log(level, "{0} | {1}", new Object[]{operation, message});
    }

    public static void log(Level level, String operation, JSONObject details) {
        log(level, operation, String.valueOf(details));
    }

    public static void log(Level level, String operation, Map details) {
        log(level, operation, String.valueOf(details));
    }
}
