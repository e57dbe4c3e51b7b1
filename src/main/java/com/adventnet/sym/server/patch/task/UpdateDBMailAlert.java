/*
 * Builds a JSON payload for the update-db-alert email and hands it to the mail alert handler. The
 * payload holds the task's mail content, the recipient and force-sync flag from the properties,
 * and report values read from PatchUtil.
 */
package com.adventnet.sym.server.patch.task;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.me.devicemanagement.framework.server.alerts.DCEMailAlertsHandler;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Mail alert of a patch-database update, queued by CustomerDBSyncTask: the outcome of the update
 * task and the count of patches and applications newly supported, to the address given.
 */
public class UpdateDBMailAlert implements SchedulerExecutionInterface {

    private static Logger logger = Logger.getLogger("PatchManagementLogger");

    @Override
    public void executeTask(Properties properties) {
        try {
            PatchUtil patchUtil = PatchUtil.getInstance();
            JSONObject alertJSON = new JSONObject();
            // A taskID that is not a Long throws ClassCastException, which the outer catch logs.
            // Without a taskID, only the fixed fields below are sent.
            Long taskID = (Long) properties.get("taskID");
            if (taskID != null) {
                // Keys are turned into strings; any key reused below, such as Email, is
                // overwritten by the later put.
                for (Map.Entry<Object, Object> entry : patchUtil.getMailContentProperties(taskID, 5).entrySet()) {
                    alertJSON.put(String.valueOf(entry.getKey()), entry.getValue());
                }
            }
            alertJSON.put("Email", properties.get("email"));
            // The subject message takes the localized text of the last update status as its
            // argument.
            alertJSON.put("Subject", I18N.getMsg("dc.patch.updatedb.mail_subject", I18N.getMsg(patchUtil.getPatchReportParameter("LAST_UPDATE_STATUS"))));
            alertJSON.put("LAST_UPDATE_REPORT", patchUtil.getPatchReportParameter("LAST_UPDATE_REPORT"));
            alertJSON.put("NEW_PATCHES_COUNT", patchUtil.getPatchReportParameter("NEW_PATCHES_COUNT"));
            alertJSON.put("NEW_APPS_COUNT", patchUtil.getPatchReportParameter("NEW_APPS_COUNT"));
            alertJSON.put("FORCE_SYNC", properties.get("forcesync"));
            DCEMailAlertsHandler.getInstance().sendEMailAlerts("update-db-alert", "AutoUpdateDBTask", alertJSON);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while sending the patch DB update mail", ex);
        }
    }
}
