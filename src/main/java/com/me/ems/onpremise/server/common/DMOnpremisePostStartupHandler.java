package com.me.ems.onpremise.server.common;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The on-premise framework's share of the work done once the server has started: it records the
 * start message; the product's own steps follow in its PostStartupHandler.
 */
public class DMOnpremisePostStartupHandler {

    private static final Logger LOGGER = Logger.getLogger(DMOnpremisePostStartupHandler.class.getName());

    public static void onMessage(Object msg) {
        String message = msg instanceof Properties ? ((Properties) msg).getProperty("message") : String.valueOf(msg);
        LOGGER.log(Level.INFO, "Post startup message received: {0}", message);
    }
}
