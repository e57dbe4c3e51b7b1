/*
 * Runs the on-premise patch management service handler's life cycle. Every step is logged, and the
 * two starts hand their work to PMService: the synchronous start calls handleSystem and the
 * background start calls handleOrg.
 */
package com.me.dconpremise.server.service;

import com.adventnet.sym.server.service.PMService;
import com.me.devicemanagement.framework.server.service.ServiceHandlerAPI;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * On-premise part of the patch management service's start; the service loads it by class name.
 */
public class PMServiceHandler implements ServiceHandlerAPI {

    private static final Logger LOGGER = Logger.getLogger("PMServiceLogger");

    @Override
    public void initialize() {
        LOGGER.log(Level.INFO, "Initializing the on-premise patch management service handler");
    }

    @Override
    public void synchronousInitiate() throws Exception {
        LOGGER.log(Level.INFO, "On-premise patch management service handler started");
        // The "started" line is logged before this call, so it shows even when handleSystem
        // throws. That exception then leaves synchronousInitiate.
        new PMService().handleSystem();
    }

    @Override
    public void asynchronousInitiate() throws Exception {
        LOGGER.log(Level.INFO, "On-premise patch management service handler started in the background");
        // Each start makes its own PMService, and none is kept afterwards, so destroy has nothing
        // to stop.
        new PMService().handleOrg();
    }

    @Override
    public void destroy() throws Exception {
        LOGGER.log(Level.INFO, "On-premise patch management service handler stopped");
    }
}
