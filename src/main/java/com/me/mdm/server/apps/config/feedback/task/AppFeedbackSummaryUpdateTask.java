/*
 * Scheduled task that refreshes the feedback summary for one package. It writes the package's
 * feedback settings with status 2, recounts the summary, updates the sync status with 3, then
 * writes an event log entry with the app name and the requesting user. If any step throws, the
 * exception is logged and the settings are rewritten with status 4 and the exception message, so
 * the stored status records the failed run.
 */
package com.me.mdm.server.apps.config.feedback.task;

import com.adventnet.sym.server.mdm.apps.AppsUtil;
import com.adventnet.sym.server.mdm.util.MDMEventLogHandler;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.mdm.server.apps.config.feedback.AppFeedbackUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppFeedbackSummaryUpdateTask implements SchedulerExecutionInterface {
    private static Logger logger = Logger.getLogger("MDMAppMgmtLogger");

    @Override
    public void executeTask(Properties taskProperties) {
        logger.log(Level.INFO, "Inside AppFeedbackSummaryUpdateTask : {0}", taskProperties);
        Long packageId = (Long) taskProperties.get("PACKAGE_ID");
        Long customerId = (Long) taskProperties.get("CUSTOMER_ID");
        try {
            AppFeedbackUtil appFeedbackUtil = AppFeedbackUtil.getInstance();
            // Written before the other steps; the catch overwrites it with status 4 if any later
            // step throws.
            appFeedbackUtil.addOrUpdateAppFeedbackSettingsInDO(packageId, customerId, Boolean.TRUE, 2, null);
            appFeedbackUtil.updateAppFeedbackSummaryCountForPackage(packageId, customerId);
            appFeedbackUtil.checkAndUpdateSyncStatus(packageId, customerId, 3);
            List packageIdList = new ArrayList();
            packageIdList.add(packageId);
            // The name lookup takes a list, so the single package id is wrapped; if the map has no
            // name for it, the event log gets null.
            Map<Long, String> appNameMap = AppsUtil.getInstance().getAppsNameFromPackageIds(packageIdList);
            String userName = (String) taskProperties.get("userName");
            MDMEventLogHandler.getInstance().MDMEventLogEntry(72519,
                    null, userName, "mdm.actionlog.appfeedback.sync", appNameMap.get(packageId), customerId);
            logger.log(Level.INFO, "AppFeedbackSummaryUpdateTask Succeeded for packageId: {0}", packageId);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception occurred in AppFeedbackSummaryUpdateTask()", ex);
            // This call is not inside a try, so an exception it throws leaves executeTask.
            AppFeedbackUtil.getInstance().addOrUpdateAppFeedbackSettingsInDO(packageId, customerId, Boolean.TRUE, 4, ex.getMessage());
        }
    }
}
