package com.me.dconpremise.server.som;

import com.me.dc.server.factory.SoMApprovalApi;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Agent approval on this (on-premise) server: it is no cloud summary account, keeps no blocked
 * download sources, and computers waiting for approval count against the licence.
 */
public class SoMApprovalApiImpl implements SoMApprovalApi {
    private static Logger logger = Logger.getLogger("AgentServerAuthLogger");

    public boolean isSummaryAppAccountCloud() {
        return false;
    }

    public String getBlockedDids() {
        return null;
    }

    public boolean isApprovalLicenseLimitDisabled(Long customerId) {
        return false;
    }

    /** The agent launcher is served by cloud accounts only. */
    public void getAgentLauncherJSON(HttpServletRequest request, HttpServletResponse response) {
        try {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, "Agent launcher is not served by this server");
        } catch (IOException e) {
            logger.log(Level.WARNING, "Exception while refusing the agent launcher request", e);
        }
    }

    /** An on-premise server has no cloud account, so no OAuth team key. */
    public String getOAuthTeamKey() {
        return null;
    }

    /** An on-premise server has no cloud accounts. */
    public String getNameForZaaid(Long zaaid) {
        return null;
    }
}
