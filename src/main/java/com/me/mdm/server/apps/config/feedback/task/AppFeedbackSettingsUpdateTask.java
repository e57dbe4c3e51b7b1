/*
 * Scheduled task that sets app feedback settings for one package, but only when the app identifier
 * in its task properties appears in the OEM app list from AppConfigPolicyDBHandler. Any exception
 * is logged and not thrown, so the scheduler never sees a failure.
 */
package com.me.mdm.server.apps.config.feedback.task;

import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.mdm.server.apps.config.AppConfigPolicyDBHandler;
import com.me.mdm.server.apps.config.feedback.AppFeedbackUtil;

import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppFeedbackSettingsUpdateTask implements SchedulerExecutionInterface
{
    private static Logger logger = Logger.getLogger("MDMAppMgmtLogger");

    @Override
    public void executeTask(Properties taskProperties) {
        try {
            logger.log(Level.INFO,"Inside AppFeedbackSettingsUpdateTask : {0}",taskProperties);
            // The properties must hold Long values under these keys; any other type throws
            // ClassCastException, which the catch below logs.
            Long packageId = (Long) taskProperties.get("PACKAGE_ID");
            Long customerId = (Long) taskProperties.get("CUSTOMER_ID");
            String identifier = (String) taskProperties.get("IDENTIFIER");
            List oemAppList = AppConfigPolicyDBHandler.getInstance().getOEMApps(Boolean.TRUE,Boolean.TRUE);
            // Identifiers that are not in the list leave the settings untouched and log nothing.
            if(oemAppList.contains(identifier)) {
                AppFeedbackUtil.getInstance().addOrUpdateAppFeedbackSettingsInDO(packageId, customerId, Boolean.TRUE, 0, null);
                logger.log(Level.INFO,"AppFeedbackSettings updated for package {0}", packageId);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE,"Exception occurred in AppFeedbackSettingsUpdateTask()", ex);
        }

    }

}
