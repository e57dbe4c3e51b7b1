package com.me.dc.server.factory;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Agent approval helpers, handed out by DCApiFactoryProvider.getSoMApprovalApi().
 */
public interface SoMApprovalApi {

    boolean isSummaryAppAccountCloud();

    String getBlockedDids();

    boolean isApprovalLicenseLimitDisabled(Long customerId);

    void getAgentLauncherJSON(HttpServletRequest request, HttpServletResponse response);

    /** The cloud account's OAuth team key. */
    String getOAuthTeamKey();

    /** The name of the cloud account (zaaid). */
    String getNameForZaaid(Long zaaid);
}
