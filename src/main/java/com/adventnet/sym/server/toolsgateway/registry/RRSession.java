package com.adventnet.sym.server.toolsgateway.registry;

/**
 * One remote registry session of a technician with a computer, held by the tools gateway
 * (GatewaySessionManager, type 9): who opened it, and whether the registry export of the session
 * is to be mailed.
 */
public class RRSession {
    private String initiatedUserName;
    private boolean mailSendStatus = false;

    public RRSession(String initiatedUserName) {
        this.initiatedUserName = initiatedUserName;
    }

    public String getInitiatedUserName() {
        return initiatedUserName;
    }

    public void setMailSendStatus(boolean mailSendStatus) {
        this.mailSendStatus = mailSendStatus;
    }
}
