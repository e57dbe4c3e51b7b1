/*
 * Builds five application control tabs with the inherited tab helper, alongside the endpoint tabs
 * a subclass also inherits. Their orders run 20 to 60 in steps of 10. None of them has a separate
 * service-provider page. A subclass chooses which of these fields it shows.
 */
package com.me.dc.server.tabcomponents.core;

import com.me.ems.framework.server.tabcomponents.core.ServerAPIConstants;

import java.util.Map;

/**
 * The tabs of the application control console (same attributes as the endpoint console's).
 */
public abstract class ACPCoreTabProvider extends DCCoreTabProvider {

    protected final Map<ServerAPIConstants.TabAttribute, Object> appgroupTabMap = tab("ApplicationGroups", "dc.acp.APPLICATION_GROUPS", "20", "/webclient#/uems/application-control/app-groups", "", "CA_Read");
    protected final Map<ServerAPIConstants.TabAttribute, Object> policyDeployTabMap = tab("PolicyDeploy", "dc.acp.POLICIES", "30", "/webclient#/uems/application-control/policies", "", "CA_Read");
    protected final Map<ServerAPIConstants.TabAttribute, Object> privMgmtTabMap = tab("Privilege", "dc.acp.PRIVILEGE_MGMT", "40", "/webclient#/uems/application-control/privilege", "", "CA_Read");
    protected final Map<ServerAPIConstants.TabAttribute, Object> systemsTabMap = tab("Systems", "dc.acp.SYSTEMS", "50", "/webclient#/uems/application-control/systems", "", "CA_Read");
    /**
     * Reports needs Report_Read, while the other four tabs here need CA_Read.
     */
    protected final Map<ServerAPIConstants.TabAttribute, Object> reportsTabMap = tab("Reports", "dc.common.REPORTS", "60", "/webclient#/uems/application-control/reports", "", "Report_Read");
}
