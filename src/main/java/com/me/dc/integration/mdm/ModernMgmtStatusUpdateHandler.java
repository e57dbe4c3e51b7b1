package com.me.dc.integration.mdm;

import com.me.dc.integration.mdm.mac.MacModernMgmtStatusUpdateHandler;

import java.util.Properties;
import java.util.logging.Logger;

/**
 * Takes a modern management enrollment status that an agent posted (APPLY_TYPE, RESOURCE_ID,
 * CUSTOMER_ID ...). getInstance gives the handler of the agent status data type: 302 the Mac
 * agent's (agent action 37 of StatusUpdateServlet); null for another type.
 */
public abstract class ModernMgmtStatusUpdateHandler {
    protected static Logger logger = Logger.getLogger("MDMModernMgmtLogger");

    public static ModernMgmtStatusUpdateHandler getInstance(int statusDataType) {
        if (statusDataType == 302) {
            return new MacModernMgmtStatusUpdateHandler();
        }
        return null;
    }

    public abstract void handleStatusUpdate(Properties agentStatusUpdateProps) throws Exception;
}
