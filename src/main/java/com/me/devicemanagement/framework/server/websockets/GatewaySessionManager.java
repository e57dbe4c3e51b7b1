package com.me.devicemanagement.framework.server.websockets;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the live remote tool sessions of the gateway (system manager, file manager, registry ...)
 * by session type and session id, so the REST services can find the session a request belongs to.
 */
public class GatewaySessionManager {
    private static final Logger LOGGER = Logger.getLogger(GatewaySessionManager.class.getName());
    private static GatewaySessionManager gatewaySessionManager = null;
    private final Map<String, Object> sessions = new ConcurrentHashMap<>();

    public static synchronized GatewaySessionManager getInstance() {
        if (gatewaySessionManager == null) {
            gatewaySessionManager = new GatewaySessionManager();
        }
        return gatewaySessionManager;
    }

    public void addSessionObject(int sessionType, String sessionID, Object sessionObject) {
        sessions.put(sessionType + ":" + sessionID, sessionObject);
        LOGGER.log(Level.INFO, "Gateway session added, type {0}, id {1}", new Object[]{sessionType, sessionID});
    }

    /** The session of that type and id, or null when none is open. */
    public Object getSessionObject(int sessionType, String sessionID) {
        if (sessionID == null) {
            return null;
        }
        return sessions.get(sessionType + ":" + sessionID);
    }
}
