package com.adventnet.sym.server;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The server's SyMLogger: the framework one, with the customer logger and messages that take
 * several parameters.
 */
public class SyMLogger extends com.me.devicemanagement.framework.server.logger.SyMLogger {

    /** Logger of customer additions, changes and removals. */
    public static Logger getCustomerLogger() {
        return Logger.getLogger("CustomerLogger");
    }

    public static void info(Logger logger, String sourceClass, String sourceMethod, String message, Object[] params) {
        logger.logp(Level.INFO, sourceClass, sourceMethod, message, params);
    }
}
