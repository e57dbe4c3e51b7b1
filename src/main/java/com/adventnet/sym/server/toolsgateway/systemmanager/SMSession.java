package com.adventnet.sym.server.toolsgateway.systemmanager;

/**
 * One System Manager session of a technician with a computer, held by the tools gateway
 * (GatewaySessionManager, type 2); the System Manager services act on it only for the technician
 * who opened it.
 */
public class SMSession {
    private String initiatorName;

    public SMSession(String initiatorName) {
        this.initiatorName = initiatorName;
    }

    public String getInitiatorName() {
        return initiatorName;
    }
}
