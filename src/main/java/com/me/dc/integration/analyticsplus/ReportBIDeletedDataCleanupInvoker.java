/*
 * Scheduled task that trims the Report BI deleted-data records using sync times from the task's
 * "data" array. Each entry's last successful sync time goes into an MDM list when its module name
 * starts with "MDM", otherwise into a DC list. The earliest DC time goes to
 * ReportBIUtil.cleanupReportBIDeletedDataTable, and the earliest MDM time is sent through the
 * Analytics Plus integration API when one is available. Any exception is logged and ends the run.
 */
package com.me.dc.integration.analyticsplus;

import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.webclient.reports.ReportBIUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This scheduler invokes ReportBIUtil.cleanupReportBIDeletedDataTable.
 */
public class ReportBIDeletedDataCleanupInvoker implements SchedulerExecutionInterface
{
    public static Logger logger;
    
    public ReportBIDeletedDataCleanupInvoker() {
    }
    
    static {
        ReportBIDeletedDataCleanupInvoker.logger = Logger.getLogger(ReportBIDeletedDataCleanupInvoker.class.getName());
    }
    
    @Override
    public void executeTask(final Properties props) {
        try {
            final JSONArray jsonArray = (JSONArray)props.get("data");
            final ArrayList<Long> lastSyncTimesOfDCTables = new ArrayList<Long>();
            final ArrayList<Long> lastSyncTimesOfMDMTables = new ArrayList<Long>();

            for (int i = 0; i < jsonArray.length(); ++i) {
                final JSONObject element = jsonArray.getJSONObject(i);
                final Long lastSyncSuccessfulTime = (Long) element.get("lastsuccessfulsynctime");
                // A null module name falls to the DC list.
                final String moduleName = (String) element.get("modulename");
                if (moduleName != null && moduleName.startsWith("MDM")) {
                    lastSyncTimesOfMDMTables.add(lastSyncSuccessfulTime);
                }
                else {
                    lastSyncTimesOfDCTables.add(lastSyncSuccessfulTime);
                }
            }
            if (lastSyncTimesOfDCTables.size() > 0) {
                // Sorting ascending puts the earliest time first; e.g. DC times 500 and 300 sort
                // to 300, 500 and 300 is passed on.
                Collections.sort(lastSyncTimesOfDCTables);
                ReportBIUtil.cleanupReportBIDeletedDataTable(lastSyncTimesOfDCTables.get(0));
            }
            // With no integration API available the MDM times are ignored; the DC cleanup above
            // has already run.
            if (lastSyncTimesOfMDMTables.size() > 0 && DCApiFactoryProvider.getAnalyticsPlusIntegrationAPI() != null) {
                Collections.sort(lastSyncTimesOfMDMTables);
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("minLastSuccessfulSyncTime", (Object) lastSyncTimesOfMDMTables.get(0));
                // If the DC cleanup above throws, this step is never reached because both share
                // one try block.
                DCApiFactoryProvider.getAnalyticsPlusIntegrationAPI().removeReportBIDeletedDataTableEntriesForMDM(jsonObject, (String) props.get("ticket"));
            }
        }
        catch (Exception e) {
            ReportBIDeletedDataCleanupInvoker.logger.log(Level.SEVERE, "[ReportBIDeletedDataCleanupInvoker executeTask] Exception occurred in ReportBIDeletedDataCleanupInvoker scheduler", e);
        }
    }
}
