/*
 * Logs each step of the on-premise desktop management service handler's life cycle: initialize,
 * the synchronous start, the background start and destroy. No method does any other work or keeps
 * state.
 */
package com.me.dconpremise.server.service;

import com.me.devicemanagement.framework.server.service.ServiceHandlerAPI;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * On-premise part of the desktop management service's start; the service loads it by class name.
 */
public class DCServiceHandler implements ServiceHandlerAPI {

    /**
     * All four methods log here, so this handler's start and stop show up together in
     * DCServiceLogger.
     */
    private static final Logger LOGGER = Logger.getLogger("DCServiceLogger");

    @Override
    public void initialize() {
        LOGGER.log(Level.INFO, "Initializing the on-premise desktop management service handler");
    }

    @Override
    public void synchronousInitiate() throws Exception {
        LOGGER.log(Level.INFO, "On-premise desktop management service handler started");
    }

    @Override
    public void asynchronousInitiate() throws Exception {
        LOGGER.log(Level.INFO, "On-premise desktop management service handler started in the background");
    }

    /**
     * Nothing is held, so nothing is released on destroy.
     */
    @Override
    public void destroy() throws Exception {
        LOGGER.log(Level.INFO, "On-premise desktop management service handler stopped");
    }
}
