/*
 * Carries out the APD REST service's changes to automatic patch deployment tasks, working through
 * the task's collection. Suspend and resume both go through setCollectionStatus, which first looks
 * up the collection with PatchConfigUtil. Deleting a task reads its collection id and notification
 * task ids before it removes the task's rows, then deletes the collection itself. The expiry and
 * deployment setters each rewrite one settings row or link row for the task.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.util.DBUtil;
import com.me.dc.patch.util.DeploymentUtils;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Automatic patch deployment (APD) task changes of the APD REST service: suspend (collection
 * status 5) and resume (3), delete with the task's rows and collection, expiry (APDExpirySettings),
 * deployment type and policy of the task's collection, and who changed it last.
 */
public class PatchAPIUtil {

    private static final Logger LOGGER = Logger.getLogger("AutomaticPatchDeploymentLogger");
    private static final int SUSPENDED = 5;
    private static final int IN_PROGRESS = 3;
    /** Rows of an APD task, all keyed by TASK_ID. */
    private static final String[] TASK_TABLES = {"APDTaskToUpdates", "APDTaskToSeverity", "APDTaskToAppTypeFilter",
        "APDTaskToDays", "APDExpirySettings", "AlertSettingsForAPD", "TaskToCollection", "TaskToCustomerRel", "TaskToUserRel", "APDTasks", "TaskDetails"};

    /**
     * PatchConfigUtil holds no instance state, so one helper per PatchAPIUtil is enough.
     */
    private final PatchConfigUtil patchConfigUtil = new PatchConfigUtil();

    public boolean suspendAPDTask(Long taskId) throws Exception {
        return setCollectionStatus(taskId, SUSPENDED);
    }

    public boolean resumeAPDTask(Long taskId) throws Exception {
        return setCollectionStatus(taskId, IN_PROGRESS);
    }

    private boolean setCollectionStatus(Long taskId, int status) throws Exception {
        // getCollectionIdFromTask returns -1 when the task has no TaskToCollection row. A dead
        // collection is handled the same way, and the caller gets false rather than an exception.
        long collectionId = patchConfigUtil.getCollectionIdFromTask(taskId);
        if (collectionId == -1L || !CollectionUtil.isCollectionAlive(collectionId)) {
            LOGGER.log(Level.WARNING, "APD task {0} has no collection", taskId);
            return false;
        }
        CollectionUtil.updateCollectionStatus(collectionId, status);
        return true;
    }

    /** Deletes the task's notification schedules, its rows and its collection. */
    public void deleteAutomatePatchTask(Long taskId) throws Exception {
        // The collection id is read before the deletes because TaskToCollection is one of
        // TASK_TABLES, so the link is gone once the loop below has run.
        long collectionId = patchConfigUtil.getCollectionIdFromTask(taskId);
        // The notification task ids are read now because the AlertSettingsForAPD rows that hold
        // them are deleted in the loop below.
        DataObject alertDO = patchConfigUtil.getTaskNotifyDo(taskId);
        if (!alertDO.isEmpty()) {
            for (String column : new String[]{"FAILURE_NOTIFY_TASK_ID", "REPORT_NOTIFY_TASK_ID"}) {
                Long notifyTaskId = (Long) alertDO.getFirstValue("AlertSettingsForAPD", column);
                if (notifyTaskId != null) {
                    SchedulerInfo.getInstance().removeScheduleForTask(notifyTaskId);
                }
            }
        }
        // Each table is cleared with the same TASK_ID criteria. An exception from
        // DataAccess.delete leaves the method, so later tables and the collection are not deleted.
        for (String table : TASK_TABLES) {
            DataAccess.delete(new Criteria(Column.getColumn(table, "TASK_ID"), taskId, QueryConstants.EQUAL));
        }
        // -1 means the task had no linked collection, so there is nothing to delete.
        if (collectionId != -1L) {
            ConfigHandler.getInstance().deleteCollection(collectionId);
        }
        LOGGER.log(Level.INFO, "APD task {0} deleted with collection {1}", new Object[]{taskId, collectionId});
    }

    /** expiryTime in seconds since the epoch; -1 turns expiry off. */
    public void changeExpirySettingsForAPDTask(Long taskId, Long expiryTime) throws Exception {
        DataObject expiryDO = DataAccess.get("APDExpirySettings", new Criteria(Column.getColumn("APDExpirySettings", "TASK_ID"), taskId, QueryConstants.EQUAL));
        Row row = expiryDO.isEmpty() ? new Row("APDExpirySettings") : expiryDO.getFirstRow("APDExpirySettings");
        row.set("TASK_ID", taskId);
        // Null or -1 turns expiry off, but EXPIRY_PERIOD still stores the given value; for
        // example, -1 gives EXPIRY_ENABLE false and EXPIRY_PERIOD -1.
        row.set("EXPIRY_ENABLE", expiryTime != null && expiryTime != -1L);
        row.set("EXPIRY_PERIOD", expiryTime);
        DBUtil.addOrUpdateRow(expiryDO, row);
    }

    /** Deployment type of the task's collection, and its deployment policy unless the type is 1 or the template -1. */
    public void changeDeploymentSettingsForAPDTask(Long taskId, int deploymentType, Long templateId) throws Exception {
        long collectionId = patchConfigUtil.getCollectionIdFromTask(taskId);
        DeploymentUtils.getInstance().addOrUpdateCollnToDeploymentType(deploymentType, collectionId);
        // Any existing template link is removed first. Switching to type 1 or to template -1
        // therefore leaves the collection with no template row, and a new template replaces the
        // old one instead of being added beside it.
        DataAccess.delete(new Criteria(Column.getColumn("CollnToDeployTemplate", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
        if (deploymentType != 1 && templateId != null && templateId != -1L) {
            // A fresh WritableDataObject and an add are used because the old link rows were
            // removed just above.
            DataObject templateDO = new com.adventnet.persistence.WritableDataObject();
            Row row = new Row("CollnToDeployTemplate");
            row.set("COLLECTION_ID", collectionId);
            row.set("TEMPLATE_ID", templateId);
            templateDO.addRow(row);
            DataAccess.add(templateDO);
        }
    }

    public void updateCollectionModifiedTime(Long collectionId) throws Exception {
        CollectionUtil.updateCollectionModifiedTime(collectionId);
    }

    /** The user who changed the task last (TaskToUserRel.LAST_MODIFIED_BY). */
    public void updateCollectionModifiedUser(Long taskId, Long userId) throws Exception {
        // Only an existing TaskToUserRel row is changed; a task without one is left as it is and
        // no error is raised.
        DataObject relDO = DataAccess.get("TaskToUserRel", new Criteria(Column.getColumn("TaskToUserRel", "TASK_ID"), taskId, QueryConstants.EQUAL));
        if (!relDO.isEmpty()) {
            Row row = relDO.getFirstRow("TaskToUserRel");
            row.set("LAST_MODIFIED_BY", userId);
            relDO.updateRow(row);
            DataAccess.update(relDO);
        }
    }
}
