/*
 * Static wrappers over Logger.logp that fix the level for each method (FINE, INFO, WARNING or
 * SEVERE). They pass the caller's class and method names explicitly instead of letting the logger
 * infer them.
 */
package com.me.devicemanagement.framework.server.logger;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs a message on the given logger with the source class and method names.
 */
public class SyMLogger {

    public static void debug(Logger logger, String sourceClass, String sourceMethod, String message) {
        logger.logp(Level.FINE, sourceClass, sourceMethod, message);
    }

    /**
     * The params fill the {0}, {1}… placeholders of the message.
     */
    public static void debug(Logger logger, String sourceClass, String sourceMethod, String message, Object[] params) {
        logger.logp(Level.FINE, sourceClass, sourceMethod, message, params);
    }

    public static void info(Logger logger, String sourceClass, String sourceMethod, String message) {
        logger.logp(Level.INFO, sourceClass, sourceMethod, message);
    }

    public static void info(Logger logger, String sourceClass, String sourceMethod, String message, Object param) {
        // A Throwable param is attached as the logged exception with its stack trace, not used as
        // the {0} message parameter.
        if (param instanceof Throwable) {
            logger.logp(Level.INFO, sourceClass, sourceMethod, message, (Throwable) param);
        } else {
            logger.logp(Level.INFO, sourceClass, sourceMethod, message, param);
        }
    }

    public static void warning(Logger logger, String sourceClass, String sourceMethod, String message) {
        logger.logp(Level.WARNING, sourceClass, sourceMethod, message);
    }

    public static void error(Logger logger, String sourceClass, String sourceMethod, String message, Throwable thrown) {
        logger.logp(Level.SEVERE, sourceClass, sourceMethod, message, thrown);
    }
}
