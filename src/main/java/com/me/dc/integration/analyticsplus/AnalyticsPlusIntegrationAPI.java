/*
 * Operations for Analytics Plus integration on the MDM side: listing integrated modules, fetching
 * MDM table details for a sync window, updating integration status, clearing deleted-data entries
 * and reporting how a request was authorized.
 */
package com.me.dc.integration.analyticsplus;

import org.json.JSONArray;
import org.json.JSONObject;

public interface AnalyticsPlusIntegrationAPI {
    public void getIntegratedMDMModules(final JSONArray mdmModuleNames, final Long customerId);
    
    public JSONObject getMDMTableDetails(final String mdmModuleName, final String viewName, final Integer extendedDays, final Long lastSyncSuccessfulTime, final Long customerId);

    void updateAnalyticsPlusIntegrationStatusInMDM(final String updateReason);

    /**
     * ReportBIDeletedDataCleanupInvoker passes a JSONObject holding minLastSuccessfulSyncTime,
     * with the task's "ticket" property as the second argument.
     */
    public void removeReportBIDeletedDataTableEntriesForMDM(final JSONObject deletedDataInfo, final String mdmModuleName);

    public String isRequestByAccessToken();
}
