/*
 * Writes a module, operation and details as one pipe-separated record on the SecurityOneLineLogger
 * logger. JSON and map details are turned into strings first, then pass through the String
 * overload.
 */
package com.me.devicemanagement.framework.server.logger.seconelinelogger;

import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * Writes a security-relevant operation as one line: module, operation and details.
 */
public class SecurityOneLineLogger {
    private static final Logger LOGGER = Logger.getLogger("SecurityOneLineLogger");

    public static void log(String module, String operation, String details, Level level) {
        // Newlines in details become spaces so each record stays on one line; null details print
        // as empty, e.g. "A | B | ".
        LOGGER.log(level, module + " | " + operation + " | " + (details == null ? "" : details.replace('\n', ' ')));
    }

    public static void log(String module, String operation, JSONObject details, Level level) {
        log(module, operation, details == null ? null : details.toString(), level);
    }

    public static void log(String module, String operation, java.util.Map details, Level level) {
        log(module, operation, details == null ? null : details.toString(), level);
    }
}
