/*
 * Reads one deployment task's stored settings from the database and copies them into plain
 * HashMaps keyed by form and response field names: the template, reboot policy, deployment
 * options, expiry, approval age, application filters, enabled update types with their severities,
 * and alert and push-notification settings. Each public filler method takes a task id and a
 * caller's map, writes keys into it and returns that same map. Exceptions are caught and logged,
 * so a failing step leaves the map only partly filled. Instances share only the update-type lookup
 * and the helper objects. Apart from initialiseFormWithSeverities, which needs PLATFORM_ID already
 * in the form, the methods can be called in any order.
 */
package com.me.dc.patch.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.alerts.DCPushNotificationUtil;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.util.MSPAuthorizationUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.start.util.DateTime;
import com.me.dc.patch.util.DeploymentUtils;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds no per-task state. Every call runs its own queries, so one instance can serve several
 * tasks one after another.
 */
public class APDSettings {

    /**
     * Per-instance helper that loads task-level data: the collection id, expiry settings,
     * application filters and the alert row.
     */
    PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
    /**
     * Shared singleton that resolves the deployment policy details used for tasks outside the
     * special process types.
     */
    DeploymentUtils apiUtilObj = DeploymentUtils.getInstance();
    /**
     * Maps an update-type id, as stored in APDTaskToUpdates.UPDATE_ID, to the key name
     * getAllUpdates writes. For example, id 9 becomes the boolean key "driver" and id 0 becomes
     * the osUpdates entry name "Security".
     */
    HashMap<Integer, String> supportedUpdates = new HashMap();

    private static java.util.logging.Logger logger = java.util.logging.Logger.getLogger("APDSettingsLogger");

    /**
     * Fills the id-to-name table once per instance. getAllUpdates looks it up for every stored
     * row, so an id missing here would yield a null key or name.
     */
    public APDSettings() {
        supportedUpdates.put(0, "Security");
        supportedUpdates.put(1, "Non Security");
        supportedUpdates.put(2, "tpSeverities");
        supportedUpdates.put(3, "updates");        
        supportedUpdates.put(4, "definitionUpdates");
        supportedUpdates.put(5, "Service Pack");
        supportedUpdates.put(6, "Feature Packs");
        supportedUpdates.put(7, "Rollups");
        supportedUpdates.put(8, "tools");
        supportedUpdates.put(9, "driver");
        supportedUpdates.put(10, "Optional Updates");
        supportedUpdates.put(11, "Preview Rollups");
        supportedUpdates.put(12, "bios");
        
    }

    /**
     * Writes the template, reboot and deployment options into multipleConfigForm. It writes
     * currentUserId and, when one is available, templatesList into response. Only
     * multipleConfigForm is returned. platFormID is not read.
     */
    public HashMap updateDeploymentSettingsInForm(HashMap response, HashMap multipleConfigForm, Long taskID,
            Long customerId, Integer platFormID, Long userID, final Boolean commonWrite, final Boolean restrictUserTasks) {

        logger.log(Level.INFO, "Entering updateDeploymentSettingsInForm....");
        try {

            APDTemplateHandler tempHandler = new APDTemplateHandler();

            // The collection id is looked up first because the non-special branch finds the task's
            // deployment policy through it.
            Long collectionId = patchConfigUtil.getCollectionIdFromTask(taskID);
            long templateid = -1;
            Integer opType = (Integer) multipleConfigForm.get("PATCH_PROCESS");
            // For PATCH_PROCESS values 10, 16 and 9, the template comes from the task-to-template
            // link table. Any other value, including a missing one, takes the policy branch below.
            if (opType != null && (opType == 10 || opType == 16 || opType == 9)) //special update type handling 
            {	// template id queried from apdtasktodeploytemplate table 					
                // A linked row supplies TEMPLATE_ID, TEMPLATE_NAME and the template's owner. With
                // no linked row the else branch falls back to the default template for this
                // customer and user. That branch sets TEMPLATE_ID and USER_ID but leaves
                // TEMPLATE_NAME unset.
                DataObject taskToTemplateDO = APDTemplateHandler.getTaskToTemplateDO(taskID);
                if (!taskToTemplateDO.isEmpty()) {
                    Row taskToTemplateRow = taskToTemplateDO.getRow("APDTaskToDeployTemplate");
                    //get the tempid from table, 
                    templateid = ((Long) taskToTemplateRow.get("TEMPLATE_ID"));

                    multipleConfigForm.put("TEMPLATE_ID", templateid);
                    String tempName = tempHandler.getTemplateName(templateid);
                    multipleConfigForm.put("TEMPLATE_NAME", tempName);
                    Long userId = tempHandler.getTemplateUser(templateid);
                    multipleConfigForm.put("USER_ID", userId);
                }else {
                    // commonWrite and restrictUserTasks are passed straight through, so the
                    // default chosen depends on the caller's access flags.
                    Long defaultTemplateId = APDTemplateHandler.getInstance().getDefaultTemplateId(customerId, userID, commonWrite, restrictUserTasks);
                    
                    if (defaultTemplateId == -1) {
                        defaultTemplateId = APDTemplateHandler.getInstance().getDefaultTemplateId(customerId, userID, commonWrite, restrictUserTasks);
                    }
                    multipleConfigForm.put("TEMPLATE_ID", defaultTemplateId);
                    Long userId = APDTemplateHandler.getInstance().getTemplateUser(defaultTemplateId);
                    multipleConfigForm.put("USER_ID", userId);
                }
                // In this branch currentUserId is the caller's userID. In the policy branch it
                // comes from the policy details instead.
                List templatesList = APDTemplateHandler.getInstance().getTemplatesList(customerId);
                response.put("currentUserId", userID);
                if (templatesList != null) {
                    response.put("templatesList", templatesList);
                }
            } else {
                // The policy lookup supplies the template id, name, owner and current user id
                // together. The casts assume those value types, and a wrong type throws into the
                // outer catch.
                HashMap policyDetails = apiUtilObj.deploymentPolicyDetailsForAPD(collectionId, userID, customerId, commonWrite, restrictUserTasks);
                multipleConfigForm.put("TEMPLATE_ID", (Long) policyDetails.get("TEMPLATE_ID"));
                multipleConfigForm.put("TEMPLATE_NAME", (String) policyDetails.get("TEMPLATE_NAME"));
                multipleConfigForm.put("USER_ID", (Long) policyDetails.get("USER_ID"));
                response.put("currentUserId", (Long) policyDetails.get("currentUserId"));
                List templatesList = APDTemplateHandler.getInstance().getTemplatesList(customerId);
                if (templatesList != null) {
                    response.put("templatesList", templatesList);
                }
            }

            // Loads the reboot policy linked to this task through DCRebootPolicyToTask. If getDO
            // fails it returns null, the getRow call then throws, and the rest of this method is
            // skipped by the outer catch.
            DataObject dcrebootdo = getDO(taskID, "REBOOT_POLICY_ID", "TASK_ID", "DCRebootPolicy", "DCRebootPolicyToTask");
            Row r = dcrebootdo.getRow("DCRebootPolicy");
            if (r != null) {

                multipleConfigForm.put("REBOOT_REQUIRED", r.get("REBOOT"));
                multipleConfigForm.put("EXCLUDE_SERVER", r.get("EXCLUDE_SERVER"));
                // REBOOTTIME is unboxed here, so a null column value throws and stops the method
                // before the deployment settings are read.
                int tempTime = ((Integer) r.get("REBOOTTIME")).intValue();
                multipleConfigForm.put("REBOOT_TIME", new Integer(tempTime));

                multipleConfigForm.put("REBOOT_MESSAGE", r.get("MESSAGE"));

            } else {
                // With no stored policy the form gets defaults: no reboot required, servers not
                // excluded, a reboot time of 5 and a localized default message.
                Integer rebootValue = new Integer(0);
                Integer rebootTimeOut = new Integer(5);
                Integer excludeServer = new Integer(0);
                String rebootMessage = I18N.getMsg("dc.admin.template.Desktop_Central_has_installed_the", new Object[0]);
                multipleConfigForm.put("REBOOT_REQUIRED", rebootValue);
                multipleConfigForm.put("EXCLUDE_SERVER", excludeServer);
                multipleConfigForm.put("REBOOT_TIME", rebootTimeOut);
                multipleConfigForm.put("REBOOT_MESSAGE", rebootMessage);

            }

            // Uses the same join helper as for the reboot policy, this time following
            // DeploySettingsToTask to the task's DeploymentSettings row.
            DataObject deploydo = getDO(taskID, "DEPLOYMENT_SETTINGS_ID", "TASK_ID", "DeploymentSettings",
                    "DeploySettingsToTask");

            Row r1 = deploydo.getRow("DeploymentSettings");
            if (r1 != null) {

                multipleConfigForm.put("EXECUTION_OPTION", r1.get("INSTALL_OPTION"));
                multipleConfigForm.put("SHOW_PROGRESS", r1.get("DEPLOYMENT_PROGRESS"));
                multipleConfigForm.put("CONTINUE_DEPLOYMENT", r1.get("CONTINUE_DEPLOYMENT"));
                multipleConfigForm.put("SKIP_COLLECTION", r1.get("SKIP_COLLECTION"));

                // SKIP_TILL_TIME is stored in seconds, and -1 means no skip time. It is scaled to
                // milliseconds, formatted as "yyyy-MM-dd HH:mm:ss" and split at the single space.
                // The date part goes to SKIP_SCHEDULE_DATE and the time part to
                // SKIP_SCHEDULE_TIME. When the value is -1, SKIP_COLL_TIME and those two keys are
                // not written at all.
                long datetime1 = ((Long) r1.get("SKIP_TILL_TIME")).longValue();
                if (datetime1 != -1) {
                    datetime1 *= 1000L;

                    String date_time = DateTime.longdateToString(datetime1, "yyyy-MM-dd HH:mm:ss");
                    String result[] = date_time.split(" ");
                    multipleConfigForm.put("SKIP_COLL_TIME", "1");
                    multipleConfigForm.put("SKIP_SCHEDULE_DATE", result[0]);
                    multipleConfigForm.put("SKIP_SCHEDULE_TIME", result[1]);

                }

            } else {
                // Defaults when the task has no deployment settings: install option 2, no progress
                // display, no continued deployment, no skipped collection and SKIP_COLL_TIME "0".
                // CONTINUE_DEPLOYMENT reuses the showProgress value, so both are 0.
                Integer installOpt = new Integer(2);
                Integer showProgress = new Integer(0);
                Integer skipCollection = new Integer(0);
                multipleConfigForm.put("EXECUTION_OPTION", installOpt);
                multipleConfigForm.put("SHOW_PROGRESS", showProgress);
                multipleConfigForm.put("CONTINUE_DEPLOYMENT", showProgress);
                multipleConfigForm.put("SKIP_COLLECTION", skipCollection);

                multipleConfigForm.put("SKIP_COLL_TIME", "0");

            }

        } catch (Exception e) {
            logger.log(Level.WARNING, e.getMessage());
        }
        logger.log(Level.INFO, "Exit updateDeploymentSettingsInForm....");
        return multipleConfigForm;
    }

    /**
     * Copies the task's expiry flag and period into response as taskExpiryEnabled and expiryDate.
     * Missing keys in the returned table become null values. A null table throws and is logged,
     * leaving response unchanged.
     */
    public HashMap initialiseFormWithExpirySettings(Long taskId, HashMap response) {
        logger.log(Level.INFO, "Entering initialiseFormWithExpirySettings....");
        try {
            Hashtable expiryHash = patchConfigUtil.getAPDExpirySettings(taskId);
            response.put("taskExpiryEnabled", expiryHash.get("EXPIRY_ENABLE"));
            response.put("expiryDate", expiryHash.get("EXPIRY_PERIOD"));
        } catch (Exception e) {
            logger.log(Level.WARNING, e.getMessage());
        }
        logger.log(Level.INFO, "Exit initialiseFormWithExpirySettings....");
        return response;

    }

    /**
     * Reads the update types enabled for the task (rows with STATUS true) and writes them into
     * request in three shapes. Ids 9, 12 and 4 become boolean flags. Ids 0, 1, 5, 6, 7, 10 and 11
     * become entries in the osUpdates list. Id 2 becomes the tpSeverities array. Ids 3 and 8 are
     * recorded but produce no key.
     */
    public HashMap getAllUpdates(Long taskId, HashMap request) {
        logger.log(Level.INFO, "Entering getAllUpdates....");
        try {
            DataObject updatesDo = null;
            // The query selects only APDTaskToUpdates columns, filtered by task id and STATUS
            // true.
            SelectQuery selectQuery = (SelectQuery) new SelectQueryImpl(Table.getTable("APDTaskToUpdates"));
            Join join = new Join("APDTaskToUpdates", "UpdateDefinition", new String[] { "UPDATE_ID" }, new String[] { "UPDATEID" }, Join.INNER_JOIN);
            Column taskColumns = Column.getColumn("APDTaskToUpdates", "*");
            selectQuery.addSelectColumn(taskColumns);
            Column criteriaColumn = Column.getColumn("APDTaskToUpdates", "TASK_ID");
            Criteria criteria = new Criteria(criteriaColumn, taskId, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("APDTaskToUpdates", "STATUS"), true,
                    QueryConstants.EQUAL));
            selectQuery.setCriteria(criteria);
            updatesDo = SyMUtil.getPersistence().get(selectQuery);
            // Collects every id seen so the defaults after the loop can be written only for types
            // that were absent.
            ArrayList<Integer> updateIdsInDB = new ArrayList<>();
            if (!updatesDo.isEmpty()) {
                Iterator it = updatesDo.getRows("APDTaskToUpdates");
                Boolean isSelected = true;
                ArrayList osUpdates = new ArrayList();
                while (it.hasNext()) {
                    Row resRow = (Row) it.next();
                    // The cast unboxes UPDATE_ID, so a null value throws and the outer catch skips
                    // everything after it, including the defaults.
                    int updateId = (int) resRow.get("UPDATE_ID");
                    updateIdsInDB.add(updateId);
                    // Resolved before branching because both the flag keys and the osUpdates names
                    // come from this table.
                    String updateType = supportedUpdates.get(updateId);
                    // These three types are written as flags named by the lookup table. For
                    // example, id 12 puts "bios" = true.
                    if (updateId == 9 || updateId == 12 || updateId == 4) // 9  driver - 12 - bios -4-definition Updates
                    {
                        request.put(updateType, isSelected);
                    } else if (updateId == 11 || updateId == 0 || updateId == 1 || updateId == 5 || updateId == 6 || updateId == 7||updateId == 10)
                    {
                        // Each OS entry carries its id and display name. For example, id 5 gives
                        // {id: 5, name: "Service Pack"}.
                        HashMap update = new HashMap();
                        update.put("id", updateId);
                        update.put("name", updateType);
                        // Only ids 0 and 1 get a "severities" array added, taken from the enabled
                        // severity rows for that update type.
                        if (updateId == 0 || updateId == 1) {
                            update.putAll(updatesWithSeverities(taskId, updateId));
                        }
                        osUpdates.add(update);
                    } else if (updateId == 2) {
                        // Merges the tpSeverities key straight into request rather than into an
                        // osUpdates entry.
                        request.putAll(updatesWithSeverities(taskId, updateId));
                    }
                }
                // osUpdates is written only when the task has at least one enabled row. With no
                // rows the key is absent, not an empty list.
                request.put("osUpdates", osUpdates);
            }

            // Fills defaults for the four top-level keys not set above. For example, a task with
            // only ids 0 and 9 gets driver = true, bios = false, definitionUpdates = false and an
            // empty tpSeverities array.
            if (!updateIdsInDB.contains(2)) {
                request.put("tpSeverities", new int[0]);
            }
            if (!updateIdsInDB.contains(9)) {
                request.put("driver", false);
            }
            if (!updateIdsInDB.contains(12)) {
                request.put("bios", false);
            }
            if (!updateIdsInDB.contains(4)) {
                request.put("definitionUpdates", false);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, e.getMessage());
        }
        logger.log(Level.INFO, "Exit getAllUpdates....");
        return request;
    }

    /**
     * Reads the approval-age filter for the task. In the form, -1 means no stored row, while a
     * stored -1 is shown as 0. Only the first APDTaskToDays row is used.
     */
    public HashMap initialiseFormWithApprovalDate(Long taskId, HashMap multipleConfigForm) {
        logger.log(Level.INFO, "Entering initialiseFormWithApprovalDate....");
        try {
            Criteria crit = new Criteria(Column.getColumn("APDTaskToDays", "TASK_ID"), taskId, QueryConstants.EQUAL);
            DataObject dataObject = SyMUtil.getPersistence().get("APDTaskToDays", crit);
            if (!dataObject.isEmpty()) {
                Row r = dataObject.getRows("APDTaskToDays").next();
                Integer days = (Integer) r.get("DAYS");
                Integer type = (Integer) r.get("DATE_TYPE");
                // A stored DAYS of -1 becomes 0 here. That keeps it distinct from the -1 written
                // below for a task that has no row at all.
                if (days == -1) {
                    days = 0;
                }
                multipleConfigForm.put("PATCHES_APPROVED_BEFORE", days);
                multipleConfigForm.put("DATE_TYPE", type);
            } else {
                // With no row the form gets -1 days and DATE_TYPE 0.
                multipleConfigForm.put("PATCHES_APPROVED_BEFORE", -1);
                multipleConfigForm.put("DATE_TYPE", 0);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, e.getMessage());
        }
        logger.log(Level.INFO, "Exit initialiseFormWithApprovalDate....");
        return multipleConfigForm;
    }

    /**
     * Loads the application filters twice: argument 0 for includeMsAppType and
     * selectedMSApplications, argument 1 for includeTPAppType and selectedTPApplications. Product
     * ids are joined into a comma-separated string.
     */
    public HashMap initialiseFormWithApplications(Long taskId, HashMap multipleConfigForm) {
        logger.log(Level.INFO, "Entering initialiseFormWithApplications....");
        try {
            // The first APDTaskToAppTypeFilter row gives FILTER_TYPE. A FILTER_TYPE of 0 writes
            // the type but no product list.
            DataObject applicationDO = patchConfigUtil.getAPDApplicationDO(taskId, 0);
            if (!applicationDO.isEmpty()) {
                Row appTypeRow = applicationDO.getFirstRow("APDTaskToAppTypeFilter");
                Integer msAppType = (Integer) appTypeRow.get("FILTER_TYPE");
                multipleConfigForm.put("includeMsAppType", msAppType);
                // Builds the list without a leading comma. For example, products 12 and 34 give
                // "12,34", and a single product gives "12".
                if (msAppType != 0) {
                    String selectedMSApplications = "";
                    Iterator it = applicationDO.getRows("APDTaskToApplications");

                    while (it.hasNext()) {
                        Row r = (Row) it.next();
                        Integer proID = (Integer) r.get("PRODUCT_ID");
                        // Checking for an empty string marks the first element. No product id
                        // converted to text is empty, so only the first one skips the comma.
                        if (selectedMSApplications.equalsIgnoreCase("")) {
                            selectedMSApplications = proID + "";
                        } else {
                            selectedMSApplications = selectedMSApplications + "," + proID + "";
                        }
                    }
                    multipleConfigForm.put("selectedMSApplications", selectedMSApplications);
                }
            }
            // The same DataObject variable is reused for the second filter set, so the first set
            // must be fully read before this call.
            applicationDO = patchConfigUtil.getAPDApplicationDO(taskId, 1);
            if (!applicationDO.isEmpty()) {
                Row appTypeRow = applicationDO.getFirstRow("APDTaskToAppTypeFilter");
                Integer tpAppType = (Integer) appTypeRow.get("FILTER_TYPE");
                multipleConfigForm.put("includeTPAppType", tpAppType);
                if (tpAppType != 0) {
                    String selectedTPApplications = "";
                    Iterator it = applicationDO.getRows("APDTaskToApplications");
                    while (it.hasNext()) {
                        Row r = (Row) it.next();
                        Integer proID = (Integer) r.get("PRODUCT_ID");
                        // For the second set, products whose name lookup returns null or an empty
                        // string are left out of the list. The list can therefore be empty even
                        // when rows exist.
                        String proName = EPMPatchUtil.getInstance().getProductName(proID);

                        if (proName != null && !proName.equalsIgnoreCase("")) {
                            if (selectedTPApplications.equalsIgnoreCase("")) {
                                selectedTPApplications = proID + "";
                            } else {
                                selectedTPApplications = selectedTPApplications + "," + proID + "";
                            }
                        }

                    }
                    multipleConfigForm.put("selectedTPApplications", selectedTPApplications);
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, e.getMessage());
        }

        logger.log(Level.INFO, "Exit initialiseFormWithApplications....");
        return multipleConfigForm;
    }

    /**
     * Builds failureNotificationSettings and reportNotificationSettings maps and adds the email
     * list and push-notification flags to request. Each settings map holds enableNotify,
     * reportDuration, enableAttachment and attachmentFormat. The values come from the task's alert
     * row, or from the defaults below when there is none.
     */
    public HashMap updateAlertSettingsInForm(Long taskId, HashMap request) {

        logger.log(Level.INFO, "Entering updateAlertSettingsInForm....");
        try {
            String email = "";

            // Defaults used when there is no row or a schedule cannot be read: a report period of
            // 1, a failure period of 3, both attachment formats 1 and all flags off.
            int reportTime = 1;
            int attachmentFormatForFailure = 1;
            int attachmentFormatForReport = 1;
            int emailDuration = 3;
            boolean failedNotifyEnable = false;
            boolean reportNotify = false;
            boolean failedAttachment = false;
            boolean deploymentAttachment = false;
            DataObject alertsDo = null;
            Long pushNotificationId = null;
            alertsDo = patchConfigUtil.getTaskNotifyDo(taskId);
            // Only the first AlertSettingsForAPD row is read. The Boolean and Integer casts unbox,
            // so a null column throws into the catch, and request then gets none of the alert
            // keys.
            if (!alertsDo.isEmpty()) {
                Row alertRow = alertsDo.getRow("AlertSettingsForAPD");
                email = ((String) alertRow.get("EMAIL_ADDR"));
                failedAttachment = (Boolean) alertRow.get("NEED_ATTACHMENT_FOR_FAILURE");
                deploymentAttachment = (Boolean) alertRow.get("NEED_DEPLOYMENT_ATTACHMENT");
                attachmentFormatForFailure = (Integer) alertRow.get("ATTACHMENT_FORMAT");
                attachmentFormatForReport = (Integer) alertRow.get("DEPLOY_STATUS_ATTACHMENT_FORMAT");

                reportNotify = (Boolean) alertRow.get("REPORT_NOTIFY_ENABLE");
                failedNotifyEnable = (Boolean) alertRow.get("FAILED_NOTIFY_ENABLE");
                pushNotificationId = (Long) alertRow.get("PUSH_NOTIFICATION_ID");
                String nextMailNotifyForFailure = "0";
                String nextMailNotifyForDailyReport = "0";
                // Scheduler lookups run only when the matching notification is enabled and has a
                // task id. Otherwise its next-mail value stays "0".
                if (failedNotifyEnable) {
                    Long failedNotifyTaskId = (Long) alertRow.get("FAILURE_NOTIFY_TASK_ID");
                    if (failedNotifyTaskId != null) {
                        Long periodicTimePeriod = ApiFactoryProvider.getSchedulerAPI()
                                .getPeriodicTimePeriod(failedNotifyTaskId);
                        if (periodicTimePeriod != null) {
                            // The period is treated as seconds and turned into whole hours by
                            // integer division. For example, 86400 gives 24 and 5400 gives 1.
                            emailDuration = (periodicTimePeriod.intValue() / 3600);
                        }
                        Long schedulerClassId = ApiFactoryProvider.getSchedulerAPI()
                                .getSchedulerClassIDForTask(failedNotifyTaskId);
                        if (schedulerClassId != null) {

                            // Once a scheduler class exists the value becomes "-1", and it is
                            // replaced only by a real next execution time. So "0" means no
                            // schedule, "-1" means a schedule with no pending run, and any other
                            // value is the formatted time.
                            nextMailNotifyForFailure = "-1";
                            Long notifyTaskId = ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule(
                                    schedulerClassId);
                            Long nextExecutionTime = ApiFactoryProvider.getSchedulerAPI()
                                    .getNextExecutionTimeForTask(notifyTaskId);
                            if (nextExecutionTime != null && nextExecutionTime != -1) {
                                nextMailNotifyForFailure = Utils.getTime(nextExecutionTime);
                            }

                        }
                    }
                }
                if (reportNotify) {
                    Long reportNotifyTaskId = (Long) alertRow.get("REPORT_NOTIFY_TASK_ID");
                    if (reportNotifyTaskId != null) {
                        Long periodicTimePeriod = ApiFactoryProvider.getSchedulerAPI()
                                .getPeriodicTimePeriod(reportNotifyTaskId);
                        if (periodicTimePeriod != null) {
                            // Same seconds-to-hours conversion as the failure period. For example,
                            // 7200 gives a reportTime of 2.
                            reportTime = (periodicTimePeriod.intValue() / 3600);
                        }
                        Long schedulerClassId = ApiFactoryProvider.getSchedulerAPI()
                                .getSchedulerClassIDForTask(reportNotifyTaskId);
                        if (schedulerClassId != null) {

                            nextMailNotifyForDailyReport = "-1";
                            Long notifyTaskId = ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule(
                                    schedulerClassId);
                            Long nextExecutionTime = ApiFactoryProvider.getSchedulerAPI()
                                    .getNextExecutionTimeForTask(notifyTaskId);
                            if (nextExecutionTime != null && nextExecutionTime != -1) {
                                nextMailNotifyForDailyReport = Utils.getTime(nextExecutionTime);
                            }

                        }
                    }
                }

                HashMap failureNotificationSettings = new HashMap();
                failureNotificationSettings.put("enableNotify", failedNotifyEnable);
                failureNotificationSettings.put("reportDuration", emailDuration);
                failureNotificationSettings.put("enableAttachment", failedAttachment);
                failureNotificationSettings.put("attachmentFormat", attachmentFormatForFailure);
                failureNotificationSettings.put("nextMailNotifyForFailure",nextMailNotifyForFailure);

                HashMap reportNotificationSettings = new HashMap();
                reportNotificationSettings.put("enableNotify", reportNotify);
                reportNotificationSettings.put("reportDuration", reportTime);
                reportNotificationSettings.put("enableAttachment", deploymentAttachment);
                reportNotificationSettings.put("attachmentFormat", attachmentFormatForReport);
                reportNotificationSettings.put("nextMailNotifyForDailyReport",nextMailNotifyForDailyReport);

                // The push-notification keys are written only when the row has a
                // PUSH_NOTIFICATION_ID. If a row exists without one, request gets neither
                // enablePushNotification nor usersToBeNotified.
                if (pushNotificationId != null) {
                    String pushNotifyUsers = DCPushNotificationUtil.getInstance()
                            .getPushNotifyUsersByNotificationId(pushNotificationId);

                    // A blank or null user string disables push, so whitespace alone does not
                    // count as a configured recipient.
                    if (pushNotifyUsers != null && !pushNotifyUsers.trim().isEmpty()) {
                        request.put("enablePushNotification", true);
                        // The stored string is split on commas into a String array. For example,
                        // "3,7" gives ["3", "7"]. The parts are not trimmed.
                        request.put("usersToBeNotified", pushNotifyUsers.split(","));
                    } else {
                        request.put("enablePushNotification", false);
                    }
                }

                request.put("failureNotificationSettings", failureNotificationSettings);
                request.put("reportNotificationSettings", reportNotificationSettings);
                // The stored address string is converted to a list by the shared utility. The
                // no-row branch puts an empty list under the same key.
                request.put("email", com.me.dc.patch.util.Utils.convertToList(email));

            } else {
                // Without a stored row, the settings maps carry only the defaults, with no
                // nextMailNotify keys, and push is reported as disabled.
                HashMap failureNotificationSettings = new HashMap();
                failureNotificationSettings.put("enableNotify", failedNotifyEnable);
                failureNotificationSettings.put("reportDuration", emailDuration);
                failureNotificationSettings.put("enableAttachment", failedAttachment);
                failureNotificationSettings.put("attachmentFormat", attachmentFormatForFailure);

                HashMap reportNotificationSettings = new HashMap();
                reportNotificationSettings.put("enableNotify", reportNotify);
                reportNotificationSettings.put("reportDuration", reportTime);
                reportNotificationSettings.put("enableAttachment", deploymentAttachment);
                reportNotificationSettings.put("attachmentFormat", attachmentFormatForReport);

                request.put("failureNotificationSettings", failureNotificationSettings);
                request.put("reportNotificationSettings", reportNotificationSettings);
                request.put("email", new ArrayList<>());
                request.put("enablePushNotification", false);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception in updateAlertSettingsInForm method", e);
        }
        logger.log(Level.INFO, "Exit updateAlertSettingsInForm....");
        return request;
    }

    /**
     * Joins fromTable to linkTable on the column commonCol, which must have the same name in both.
     * It then keeps the rows where linkTable.compareCol equals compareID and returns the result
     * with all columns of both tables, so callers can read fromTable rows by name.
     */
    public DataObject getDO(Long compareID, String commonCol, String compareCol, String fromTable, String linkTable) {
        logger.log(Level.INFO, "Entering getDO....");
        try {
            SelectQuery sq = (SelectQuery) new SelectQueryImpl(Table.getTable(fromTable));
            Join join = new Join(fromTable, linkTable, new String[] { commonCol }, new String[] { commonCol },
                    Join.INNER_JOIN);
            // A null table name with "*" selects every column of every table in the query.
            sq.addSelectColumn(Column.getColumn(null, "*"));
            sq.addJoin(join);
            Criteria crit = new Criteria(Column.getColumn(linkTable, compareCol), compareID, QueryConstants.EQUAL);
            sq.setCriteria(crit);
            DataObject instanceDO = SyMUtil.getPersistence().get(sq);
            logger.log(Level.INFO, "Exit getDO....");
            return instanceDO;
        } catch (Exception e) {
            logger.log(Level.WARNING, e.getMessage());
            // On failure this returns null, not an empty DataObject, so callers that call getRow
            // directly will throw.
            return null;
        }
    }

    /**
     * Builds a separate table from the same update-type ids to upper-case constant names, keyed by
     * the id as a String rather than an Integer.
     */
    private HashMap getSupportedUpdateTypeJson() {
        logger.log(Level.INFO, "Entering getSupportedUpdateTypeJson....");
        HashMap supportedUpdatesJson = new HashMap();
        try {
            supportedUpdatesJson.put("0", "SECURITY_UPDATE");
            supportedUpdatesJson.put("1", "CRITICAL_UPDATE");
            supportedUpdatesJson.put("2", "THIRD_PARTY_UPDATE");
            supportedUpdatesJson.put("3", "UPDATES");
            supportedUpdatesJson.put("4", "DEFINITION_UPDATES");
            supportedUpdatesJson.put("5", "SERVICE_PACKS");
            supportedUpdatesJson.put("6", "FEATURE_PACKS");
            supportedUpdatesJson.put("7", "ROLLUPS");
            supportedUpdatesJson.put("8", "TOOLS");            
            supportedUpdatesJson.put("9", "DRIVER");
            supportedUpdatesJson.put("10", "OPTIONAL_UPDATES");
            supportedUpdatesJson.put("11", "PREVIEW_ROLLUPS");
            supportedUpdatesJson.put("12", "BIOS");
        } catch (Exception e) {
            logger.log(Level.WARNING, e.getMessage());
        }
        logger.log(Level.INFO, "Exit getSupportedUpdateTypeJson....");
        return supportedUpdatesJson;
    }

    /**
     * Reads every severity row stored for the task and update type, whatever its STATUS. It writes
     * each row's STATUS into multipleConfigForm under a key made of a type prefix and a severity
     * suffix.
     */
    public HashMap initialiseFormWithSeverities(Long taskId, Integer updateId, HashMap multipleConfigForm) {
        logger.log(Level.INFO, "Entering initialiseFormWithSeverities....");
        try {
            Criteria crit = new Criteria(Column.getColumn("APDTaskToSeverity", "TASK_ID"), taskId, QueryConstants.EQUAL);
            Criteria updateCrit = new Criteria(Column.getColumn("APDTaskToSeverity", "UPDATE_ID"), updateId, QueryConstants.EQUAL);
            DataObject severityDO = SyMUtil.getPersistence().get("APDTaskToSeverity", crit.and(updateCrit));
            // PLATFORM_ID must already be in the form. If it is absent, the unboxing throws and
            // the form is returned unchanged.
            int platformId=(int)multipleConfigForm.get("PLATFORM_ID");
            if (!severityDO.isEmpty()) {
                // The prefix starts as SECURITY and is overridden in order. Id 2 gives THIRDPARTY.
                // Ids 1 or 3 on platform 1 give MS_NON_SECURITY. Id 5 gives SP. Id 10, or id 11 on
                // platform 1, gives OPTIONAL_UPDATES. For example, id 1 on platform 2 stays
                // SECURITY, and id 11 on platform 2 also stays SECURITY.
                String updateType = "SECURITY";
                if (updateId == 2) {
                    updateType = "THIRDPARTY";
                }
                if ((updateId == 1 || updateId == 3) && platformId == 1) { 
                    updateType = "MS_NON_SECURITY";
                }
                if( updateId == 5){//Service Pack
                	updateType = "SP";
                }else if(updateId == 10 || (updateId == 11 && platformId == 1)){
                	updateType = "OPTIONAL_UPDATES";
                }
                Iterator it = severityDO.getRows("APDTaskToSeverity");
                while (it.hasNext()) {
                    Row severityRow = (Row) it.next();
                    Integer severityId = (Integer) severityRow.get("SEVERITY_ID");
                    Boolean status = (Boolean) severityRow.get("STATUS");
                    // Severity ids map to suffixes as 4 CRITICAL, 3 IMPORTANT, 2 MODERATE, 1 LOW
                    // and 0 UNRATED, and any other id is ignored. For example, id 1 on platform 1
                    // with severity 3 and STATUS true puts MS_NON_SECURITY_IMPORTANT = true.
                    if (severityId == 4) {
                        multipleConfigForm.put(updateType + "_CRITICAL", status);
                    } else if (severityId == 3) {
                        multipleConfigForm.put(updateType + "_IMPORTANT", status);
                    } else if (severityId == 2 && !updateType.equalsIgnoreCase("SP")) {//for service pack the moderate severity will not be shown
                        multipleConfigForm.put(updateType + "_MODERATE", status);
                    } else if (severityId == 1) {
                        multipleConfigForm.put(updateType + "_LOW", status);
                    } else if (severityId == 0) {
                        multipleConfigForm.put(updateType + "_UNRATED", status);
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, e.getMessage());
        }
        logger.log(Level.INFO, "Exit initialiseFormWithSeverities....");
        return multipleConfigForm;
    }

    /**
     * Returns a new map holding only the enabled severity ids for one update type. The key is
     * "tpSeverities" for id 2 and "severities" for any other id. An empty result for a type other
     * than 2 yields an empty map.
     */
    public HashMap updatesWithSeverities(Long taskId, Integer updateId) {
        logger.log(Level.INFO, "Entering updatesWithSeverities....");
        HashMap severtiesMap = new HashMap();
        try {
            Criteria crit = new Criteria(Column.getColumn("APDTaskToSeverity", "TASK_ID"), taskId, QueryConstants.EQUAL);
            // Unlike initialiseFormWithSeverities, this query keeps only rows with STATUS true, so
            // disabled severities never appear.
            crit = crit.and(new Criteria(Column.getColumn("APDTaskToSeverity", "STATUS"), true, QueryConstants.EQUAL));
            Criteria updateCrit = new Criteria(Column.getColumn("APDTaskToSeverity", "UPDATE_ID"), updateId, QueryConstants.EQUAL);
            DataObject severityDO = SyMUtil.getPersistence().get("APDTaskToSeverity", crit.and(updateCrit));
            if (!severityDO.isEmpty()) {
                Iterator it = severityDO.getRows("APDTaskToSeverity");
                ArrayList<Integer> severitySize = new ArrayList<>();
                while (it.hasNext()) {
                    Row severityRow = (Row) it.next();
                    Integer severityId = (Integer) severityRow.get("SEVERITY_ID");
                    severitySize.add(severityId);
                }
                // toArray gives an Object[] of Integer values here, while the empty case below
                // stores an int[]. Code reading the value must handle both array types.
                if (updateId == 2) {
                    severtiesMap.put("tpSeverities", severitySize.toArray());
                } else {
                    severtiesMap.put("severities", severitySize.toArray());
                }
            } else if (severityDO.isEmpty() && updateId == 2) {
                // The earlier branch already covers the non-empty case, so this one is reached
                // only with no rows. Only id 2 gets an explicit empty array.
                severtiesMap.put("tpSeverities", new int[] {});
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, e.getMessage());
        }
        logger.log(Level.INFO, "Exit updatesWithSeverities....");
        return severtiesMap;
    }

    /**
     * Checks whether the request's user may access all the given tasks for the current customer.
     * If not, it puts setFooter = false into request. Nothing is returned, and request is left
     * unchanged when access is granted.
     */
    public void isAccessible(final List<Long> taskIds, final HashMap request) {
        try {
            final DCUser dcUser = (DCUser) request.get("dcUser");
            final Long userId = dcUser.getUserID();
            final Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            // request must hold a DCUser under "dcUser". If it is missing, the exception is logged
            // at SEVERE and setFooter is not set.
            if (!MSPAuthorizationUtil.getInstance().isAccessible(new ArrayList(taskIds), customerId, userId, 5)) {
                // add footer request param
                request.put("setFooter", Boolean.FALSE);
            }
        } catch (final Exception e) {
            APDSettings.logger.log(Level.SEVERE, "Error occurred while authorization for task(s) : " + taskIds, (Throwable) e);
        }
    }

    /**
     * Wraps the single task id in a list so both overloads go through the same authorization
     * check.
     */
    public void isAccessible(final Long taskID, final HashMap request) {
        this.isAccessible(Arrays.asList(taskID), request);
    }

}
