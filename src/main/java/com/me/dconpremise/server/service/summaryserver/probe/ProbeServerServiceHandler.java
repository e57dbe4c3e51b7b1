/*
 * On-premise hook that the probe server service calls through its lifecycle. Each of its four
 * callbacks only writes an INFO line to the logger below, so starting or stopping the service
 * changes no state here.
 */
package com.me.dconpremise.server.service.summaryserver.probe;

import com.me.devicemanagement.framework.server.service.ServiceHandlerAPI;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * On-premise part of the probe server service's start; the service loads it by class name.
 */
public class ProbeServerServiceHandler implements ServiceHandlerAPI {

    /**
     * Named by this class's full name, so its lines can be filtered apart from the loggers of the
     * other service handlers.
     */
    private static final Logger LOGGER = Logger.getLogger(ProbeServerServiceHandler.class.getName());

    @Override
    public void initialize() {
        LOGGER.log(Level.INFO, "Initializing the on-premise probe server service handler");
    }

    @Override
    public void synchronousInitiate() throws Exception {
        LOGGER.log(Level.INFO, "On-premise probe server service handler started");
    }

    @Override
    public void asynchronousInitiate() throws Exception {
        LOGGER.log(Level.INFO, "On-premise probe server service handler started in the background");
    }

    @Override
    public void destroy() throws Exception {
        LOGGER.log(Level.INFO, "On-premise probe server service handler stopped");
    }
}
