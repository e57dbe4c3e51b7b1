package com.me.dc.integration.core;

import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtilAPI;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Which help desks and ticketing products this server is integrated with.
 */
public class IntegrationUtil {

    private static final Logger LOGGER = Logger.getLogger("IntegrationLogger");

    /**
     * The integration status by key "is" + product + "Enabled" (e.g. isJiraEnabled), each a
     * Boolean.
     */
    public static Hashtable getIntegrationStatusList() {
        Hashtable integrationStatus = new Hashtable();
        IntegrationDBUtil dbUtil = IntegrationDBUtil.getInstance();
        Properties serviceNowProperties = dbUtil.getServiceNowCredentials();
        integrationStatus.put("isServiceNowEnabled", Boolean.TRUE.equals(serviceNowProperties.get("IS_ENABLED")));
        integrationStatus.put("isJiraEnabled", !dbUtil.getJiraInstallationType().isEmpty());
        try {
            SolutionUtilAPI solutionUtil = SolutionUtil.getInstance();
            integrationStatus.put("isServiceDeskPlusEnabled", solutionUtil.isIntegrationMode());
            integrationStatus.put("isServiceDeskPlusODEnabled", solutionUtil.isSDPODIntegrationMode());
            integrationStatus.put("isAssetExplorerEnabled", solutionUtil.isAEIntegrationMode());
            integrationStatus.put("isZendeskEnabled", solutionUtil.getIntegrationParams(SolutionUtil.ZENDESK_PLUGIN_ENABLED));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while reading the help desk integration status", e);
        }
        return integrationStatus;
    }
}
