/*
 * Lazily created singleton that writes one INFO line per refused agent request, with the reason
 * followed by the details map's text.
 */
package com.me.devicemanagement.framework.som;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs the details of agent requests the server refused, with the reason, for troubleshooting.
 */
public class AgentTroubleshootHandler {
    /**
     * Looked up by that name rather than by the class, so every class that asks for this name logs
     * to the same logger.
     */
    private static Logger logger = Logger.getLogger("AgentTroubleshootLogger");
    private static AgentTroubleshootHandler agentTroubleshootHandler = null;

    public static synchronized AgentTroubleshootHandler getInstance() {
        if (agentTroubleshootHandler == null) {
            agentTroubleshootHandler = new AgentTroubleshootHandler();
        }
        return agentTroubleshootHandler;
    }

    public void logDetails(Map<String, String> details, String reason) {
        logger.log(Level.INFO, "{0} : {1}", new Object[]{reason, details});
    }
}
