package com.me.dconpremise.server.service;

import com.adventnet.sym.server.tools.ToolsCommonUtil;
import com.me.devicemanagement.framework.server.service.ServiceHandlerAPI;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * On-premise part of the remote control service's start; the service loads it by class name.
 * Each start clears the restart that saved gateway settings wait for (DC_SERVER_RESTARTED).
 */
public class RemoteControlServiceHandler implements ServiceHandlerAPI {

    private static final Logger LOGGER = Logger.getLogger("RDSLogger");

    @Override
    public void initialize() {
        LOGGER.log(Level.INFO, "Initializing the on-premise remote control service handler");
    }

    @Override
    public void synchronousInitiate() throws Exception {
        LOGGER.log(Level.INFO, "On-premise remote control service handler started");
        // a start is the restart that the saved gateway settings waited for
        ToolsCommonUtil.getInstance().resetServerRestartedStatus();
    }

    @Override
    public void asynchronousInitiate() throws Exception {
        LOGGER.log(Level.INFO, "On-premise remote control service handler started in the background");
    }

    @Override
    public void destroy() throws Exception {
        LOGGER.log(Level.INFO, "On-premise remote control service handler stopped");
    }
}
