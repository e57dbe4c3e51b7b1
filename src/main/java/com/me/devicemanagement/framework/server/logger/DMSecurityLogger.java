package com.me.devicemanagement.framework.server.logger;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs the data exchanged with outside services, naming the class and method that exchanged it.
 */
public class DMSecurityLogger {

    public static void info(Logger logger, String className, String methodName, String message, Object param) {
        logger.logp(Level.INFO, className, methodName, message, param);
    }
}
