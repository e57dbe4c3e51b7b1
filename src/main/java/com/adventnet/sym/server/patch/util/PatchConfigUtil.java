/*
 * Reads and writes the patch download, collection, APD task and test group tables through five
 * private data helpers. value returns the first matching row's column or null, and values lists
 * one column over all matching rows. dataObject returns the matching rows or an empty
 * WritableDataObject, upsert updates the first matching row or adds one, and delete removes rows.
 * Every data helper catches and logs its exceptions, so public methods built on them return null,
 * -1, empty results or false instead of throwing, and failed writes are not reported to callers.
 * The class keeps no instance state.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.config.CollectionUtil;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadStatus;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * Patch configurations and their tasks: download history of a task (PatchDownloadHistory and the
 * status of each patch in PatchDownloadHistoryDetails, STATUS_ID 221 downloaded, 223 failed, 246
 * requested), execution details of tasks (TaskExecutionDetails), parent tasks (PatchTaskRel), the
 * patches of collections (CollectionToPatch), automatic patch deployment tasks (APDTasks, TaskToCollection,
 * APDTaskToUpdates, APDTaskToSeverity) and test groups (TestGroupDetails).
 */
public class PatchConfigUtil {
    private static Logger logger = Logger.getLogger("PatchManagementLogger");
    /**
     * 221 and 223 are used as status ids in PatchDownloadHistoryDetails, PatchStoreLocation and
     * DeploymentFileDetails alike.
     */
    private static final int DOWNLOADED = 221;
    private static final int DOWNLOAD_FAILED = 223;

    // ---- tasks and download history ----

    public Long getParentTaskID(Long taskId) {
        Object parent = value("PatchTaskRel", eq("PatchTaskRel", "TASK_ID", taskId), "PARENT_TASK_ID");
        // A task with no PatchTaskRel row is treated as its own parent; for example, task 15
        // without a row returns 15.
        return parent != null ? (Long) parent : taskId;
    }

    public Long getHistoryIdFromChildTask(Long taskId) {
        // Null when the task has no history row; when several match, the first row's id is
        // returned.
        return (Long) value("PatchDownloadHistory", eq("PatchDownloadHistory", "TASK_ID", taskId), "TASK_HISTORY_ID");
    }

    /**
     * The latest download history of the parent task.
     */
    public Long getRecentHistoryId(Long parentTaskId) {
        Long recent = null;
        // Takes the largest TASK_HISTORY_ID among the parent's histories as the latest; ids 4, 9
        // and 7 give 9, and no rows give null.
        for (Object id : values("PatchDownloadHistory", eq("PatchDownloadHistory", "PARENT_TASK_ID", parentTaskId), "TASK_HISTORY_ID")) {
            if (recent == null || (Long) id > recent) {
                recent = (Long) id;
            }
        }
        return recent;
    }

    public DataObject getCollHistoryDo(Long parentTaskId) {
        return dataObject("PatchDownloadHistory", eq("PatchDownloadHistory", "PARENT_TASK_ID", parentTaskId));
    }

    public Long getDeployCollIdFromHistoryId(Long historyId) {
        return (Long) value("PatchDownloadHistory", eq("PatchDownloadHistory", "TASK_HISTORY_ID", historyId), "DEPLOY_COLLECTION_ID");
    }

    public void populateAPDDeployCollHistory(Long collectionId, Long historyId) {
        // The upsert is keyed by history id only; when no row exists, a new row is added with just
        // these two columns set.
        upsert("PatchDownloadHistory", eq("PatchDownloadHistory", "TASK_HISTORY_ID", historyId), new Object[][]{{"TASK_HISTORY_ID", historyId}, {"DEPLOY_COLLECTION_ID", collectionId}});
    }

    /**
     * Drops the parent task's download histories but the given one.
     */
    public void removeOldDownloadHistory(Long parentTaskId, Long historyId) {
        for (Object id : values("PatchDownloadHistory", eq("PatchDownloadHistory", "PARENT_TASK_ID", parentTaskId), "TASK_HISTORY_ID")) {
            // The detail rows of each other history are deleted before its history row. A null
            // historyId matches no id, so every history of the parent is removed.
            if (!id.equals(historyId)) {
                delete("PatchDownloadHistoryDetails", eq("PatchDownloadHistoryDetails", "TASK_HISTORY_ID", id));
                delete("PatchDownloadHistory", eq("PatchDownloadHistory", "TASK_HISTORY_ID", id));
            }
        }
    }

    public void updateHistoryPatchStatus(Long historyId, String status, int statusId) {
        upsert("PatchDownloadHistory", eq("PatchDownloadHistory", "TASK_HISTORY_ID", historyId), new Object[][]{{"TASK_HISTORY_ID", historyId}, {"STATUS", status}, {"STATUS_ID", statusId}});
    }

    public int getPatchStatus(Long historyId) {
        Object statusId = value("PatchDownloadHistory", eq("PatchDownloadHistory", "TASK_HISTORY_ID", historyId), "STATUS_ID");
        // -1 when there is no history row, when STATUS_ID is null or when the read fails; the
        // Number cast accepts Integer or Long columns.
        return statusId != null ? ((Number) statusId).intValue() : -1;
    }

    /**
     * Adds the patches to the history as requested (246).
     */
    public void addTOPatchDownloadHistory(Long historyId, ArrayList patchIds) {
        for (Object patchId : patchIds) {
            // The upsert is keyed by history and patch, so adding a patch a second time resets its
            // status to requested instead of making a second row.
            upsert("PatchDownloadHistoryDetails", historyPatch(historyId, patchId), new Object[][]{{"TASK_HISTORY_ID", historyId}, {"PATCHID", patchId}, {"STATUS_ID", PatchConstants.PATCH_DOWNLOAD_REQUESTED}});
        }
    }

    /**
     * Records one patch's download result: TASK_HISTORY_ID, PATCH_ID, STATUS_ID, REMARKS.
     */
    public void addtoPatchDownloadHistory(Properties historyProp) {
        Object historyId = historyProp.get("TASK_HISTORY_ID");
        Object patchId = historyProp.get("PATCH_ID");
        // A Properties object cannot hold null, so a missing key, for example REMARKS, is read as
        // null and written as null into that column.
        upsert("PatchDownloadHistoryDetails", historyPatch(historyId, patchId), new Object[][]{{"TASK_HISTORY_ID", historyId}, {"PATCHID", patchId}, {"STATUS_ID", historyProp.get("STATUS_ID")}, {"REMARKS", historyProp.get("REMARKS")}});
    }

    public ArrayList getSuccessfullyDownloadedPatches(Long historyId) {
        return values("PatchDownloadHistoryDetails", eq("PatchDownloadHistoryDetails", "TASK_HISTORY_ID", historyId).and(eq("PatchDownloadHistoryDetails", "STATUS_ID", DOWNLOADED)), "PATCHID");
    }

    public List getPatchDownloadFailedPatches(Long historyId, Long[] patchIds) {
        Criteria criteria = eq("PatchDownloadHistoryDetails", "TASK_HISTORY_ID", historyId).and(eq("PatchDownloadHistoryDetails", "STATUS_ID", DOWNLOAD_FAILED));
        // A null or empty patch array adds no filter, so every failed patch of the history is
        // returned.
        if (patchIds != null && patchIds.length > 0) {
            criteria = criteria.and(new Criteria(Column.getColumn("PatchDownloadHistoryDetails", "PATCHID"), patchIds, QueryConstants.IN));
        }
        return values("PatchDownloadHistoryDetails", criteria, "PATCHID");
    }

    /**
     * Patch counts of the history by status id, as {"221": n, "223": n, "246": n}.
     */
    public JSONObject getDloadPatchCountJsonForHistory(Long historyId) {
        JSONObject counts = new JSONObject();
        // The three known ids start at 0 so their keys are always present even when no patch has
        // that status.
        for (int statusId : new int[]{DOWNLOADED, DOWNLOAD_FAILED, PatchConstants.PATCH_DOWNLOAD_REQUESTED}) {
            counts.put(String.valueOf(statusId), 0);
        }
        for (Object statusId : values("PatchDownloadHistoryDetails", eq("PatchDownloadHistoryDetails", "TASK_HISTORY_ID", historyId), "STATUS_ID")) {
            String key = String.valueOf(statusId);
            // Any other STATUS_ID gets its own key. For example, statuses 221, 221 and 223 give
            // "221": 2 and "223": 1, with the requested key at 0.
            counts.put(key, counts.optInt(key, 0) + 1);
        }
        return counts;
    }

    /**
     * Failed dependency files of the history's patches.
     */
    public int getDloadFailedFileCountForHistory(Long historyId) {
        ArrayList patches = values("PatchDownloadHistoryDetails", eq("PatchDownloadHistoryDetails", "TASK_HISTORY_ID", historyId), "PATCHID");
        // Counts the failed DeploymentFileDetails rows reached through the history's patches, not
        // the patches themselves.
        return getFailedFilesFromPathces(patches).size();
    }

    public void addOrUpdateTaskExecutionDetails(Long taskId, Properties execProps) {
        // One slot for TASK_ID plus one per property; each property name is used as a column name,
        // so every key of execProps must be a TaskExecutionDetails column.
        Object[][] values = new Object[execProps.size() + 1][];
        values[0] = new Object[]{"TASK_ID", taskId};
        int i = 1;
        for (Map.Entry entry : execProps.entrySet()) {
            values[i++] = new Object[]{String.valueOf(entry.getKey()), entry.getValue()};
        }
        upsert("TaskExecutionDetails", eq("TaskExecutionDetails", "TASK_ID", taskId), values);
    }

    /**
     * Execution details of the task from its download history: patch counts and, when done, the
     * end time.
     */
    public Properties getcurrentExecuDetails(Long historyId, Integer operationType, Properties execProps, Boolean isCompleted) {
        // Fills and returns the caller's execProps object; the requested count from the JSON is
        // not copied into it.
        JSONObject counts = getDloadPatchCountJsonForHistory(historyId);
        execProps.put("OPERATION_TYPE", operationType);
        execProps.put("SUCCESS_COUNT", counts.optInt(String.valueOf(DOWNLOADED)));
        execProps.put("FAILURE_COUNT", counts.optInt(String.valueOf(DOWNLOAD_FAILED)));
        // END_TIME, in milliseconds, is set only when isCompleted is Boolean true; null counts as
        // not completed.
        if (Boolean.TRUE.equals(isCompleted)) {
            execProps.put("END_TIME", System.currentTimeMillis());
        }
        return execProps;
    }

    // ---- patches and files ----

    /**
     * The given patches whose store status is one of the given ids; patches downloaded before a
     * binary update ("true") count as requested again.
     */
    public ArrayList getDownloadPatchesByStatus(ArrayList patchIds, Integer[] statusIds, String isBinaryUpdated) {
        // Null or empty input returns at once, so no IN query is built with an empty array.
        if (patchIds == null || patchIds.isEmpty()) {
            return new ArrayList();
        }
        Criteria criteria = new Criteria(Column.getColumn("PatchStoreLocation", "PATCHID"), patchIds.toArray(), QueryConstants.IN)
                .and(new Criteria(Column.getColumn("PatchStoreLocation", "STATUS_ID"), statusIds, QueryConstants.IN));
        ArrayList patches = values("PatchStoreLocation", criteria, "PATCHID");
        // The extra pass runs only when isBinaryUpdated is "true" in any case and the requested
        // status is among statusIds.
        if ("true".equalsIgnoreCase(isBinaryUpdated) && Arrays.asList(statusIds).contains(PatchConstants.PATCH_DOWNLOAD_REQUESTED)) {
            for (Object patchId : patchIds) {
                // A patch with no store row at all, or with a 221 row, is added as requested; a
                // patch with only a 223 row is not. For example, with the requested status asked
                // for, patch 1 with a requested row, patch 2 with no row and patch 3 with a 221
                // row give [1, 2, 3].
                if (!patches.contains(patchId) && (values("PatchStoreLocation", eq("PatchStoreLocation", "PATCHID", patchId), "PATCHID").isEmpty()
                        || !values("PatchStoreLocation", eq("PatchStoreLocation", "PATCHID", patchId).and(eq("PatchStoreLocation", "STATUS_ID", DOWNLOADED)), "PATCHID").isEmpty())) {
                    patches.add(patchId);
                }
            }
        }
        return patches;
    }

    public boolean allPatchesDownloadFailedStatus(ArrayList patchIds) {
        // False for an empty list; true only when every given patch has a 223 store row.
        return !patchIds.isEmpty() && getDownloadPatchesByStatus(patchIds, new Integer[]{DOWNLOAD_FAILED}, "false").containsAll(patchIds);
    }

    /**
     * Dependency files (DeploymentFileDetails, by the patches' dependency rows) that failed.
     */
    public ArrayList getFailedFilesFromPathces(ArrayList patchIds) {
        if (patchIds == null || patchIds.isEmpty()) {
            return new ArrayList();
        }
        // First step: the dependency file ids of the patches from PatchDependencies. The second
        // step keeps those marked 223 in DeploymentFileDetails.
        ArrayList fileIds = values("PatchDependencies", new Criteria(Column.getColumn("PatchDependencies", "PATCHID"), patchIds.toArray(), QueryConstants.IN), "DEPENDENCYID");
        // Returns early on no dependencies so the next IN query never gets an empty array.
        if (fileIds.isEmpty()) {
            return fileIds;
        }
        return values("DeploymentFileDetails", new Criteria(Column.getColumn("DeploymentFileDetails", "FILE_ID"), fileIds.toArray(), QueryConstants.IN).and(eq("DeploymentFileDetails", "STATUS_ID", DOWNLOAD_FAILED)), "FILE_ID");
    }

    public List getPatchesWithDownloadFailedFiles(List patchIds) {
        List patches = new ArrayList();
        for (Object patchId : patchIds) {
            // Runs a separate two-query lookup for each patch, so the cost grows with the list;
            // the result keeps the input order.
            if (!getFailedFilesFromPathces(new ArrayList(Arrays.asList(patchId))).isEmpty()) {
                patches.add(patchId);
            }
        }
        return patches;
    }

    public DataObject getDependenciesPatchDO(Long collectionId) {
        return getDependenciesPatchDO(values("CollectionToPatch", eq("CollectionToPatch", "COLLECTION_ID", collectionId), "PATCHID"));
    }

    public DataObject getDependenciesPatchDO(ArrayList<Long> patchIds) {
        if (patchIds == null || patchIds.isEmpty()) {
            // An empty WritableDataObject rather than null lets callers call isEmpty or iterate
            // without a null check.
            return new WritableDataObject();
        }
        return dataObject("PatchDependencies", new Criteria(Column.getColumn("PatchDependencies", "PATCHID"), patchIds.toArray(), QueryConstants.IN));
    }

    /**
     * The patches themselves plus the patches they depend on.
     */
    public ArrayList getPatchesFromDependenciesPatches(ArrayList patchIds) {
        // Only dependency patches that are not already among the inputs are returned, each once
        // and in the order first seen; the input patches themselves are not added.
        ArrayList patches = new ArrayList();
        if (patchIds != null && !patchIds.isEmpty()) {
            for (Object dependency : values("PatchDependencies", new Criteria(Column.getColumn("PatchDependencies", "PATCHID"), patchIds.toArray(), QueryConstants.IN), "DEPENDENCYPATCHID")) {
                if (!patchIds.contains(dependency) && !patches.contains(dependency)) {
                    patches.add(dependency);
                }
            }
        }
        return patches;
    }

    /**
     * Patches whose dependency files are not in the store yet.
     */
    public ArrayList getPatchesForNotDownloadedDependencyFiles() {
        // Files whose status is anything but 221. The next query maps them to their patches, so a
        // patch appears once for each such file it depends on.
        ArrayList notDownloaded = values("DeploymentFileDetails", new Criteria(Column.getColumn("DeploymentFileDetails", "STATUS_ID"), DOWNLOADED, QueryConstants.NOT_EQUAL), "FILE_ID");
        if (notDownloaded.isEmpty()) {
            return new ArrayList();
        }
        return values("PatchDependencies", new Criteria(Column.getColumn("PatchDependencies", "DEPENDENCYID"), notDownloaded.toArray(), QueryConstants.IN), "PATCHID");
    }

    /**
     * Linux packages of the patches with their flavour: patch id to flavour id.
     */
    public HashMap getPackagesWithFlavor(List patchIds) {
        HashMap packages = new HashMap();
        if (patchIds != null && !patchIds.isEmpty()) {
            try {
                // Keyed by PATCHID; if a patch has several PMPatchType rows, the last one read
                // sets its flavour. On an error the map holds whatever was read before it.
                Iterator rows = DataAccess.get("PMPatchType", new Criteria(Column.getColumn("PMPatchType", "PATCHID"), patchIds.toArray(), QueryConstants.IN)).getRows("PMPatchType");
                while (rows.hasNext()) {
                    Row row = (Row) rows.next();
                    packages.put(row.get("PATCHID"), row.get("FLAVOR_ID"));
                }
            } catch (Exception e) {
                logger.log(Level.WARNING, "Exception while getting flavours of packages", e);
            }
        }
        return packages;
    }

    public DownloadStatus downloadFile(String sourceUrl, String destFile, Properties headers) {
        // Passes null as the third DownloadManager argument and hands back its DownloadStatus
        // unchanged.
        return DownloadManager.getInstance().downloadFile(sourceUrl, destFile, null, headers);
    }

    // ---- collections ----

    public boolean isContDeploymentEnabled(Long collectionId) {
        // Only a stored Boolean true counts; a missing row or a null column gives false.
        return Boolean.TRUE.equals(value("PatchCollectionSettings", eq("PatchCollectionSettings", "COLLECTION_ID", collectionId), "CONTINUE_DEPLOYMENT"));
    }

    public boolean getDeploymentContinueStatus(Long parentTaskId) {
        Object collectionId = value("TaskToCollection", eq("TaskToCollection", "TASK_ID", parentTaskId), "COLLECTION_ID");
        // A task without a TaskToCollection row gives false without checking any settings.
        return collectionId != null && isContDeploymentEnabled((Long) collectionId);
    }

    /**
     * Takes the patches out of the collection; true while the collection still has patches.
     */
    public boolean removeDownloadFailedPatchesFromColln(Long collectionId, List patchIds) {
        // With a null or empty list nothing is deleted, and the method only reports whether the
        // collection still has patches.
        if (patchIds != null && !patchIds.isEmpty()) {
            delete("CollectionToPatch", eq("CollectionToPatch", "COLLECTION_ID", collectionId).and(new Criteria(Column.getColumn("CollectionToPatch", "PATCHID"), patchIds.toArray(), QueryConstants.IN)));
        }
        // Checked after the delete, so false means the collection has no patches left.
        return !values("CollectionToPatch", eq("CollectionToPatch", "COLLECTION_ID", collectionId), "PATCHID").isEmpty();
    }

    public boolean isPatchesPresentFordeletion(Long collectionId, List<Long> patchIds) {
        // patchIds must not be null, because toArray is called on it directly.
        return !values("CollectionToPatch", eq("CollectionToPatch", "COLLECTION_ID", collectionId).and(new Criteria(Column.getColumn("CollectionToPatch", "PATCHID"), patchIds.toArray(), QueryConstants.IN)), "PATCHID").isEmpty();
    }

    /**
     * Comma-separated patches of the collection whose download failed.
     */
    public String downloadFailedPatchesList(Long collectionId) {
        ArrayList patches = values("CollectionToPatch", eq("CollectionToPatch", "COLLECTION_ID", collectionId), "PATCHID");
        ArrayList failed = getDownloadPatchesByStatus(patches, new Integer[]{DOWNLOAD_FAILED}, "false");
        StringBuilder list = new StringBuilder();
        for (Object patchId : failed) {
            // Separated by commas without spaces, in the order the store query returned them; for
            // example, "12,15", or an empty string when none failed.
            list.append(list.length() > 0 ? "," : "").append(patchId);
        }
        return list.toString();
    }

    /**
     * A collection made of the missing patches for the task, or null when there are none.
     */
    public Long collectionForMissingPatches(ArrayList patchIds, Long taskId) {
        if (patchIds == null || patchIds.isEmpty()) {
            return null;
        }
        // No new collection is created: the patches go into the collection already linked to the
        // task, and null is returned when there is no link.
        Long collectionId = (Long) value("TaskToCollection", eq("TaskToCollection", "TASK_ID", taskId), "COLLECTION_ID");
        if (collectionId == null) {
            return null;
        }
        for (Object patchId : patchIds) {
            // addPatchToCollection upserts each patch, so a patch already in the collection only
            // has its ADDED_TIME refreshed.
            addPatchToCollection(collectionId, patchId);
        }
        return collectionId;
    }

    // ---- automatic deployment and test groups ----

    public long getCollectionIdFromTask(Long taskId) {
        Object collectionId = value("TaskToCollection", eq("TaskToCollection", "TASK_ID", taskId), "COLLECTION_ID");
        // -1 stands for no linked collection; PatchAPIUtil checks for this value.
        return collectionId != null ? (Long) collectionId : -1L;
    }

    public int getTaskPlatForm(Long taskId) {
        Object platform = value("APDTasks", eq("APDTasks", "TASK_ID", taskId), "PLATFORM_ID");
        // Defaults to 1 when the task has no APDTasks row or no platform value.
        return platform != null ? ((Number) platform).intValue() : 1;
    }

    public Long getUserIdForTask(Long taskId) {
        return (Long) value("TaskToUserRel", eq("TaskToUserRel", "TASK_ID", taskId), "USER_ID");
    }

    public String getUserNameForUserId(Long userId) {
        return (String) value("AaaLogin", eq("AaaLogin", "USER_ID", userId), "NAME");
    }

    /**
     * True when a task other than the given one (-1 for none) already has the name.
     */
    public boolean isTaskNameAvailable(String taskName, Long taskId, boolean isCaseSensitive) {
        // isCaseSensitive is passed as the Criteria case flag. The NOT_EQUAL part leaves out the
        // task being renamed, and -1 excludes no task.
        Criteria criteria = new Criteria(Column.getColumn("TaskDetails", "TASKNAME"), taskName, QueryConstants.EQUAL, isCaseSensitive)
                .and(new Criteria(Column.getColumn("TaskDetails", "TASK_ID"), taskId, QueryConstants.NOT_EQUAL));
        // True when another task already uses the name.
        return !values("TaskDetails", criteria, "TASK_ID").isEmpty();
    }

    public void deleteAPDTask(long taskId) {
        // Clears only these three tables for the task; its collection and its other task tables
        // are left in place, and each failed delete is logged while the rest still run.
        delete("APDTaskToUpdates", eq("APDTaskToUpdates", "TASK_ID", taskId));
        delete("APDTaskToSeverity", eq("APDTaskToSeverity", "TASK_ID", taskId));
        delete("APDTaskDetails", eq("APDTaskDetails", "TASK_ID", taskId));
    }

    public void deleteAPDTaskForCustomers(Long customerId) {
        ArrayList taskIds = values("TaskToCustomerRel", eq("TaskToCustomerRel", "CUSTOMER_ID", customerId), "TASK_ID");
        // Keeps only the customer's tasks that also have an APDTasks row, so other tasks of the
        // customer are not deleted.
        taskIds.retainAll(values("APDTasks", null, "TASK_ID"));
        for (Object taskId : taskIds) {
            try {
                // Each task is deleted on its own; a failure is logged and the loop goes on with
                // the next task.
                new PatchAPIUtil().deleteAutomatePatchTask((Long) taskId);
            } catch (Exception e) {
                logger.log(Level.WARNING, "Exception while deleting APD task " + taskId + " of customer " + customerId, e);
            }
        }
    }

    public void addToTaskToUpdates(Long taskId, Integer updateId) {
        // Keyed by task and update type, so calling it twice leaves one row.
        upsert("APDTaskToUpdates", eq("APDTaskToUpdates", "TASK_ID", taskId).and(eq("APDTaskToUpdates", "UPDATE_ID", updateId)), new Object[][]{{"TASK_ID", taskId}, {"UPDATE_ID", updateId}});
    }

    public void addToTaskToSeverities(Long taskId, Integer updateId, Integer severityId, Boolean isEnabled) {
        Criteria criteria = eq("APDTaskToSeverity", "TASK_ID", taskId).and(eq("APDTaskToSeverity", "UPDATE_ID", updateId)).and(eq("APDTaskToSeverity", "SEVERITY_ID", severityId));
        // For an existing task, update type and severity row, only STATUS changes.
        upsert("APDTaskToSeverity", criteria, new Object[][]{{"TASK_ID", taskId}, {"UPDATE_ID", updateId}, {"SEVERITY_ID", severityId}, {"STATUS", isEnabled}});
    }

    /**
     * The task's APDTaskToAppTypeFilter row of that app type (0 Microsoft, 1 third party) with its APDTaskToApplications rows.
     */
    public DataObject getAPDApplicationDO(Long taskId, int appType) {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("APDTaskToAppTypeFilter"));
            // A left join keeps the filter row even when the task has no APDTaskToApplications
            // rows, and the select takes every column of both tables.
            query.addJoin(new Join("APDTaskToAppTypeFilter", "APDTaskToApplications", new String[]{"TASK_APP_ID"}, new String[]{"TASK_APP_ID"}, Join.LEFT_JOIN));
            query.addSelectColumn(Column.getColumn(null, "*"));
            query.setCriteria(eq("APDTaskToAppTypeFilter", "TASK_ID", taskId).and(eq("APDTaskToAppTypeFilter", "APP_TYPE", appType)));
            return DataAccess.get(query);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading the applications of APD task " + taskId, e);
        }
        return new WritableDataObject();
    }

    /**
     * APD collections of the customer whose tasks take the patches' update types.
     */
    public ArrayList<Long> getAPDCollections(Long[] patchIds, Long customerId, int taskType, boolean isTestGroup) {
        ArrayList<Long> collections = new ArrayList<Long>();
        // The update types of the given patches; patchIds must not be null.
        ArrayList updateTypes = values("PMPatchType", new Criteria(Column.getColumn("PMPatchType", "PATCHID"), patchIds, QueryConstants.IN), "TYPE");
        if (updateTypes.isEmpty()) {
            return collections;
        }
        // Tasks that take any of those update types.
        ArrayList taskIds = values("APDTaskToUpdates", new Criteria(Column.getColumn("APDTaskToUpdates", "UPDATE_ID"), updateTypes.toArray(), QueryConstants.IN), "TASK_ID");
        if (taskIds.isEmpty()) {
            return collections;
        }
        // APD tasks reach their collection through TaskToCollection, test-group tasks through ConfigDataToTask and CfgDataToCollection
        ArrayList taskCollections = isTestGroup ? values("CfgDataToCollection", new Criteria(Column.getColumn("CfgDataToCollection", "CONFIG_DATA_ID"),
                values("ConfigDataToTask", new Criteria(Column.getColumn("ConfigDataToTask", "TASK_ID"), taskIds.toArray(), QueryConstants.IN), "CONFIG_DATA_ID").toArray(), QueryConstants.IN), "COLLECTION_ID")
                : values("TaskToCollection", new Criteria(Column.getColumn("TaskToCollection", "TASK_ID"), taskIds.toArray(), QueryConstants.IN), "COLLECTION_ID");
        // Narrows the tasks' collections to those linked to the given customer.
        Criteria criteria = new Criteria(Column.getColumn("CollnToCustomerRel", "COLLECTION_ID"), taskCollections.toArray(), QueryConstants.IN).and(eq("CollnToCustomerRel", "CUSTOMER_ID", customerId));
        for (Object collectionId : values("CollnToCustomerRel", criteria, "COLLECTION_ID")) {
            // Null ids are skipped and duplicates removed, keeping the order first seen.
            if (collectionId != null && !collections.contains(collectionId)) {
                collections.add((Long) collectionId);
            }
        }
        return collections;
    }

    public ArrayList<Long> getTestGroupCollections(Long[] patchIds, Long customerId) {
        // The true flag routes the lookup through ConfigDataToTask and CfgDataToCollection.
        return getAPDCollections(patchIds, customerId, 0, true);
    }

    /**
     * Test group collections holding any of the patches.
     */
    public ArrayList getTestGroupCollnForPatches(ArrayList patchIds) {
        if (patchIds == null || patchIds.isEmpty()) {
            return new ArrayList();
        }
        // Every test group collection id is loaded once, and each collection holding a patch is
        // checked against that list.
        ArrayList testGroupCollections = values("TestGroupDetails", null, "COLLECTION_ID");
        ArrayList collections = new ArrayList();
        for (Object collectionId : values("CollectionToPatch", new Criteria(Column.getColumn("CollectionToPatch", "PATCHID"), patchIds.toArray(), QueryConstants.IN), "COLLECTION_ID")) {
            if (testGroupCollections.contains(collectionId) && !collections.contains(collectionId)) {
                collections.add(collectionId);
            }
        }
        return collections;
    }

    public List<Hashtable> getTestGroupData(Long customerId) {
        List<Hashtable> testGroups = new ArrayList<Hashtable>();
        try {
            // A single try covers the whole loop, so an exception stops it and the method returns
            // the groups built so far.
            Iterator rows = DataAccess.get("TestGroupDetails", eq("TestGroupDetails", "CUSTOMER_ID", customerId)).getRows("TestGroupDetails");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                Long collectionId = (Long) row.get("COLLECTION_ID");
                Row collection = dataObject("Collection", eq("Collection", "COLLECTION_ID", collectionId)).getFirstRow("Collection");
                // Starts from the download counts (TOTAL_COUNT, DLOAD_SUCCESS, DLOAD_FAIL,
                // requested) of the collection, then adds the group fields.
                Hashtable data = new Hashtable(getDownloadDetailsForColln(collectionId).toMap());
                Object[][] values = {{"ID", collectionId}, {"NAME", row.get("NAME")}, {"DISPLAY_NAME", collection.get("COLLECTION_NAME")}, {"PLATFORM", collection.get("PLATFORM_ID")},
                        {"COLLN_STATUS", CollectionUtil.getCollectionStatus(collectionId)}, {"UNDER_TESTING", getUnApprovedPatchCountForColln(collectionId)}};
                for (Object[] value : values) {
                    // Null values are left out because a Hashtable rejects null values.
                    if (value[1] != null) {
                        data.put(value[0], value[1]);
                    }
                }
                testGroups.add(data);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting test groups of customer " + customerId, e);
        }
        return testGroups;
    }

    /**
     * Test group collections of the custom group, collection id to platform id.
     */
    public HashMap isTestGroup(long customGroupId) {
        HashMap collections = new HashMap();
        try {
            Iterator rows = DataAccess.get("TestGroupDetails", eq("TestGroupDetails", "CUSTOM_GROUP_ID", customGroupId)).getRows("TestGroupDetails");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                // A collection without a Collection row maps to null, which a HashMap allows. The
                // method returns an empty map when the custom group has no test group, so callers
                // treat a non-empty map as a test group.
                collections.put(row.get("COLLECTION_ID"), value("Collection", eq("Collection", "COLLECTION_ID", row.get("COLLECTION_ID")), "PLATFORM_ID"));
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while checking test group " + customGroupId, e);
        }
        return collections;
    }

    public void renameTestGroupCollection(Long collectionId, String name) {
        // The upsert is keyed by collection; when no row exists, one is added with only the id and
        // name.
        upsert("TestGroupDetails", eq("TestGroupDetails", "COLLECTION_ID", collectionId), new Object[][]{{"COLLECTION_ID", collectionId}, {"NAME", name}});
    }

    public void deleteAllTestGroups(Long customerId, String userName) {
        // Removes the customer's TestGroupDetails rows only; userName goes only into the log.
        delete("TestGroupDetails", eq("TestGroupDetails", "CUSTOMER_ID", customerId));
        logger.log(Level.INFO, "Test groups of customer " + customerId + " deleted by " + userName);
    }

    /**
     * The custom group of that name (a group is a Resource named by it).
     */
    public static Long getCustomGroupResId(String customGroupName) {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("CustomGroup"));
            // The inner join keeps only custom groups that have a Resource row, and the name is
            // matched on that Resource row.
            query.addJoin(new Join("CustomGroup", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("CustomGroup", "RESOURCE_ID"));
            query.setCriteria(eq("Resource", "NAME", customGroupName));
            DataObject groupDO = DataAccess.get(query);
            if (!groupDO.isEmpty()) {
                // The first match is taken when several groups share the name; null is returned
                // when there is none or the read fails.
                return (Long) groupDO.getFirstValue("CustomGroup", "RESOURCE_ID");
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting custom group " + customGroupName, e);
        }
        return null;
    }

    /**
     * Brings every APD task to target its current computers again: 1 after a domain change, 2
     * after a sync (recorded as the time of the last target update of that kind).
     */
    public void updateAPDTargets(int updateType) {
        try {
            // The update has no criteria, so every APDTaskDetails row gets the same time in
            // milliseconds and the same type.
            UpdateQuery updateQuery = new UpdateQueryImpl("APDTaskDetails");
            updateQuery.setUpdateColumn("TARGET_UPDATED_TIME", System.currentTimeMillis());
            updateQuery.setUpdateColumn("TARGET_UPDATE_TYPE", updateType);
            DataAccess.update(updateQuery);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while updating APD targets", e);
        }
    }

    // ---- APD task settings ----

    public Hashtable getAPDExpirySettings(Long taskId) {
        // Columns with null values are left out, and an empty Hashtable is returned when the task
        // has no row or the read fails.
        return rowAsHashtable("APDExpirySettings", eq("APDExpirySettings", "TASK_ID", taskId));
    }

    public DataObject getTaskNotifyDo(Long taskId) {
        return dataObject("ALERTSETTINGSFORAPD", eq("ALERTSETTINGSFORAPD", "TASK_ID", taskId));
    }

    public DataObject getDCRebootPolicyDO(Long taskId) {
        return dataObject("APDRebootPolicy", eq("APDRebootPolicy", "TASK_ID", taskId));
    }

    public DataObject getDeploymentSettingsDO(Long taskId) {
        return dataObject("APDDeploymentSettings", eq("APDDeploymentSettings", "TASK_ID", taskId));
    }

    public void addorUpdateReportSettings(Long taskId, boolean failedNotifyEnable, boolean reportNotifyEnable, boolean failureAttachment, boolean scanAttachment, boolean downloadAttachment, boolean deploymentAttachment, String email, int failureAttachmentFormat, int reportAttachmentFormat, Long failureNotifyTaskId, Long reportNotifyTaskId) {
        // One row per task, and every column is overwritten on each call, including the two
        // notification task ids that PatchAPIUtil.deleteAutomatePatchTask later reads to remove
        // their schedules.
        upsert("ALERTSETTINGSFORAPD", eq("ALERTSETTINGSFORAPD", "TASK_ID", taskId), new Object[][]{{"TASK_ID", taskId}, {"FAILED_NOTIFY_ENABLE", failedNotifyEnable}, {"REPORT_NOTIFY_ENABLE", reportNotifyEnable}, {"NEED_ATTACHMENT_FOR_FAILURE", failureAttachment}, {"SCAN_ATTACHMENT", scanAttachment}, {"DOWNLOAD_ATTACHMENT", downloadAttachment}, {"NEED_DEPLOYMENT_ATTACHMENT", deploymentAttachment}, {"EMAIL_ADDR", email}, {"ATTACHMENT_FORMAT", failureAttachmentFormat}, {"DEPLOY_STATUS_ATTACHMENT_FORMAT", reportAttachmentFormat}, {"FAILURE_NOTIFY_TASK_ID", failureNotifyTaskId}, {"REPORT_NOTIFY_TASK_ID", reportNotifyTaskId}});
    }

    /**
     * Replaces an old mail address by the new one in the mail column of the table (EMAIL), for
     * each alternate address of the user as well.
     */
    public void updateEmailIdfromPatch(String emailId, String tableName, String keyColumn, ArrayList alternateEmailIds) {
        // A null list does nothing; an empty list runs no updates.
        if (alternateEmailIds == null) {
            return;
        }
        for (Object oldEmail : alternateEmailIds) {
            try {
                UpdateQuery updateQuery = new UpdateQueryImpl(tableName);
                // Every row whose EMAIL equals an old address gets the new one. Each address runs
                // its own update, so one failure does not stop the rest, and keyColumn appears
                // only in the log message.
                updateQuery.setCriteria(eq(tableName, "EMAIL", oldEmail));
                updateQuery.setUpdateColumn("EMAIL", emailId);
                DataAccess.update(updateQuery);
            } catch (Exception e) {
                logger.log(Level.WARNING, "Exception while updating mail addresses of " + tableName + " by " + keyColumn, e);
            }
        }
    }

    public void updateEmailInTaskDeatils(String emailId, ArrayList alternateEmailIds) {
        updateEmailIdfromPatch(emailId, "TaskDetails", "TASK_ID", alternateEmailIds);
    }

    public void updatePushNotifyUsers(Long taskId, Long pushNotificationId) {
        // Only PUSH_NOTIFICATION_ID changes on an existing row; when the task has no row, one is
        // added with just these two columns.
        upsert("AlertSettingsForAPD", eq("AlertSettingsForAPD", "TASK_ID", taskId), new Object[][]{{"TASK_ID", taskId}, {"PUSH_NOTIFICATION_ID", pushNotificationId}});
    }

    /**
     * Tasks created before the current task format that still wait for migration.
     */
    public ArrayList getMigrateTaskDetails() {
        // Task rows with IS_MIGRATED false.
        return values("APDTaskDetails", eq("APDTaskDetails", "IS_MIGRATED", false), "TASK_ID");
    }

    public DataObject getOldTaskDetails() {
        return dataObject("APDTaskDetails", eq("APDTaskDetails", "IS_MIGRATED", false));
    }

    public boolean isAPDTaskToUpdatesNotContainsDef() {
        // True only when the table has rows and none has UPDATE_ID 4; an empty table gives false.
        return values("APDTaskToUpdates", eq("APDTaskToUpdates", "UPDATE_ID", 4), "TASK_ID").isEmpty() && !values("APDTaskToUpdates", null, "TASK_ID").isEmpty();
    }

    /**
     * True when an antivirus of the supported list is installed on a managed computer.
     */
    public boolean isAVInstalled() {
        String supported = supportedAVList();
        if (supported.isEmpty()) {
            return false;
        }
        // Each comma-separated name is trimmed and matched as *name* against InvSW software names
        // with the Criteria case flag false. The first hit returns true; for example, "A, B" gives
        // the patterns "*A*" and "*B*".
        for (String name : supported.split(",")) {
            if (!values("InvSW", new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"), "*" + name.trim() + "*", QueryConstants.LIKE, false), "SOFTWARE_ID").isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The antivirus names whose definitions the patch database updates (crawler parameter
     * ANTIVIRUS-NAMES-LIST, comma separated).
     */
    public String supportedAVList() {
        String list = com.adventnet.sym.server.crawler.DBCrawlerSyncUtil.getCrawlerParam("ANTIVIRUS-NAMES-LIST");
        // A missing crawler parameter becomes an empty string, which isAVInstalled treats as no
        // supported antivirus.
        return list != null ? list : "";
    }

    public static boolean getBiosStatusForAPD() {
        // Only the text "true", in any case, enables it; a missing parameter gives false.
        return "true".equalsIgnoreCase(PatchUtil.getInstance().getPatchDBParameter("BIOS_UPDATES_FOR_APD"));
    }

    public String getSeverityString(Integer[] severityIds) {
        StringBuilder text = new StringBuilder();
        for (Integer severityId : severityIds) {
            Object name = value("Severity", eq("Severity", "SEVERITYID", severityId), "NAME");
            // An id with no Severity name falls back to the id itself, joined by ", "; for
            // example, ids 1 and 2 where only 1 has a name give "<name of 1>, 2".
            text.append(text.length() > 0 ? ", " : "").append(name != null ? name : severityId);
        }
        return text.toString();
    }

    /**
     * Copies the task's approved missing patches of the customer into its collection.
     */
    public void populateCollectionToPatch(Long collectionId, long taskId, long customerId, long userId) {
        Integer[] updateTypes = PatchUtil.getInstance().getPatchTypeList(taskId);
        // A task with no update types leaves the collection unchanged.
        if (updateTypes.length == 0) {
            return;
        }
        ArrayList patches = values("PMPatchType", new Criteria(Column.getColumn("PMPatchType", "TYPE"), updateTypes, QueryConstants.IN), "PATCHID");
        // Patches of the task's update types are passed through PatchUtil.getAffectedPatches for
        // this customer, and each result is upserted into the collection; userId appears only in
        // the log.
        for (Object patchId : PatchUtil.getInstance().getAffectedPatches(patches, new Long[]{customerId}, null)) {
            addPatchToCollection(collectionId, patchId);
        }
        logger.log(Level.INFO, "Collection " + collectionId + " of task " + taskId + " filled by user " + userId);
    }

    public void sendOldAPDMobileNotification(Long taskId) {
        Object notificationId = value("AlertSettingsForAPD", eq("AlertSettingsForAPD", "TASK_ID", taskId), "PUSH_NOTIFICATION_ID");
        // Only reads the task's push notification id and writes it to the log.
        logger.log(Level.INFO, "APD task " + taskId + " finished; push notification " + notificationId);
    }

    // ---- collections and test groups ----

    public int getConfigIdFromColl(Long collectionId) {
        Object configDataId = value("CfgDataToCollection", eq("CfgDataToCollection", "COLLECTION_ID", collectionId), "CONFIG_DATA_ID");
        // Two lookups: collection to config data, then config data to config id. A miss at either
        // step gives -1.
        Object configId = configDataId == null ? null : value("ConfigData", eq("ConfigData", "CONFIG_DATA_ID", configDataId), "CONFIG_ID");
        return configId != null ? ((Number) configId).intValue() : -1;
    }

    public Long getTaskIdFromConfigDataId(Long configDataId) {
        return (Long) value("ConfigDataToTask", eq("ConfigDataToTask", "CONFIG_DATA_ID", configDataId), "TASK_ID");
    }

    public ArrayList getPatchesForFilesInColln(Long collectionId, Long fileId) {
        ArrayList patches = values("PatchDependencies", eq("PatchDependencies", "DEPENDENCYID", fileId), "PATCHID");
        // The intersection keeps the order of the PatchDependencies rows and drops patches outside
        // the collection.
        patches.retainAll(values("CollectionToPatch", eq("CollectionToPatch", "COLLECTION_ID", collectionId), "PATCHID"));
        return patches;
    }

    public boolean isDepFileTabPresent(long collectionId) {
        // True when any patch of the collection has a dependency file marked 223.
        return !getFailedFilesFromPathces(values("CollectionToPatch", eq("CollectionToPatch", "COLLECTION_ID", collectionId), "PATCHID")).isEmpty();
    }

    public boolean isDepDownloadTabPresent(long collectionId, int statusId) {
        ArrayList dependencies = getPatchesFromDependenciesPatches(values("CollectionToPatch", eq("CollectionToPatch", "COLLECTION_ID", collectionId), "PATCHID"));
        // Looks at the dependency patches outside the collection and asks whether any has a store
        // row with the given status.
        return !dependencies.isEmpty() && !getDownloadPatchesByStatus(dependencies, new Integer[]{statusId}, "false").isEmpty();
    }

    public int getDownloadFailedDepPatchesCount(long collectionId) {
        ArrayList dependencies = getPatchesFromDependenciesPatches(values("CollectionToPatch", eq("CollectionToPatch", "COLLECTION_ID", collectionId), "PATCHID"));
        // The number of those outside dependency patches that have a 223 store row.
        return getDownloadPatchesByStatus(dependencies, new Integer[]{DOWNLOAD_FAILED}, "false").size();
    }

    public int getDownloadFailedDepPkgsCount(long collectionId) {
        return getFailedFilesFromPathces(values("CollectionToPatch", eq("CollectionToPatch", "COLLECTION_ID", collectionId), "PATCHID")).size();
    }

    /**
     * Download state of the collection's patches: TOTAL_COUNT, DLOAD_SUCCESS, DLOAD_FAIL, requested.
     */
    public JSONObject getDownloadDetailsForColln(long collectionId) {
        // TOTAL_COUNT counts the collection's patches. The other three counts come from store
        // rows, so a patch with no PatchStoreLocation row appears only in the total.
        ArrayList patches = values("CollectionToPatch", eq("CollectionToPatch", "COLLECTION_ID", collectionId), "PATCHID");
        JSONObject details = new JSONObject();
        details.put("TOTAL_COUNT", patches.size());
        details.put("DLOAD_SUCCESS", getDownloadPatchesByStatus(patches, new Integer[]{DOWNLOADED}, "false").size());
        details.put("DLOAD_FAIL", getDownloadPatchesByStatus(patches, new Integer[]{DOWNLOAD_FAILED}, "false").size());
        // The requested key is lower case, unlike the others; getTestGroupData copies all four
        // keys into its result.
        details.put("requested", getDownloadPatchesByStatus(patches, new Integer[]{PatchConstants.PATCH_DOWNLOAD_REQUESTED}, "false").size());
        return details;
    }

    public Map<Long, Long> getDownloadedTimeForPatch(ArrayList patchIds) {
        Map<Long, Long> times = new HashMap<Long, Long>();
        if (patchIds == null || patchIds.isEmpty()) {
            return times;
        }
        try {
            // Only patches with a 221 store row appear. A patch with several such rows keeps the
            // DOWNLOAD_TIME of the last one read.
            Iterator rows = DataAccess.get("PatchStoreLocation", new Criteria(Column.getColumn("PatchStoreLocation", "PATCHID"), patchIds.toArray(), QueryConstants.IN).and(eq("PatchStoreLocation", "STATUS_ID", DOWNLOADED))).getRows("PatchStoreLocation");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                times.put((Long) row.get("PATCHID"), (Long) row.get("DOWNLOAD_TIME"));
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting download times", e);
        }
        return times;
    }

    /**
     * Patches of the test group's collection approved / not approved (CustomerPatchStatus 211 of
     * the collection's customer).
     */
    public int getApprovedPatchCountForTGColln(long collectionId) {
        ArrayList patches = values("CollectionToPatch", eq("CollectionToPatch", "COLLECTION_ID", collectionId), "PATCHID");
        // Keeps only the approved patches; for example, collection patches [1, 2, 3] with approved
        // [2] give 1, and getUnApprovedPatchCountForColln gives 2.
        patches.retainAll(approvedPatches(collectionId));
        return patches.size();
    }

    public int getUnApprovedPatchCountForColln(long collectionId) {
        ArrayList patches = values("CollectionToPatch", eq("CollectionToPatch", "COLLECTION_ID", collectionId), "PATCHID");
        patches.removeAll(approvedPatches(collectionId));
        return patches.size();
    }

    private ArrayList approvedPatches(long collectionId) {
        Object[] customers = values("CollnToCustomerRel", eq("CollnToCustomerRel", "COLLECTION_ID", collectionId), "CUSTOMER_ID").toArray();
        // Approval is status 211 in CustomerPatchStatus for any customer linked to the collection.
        // retainAll and removeAll compare with equals, so PATCH_ID here and PATCHID in
        // CollectionToPatch must hold the same type.
        return values("CustomerPatchStatus", eq("CustomerPatchStatus", "STATUS_ID", 211).and(new Criteria(Column.getColumn("CustomerPatchStatus", "CUSTOMER_ID"), customers, QueryConstants.IN)), "PATCH_ID");
    }

    public List getApprovedPatchListOnlyPatches(Long customerId, Long[] patchIds) {
        // The given patches that have status 211 for this customer.
        ArrayList approved = values("CustomerPatchStatus", eq("CustomerPatchStatus", "CUSTOMER_ID", customerId).and(eq("CustomerPatchStatus", "STATUS_ID", 211))
                .and(new Criteria(Column.getColumn("CustomerPatchStatus", "PATCH_ID"), patchIds, QueryConstants.IN)), "PATCH_ID");
        return approved;
    }

    /**
     * The group's member computers of the customer on the platform.
     */
    public List<Long> getResourcesInCG(Long customGroupId, Long customerId, int platformId) {
        List<Long> resources = new ArrayList<Long>();
        for (Object resourceId : values("CustomGroupMemberRel", eq("CustomGroupMemberRel", "GROUP_RESOURCE_ID", customGroupId), "MEMBER_RESOURCE_ID")) {
            Object platform = value("Computer", eq("Computer", "RESOURCE_ID", resourceId), "OS_PLATFORM");
            Object customer = value("Resource", eq("Resource", "RESOURCE_ID", resourceId), "CUSTOMER_ID");
            // A member is kept only when its OS_PLATFORM equals platformId and its Resource
            // belongs to the customer; customerId must not be null because equals is called on it.
            // Each member costs two lookups.
            if (platform != null && ((Number) platform).intValue() == platformId && customerId.equals(customer)) {
                resources.add((Long) resourceId);
            }
        }
        return resources;
    }

    public void addResourceDataForTestGroup(Long customGroupId, Long[] resourceIds) {
        for (Object collectionId : isTestGroup(customGroupId).keySet()) {
            for (Long resourceId : resourceIds) {
                // Every resource goes into every test group collection of the group, and the
                // upsert keeps one row per pair.
                upsert("TestGroupResources", eq("TestGroupResources", "COLLECTION_ID", collectionId).and(eq("TestGroupResources", "RESOURCE_ID", resourceId)), new Object[][]{{"COLLECTION_ID", collectionId}, {"RESOURCE_ID", resourceId}});
            }
        }
    }

    public void removeResourceDataForTestGroup(Long customGroupId, Long[] resourceIds) {
        for (Object collectionId : isTestGroup(customGroupId).keySet()) {
            // Removes the resources from each test group collection the group maps to, across all
            // customers.
            delete("TestGroupResources", eq("TestGroupResources", "COLLECTION_ID", collectionId).and(new Criteria(Column.getColumn("TestGroupResources", "RESOURCE_ID"), resourceIds, QueryConstants.IN)));
        }
    }

    public void deleteCGBasedTestGroups(Long customGroupId, Long customerId) {
        for (Object collectionId : isTestGroup(customGroupId).keySet()) {
            // Resource rows are cleared for every collection the group maps to, while the
            // TestGroupDetails delete below also filters by customer.
            delete("TestGroupResources", eq("TestGroupResources", "COLLECTION_ID", collectionId));
        }
        delete("TestGroupDetails", eq("TestGroupDetails", "CUSTOM_GROUP_ID", customGroupId).and(eq("TestGroupDetails", "CUSTOMER_ID", customerId)));
    }

    public void removeDeclinedPatchesFromTestGroup(Long[] patchIds, Long customerId) {
        for (Object collectionId : values("TestGroupDetails", eq("TestGroupDetails", "CUSTOMER_ID", customerId), "COLLECTION_ID")) {
            // Each of the customer's test group collections loses those patches.
            delete("CollectionToPatch", eq("CollectionToPatch", "COLLECTION_ID", collectionId).and(new Criteria(Column.getColumn("CollectionToPatch", "PATCHID"), patchIds, QueryConstants.IN)));
        }
    }

    /**
     * The customer's test groups take the new patches (a new version of each collection).
     */
    /** Puts the patch in the collection's patches (CollectionToPatch), ADDED_TIME in seconds as the patch summary reads it. */
    public void addPatchToCollection(Object collectionId, Object patchId) {
        // Keyed by collection and patch, so adding a patch again refreshes its ADDED_TIME instead
        // of making a second row.
        upsert("CollectionToPatch", eq("CollectionToPatch", "COLLECTION_ID", collectionId).and(eq("CollectionToPatch", "PATCHID", patchId)), new Object[][]{{"COLLECTION_ID", collectionId}, {"PATCHID", patchId}, {"ADDED_TIME", System.currentTimeMillis() / 1000}});
    }

    public void updateTestGroupCollnVersion(Long[] patchIds, Long customerId) {
        for (Object collectionId : values("TestGroupDetails", eq("TestGroupDetails", "CUSTOMER_ID", customerId), "COLLECTION_ID")) {
            for (Long patchId : patchIds) {
                // Every patch goes into every test group collection of the customer.
                addPatchToCollection(collectionId, patchId);
            }
        }
    }

    /**
     * The customer's APD tasks are marked to update their targets after the group changed.
     */
    public void changeAPDCollnVersionByResources(Properties cgProperties, Long customerId) {
        try {
            UpdateQuery updateQuery = new UpdateQueryImpl("APDTaskDetails");
            updateQuery.setCriteria(eq("APDTaskDetails", "CUSTOMER_ID", customerId));
            // Only TARGET_UPDATED_TIME is stamped on the customer's APD task rows;
            // TARGET_UPDATE_TYPE stays as it was, unlike in updateAPDTargets.
            updateQuery.setUpdateColumn("TARGET_UPDATED_TIME", System.currentTimeMillis());
            DataAccess.update(updateQuery);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while updating APD collections of customer " + customerId, e);
        }
    }

    // ---- deployment state ----

    /**
     * The computer's deployment state from its missing patches (ResourceDeploymentStatus):
     * MISSING_COUNT of AffectedPatchStatus rows.
     */
    public void addOrUpdateResDeployStatus(Long resourceId) {
        // The missing count is the number of AffectedPatchStatus rows for the computer.
        int missing = values("AffectedPatchStatus", eq("AffectedPatchStatus", "RESOURCE_ID", resourceId), "PATCH_ID").size();
        upsert("ResourceDeploymentStatus", eq("ResourceDeploymentStatus", "RESOURCE_ID", resourceId), new Object[][]{{"RESOURCE_ID", resourceId}, {"MISSING_COUNT", missing}, {"UPDATED_TIME", System.currentTimeMillis()}});
    }

    /**
     * After a scan, patches no longer missing on the computer count as installed
     * (InstallPatchStatus) and its deployment state is updated.
     */
    public void updateInstallPatchStatusAfterScan(Long resourceId, boolean isRebootScan, Boolean updateDeployStatus) {
        ArrayList missing = values("AffectedPatchStatus", eq("AffectedPatchStatus", "RESOURCE_ID", resourceId), "PATCH_ID");
        for (Object patchId : values("InstallPatchStatus", eq("InstallPatchStatus", "RESOURCE_ID", resourceId), "PATCH_ID")) {
            // Only patches already in InstallPatchStatus and no longer in AffectedPatchStatus
            // change, so the upsert always finds an existing row and never adds a row without its
            // key columns. A reboot scan stores 206 and any other scan stores 205.
            if (!missing.contains(patchId)) {
                upsert("InstallPatchStatus", eq("InstallPatchStatus", "RESOURCE_ID", resourceId).and(eq("InstallPatchStatus", "PATCH_ID", patchId)), new Object[][]{{"DEPLOY_STATUS_ID", isRebootScan ? 206 : 205}, {"UPDATED_TIME", System.currentTimeMillis()}});
            }
        }
        if (Boolean.TRUE.equals(updateDeployStatus)) {
            addOrUpdateResDeployStatus(resourceId);
        }
    }

    /**
     * Records that a download from the domain failed certificate validation.
     */
    public void addOrUpdateSslValidationDownload(String domainName, String exception, int sslValidationStatus) {
        // One row per domain; each call overwrites the last exception and status.
        upsert("SslValidationDownload", eq("SslValidationDownload", "DOMAIN_NAME", domainName), new Object[][]{{"DOMAIN_NAME", domainName}, {"EXCEPTION", exception}, {"SSL_VALIDATION_STATUS", sslValidationStatus}, {"UPDATED_TIME", System.currentTimeMillis()}});
    }

    public int getCount(com.adventnet.ds.query.SelectQuery query) {
        try {
            DataObject dataObject = DataAccess.get(query);
            List<String> tables = dataObject.getTableNames();
            // Counts the rows of the first table the DataObject lists; 0 when it holds none or the
            // query fails.
            return tables.isEmpty() ? 0 : dataObject.size(tables.get(0));
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while counting rows", e);
        }
        return 0;
    }

    private static Hashtable rowAsHashtable(String table, Criteria criteria) {
        Hashtable values = new Hashtable();
        try {
            DataObject dataObject = DataAccess.get(table, criteria);
            if (!dataObject.isEmpty()) {
                Row row = dataObject.getFirstRow(table);
                // Copies every non-null column of the first matching row; the Hashtable cannot
                // take null values.
                for (Object column : row.getColumns()) {
                    if (row.get((String) column) != null) {
                        values.put(column, row.get((String) column));
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading " + table, e);
        }
        return values;
    }

    // ---- helpers ----

    private static Criteria eq(String table, String column, Object value) {
        // An equality criterion on one column, used by every query in this class.
        return new Criteria(Column.getColumn(table, column), value, QueryConstants.EQUAL);
    }

    private static Criteria historyPatch(Object historyId, Object patchId) {
        // Identifies one patch within one history, the key used for the detail upserts.
        return eq("PatchDownloadHistoryDetails", "TASK_HISTORY_ID", historyId).and(eq("PatchDownloadHistoryDetails", "PATCHID", patchId));
    }

    private static Object value(String table, Criteria criteria, String column) {
        try {
            DataObject dataObject = DataAccess.get(table, criteria);
            if (!dataObject.isEmpty()) {
                // Only the first row counts when several match. Null stands for no row, a null
                // column and a failed read alike.
                return dataObject.getFirstValue(table, column);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading " + table + "." + column, e);
        }
        return null;
    }

    private static ArrayList values(String table, Criteria criteria, String column) {
        ArrayList values = new ArrayList();
        try {
            Iterator rows = DataAccess.get(table, criteria).getRows(table);
            while (rows.hasNext()) {
                // One entry per row, with nulls and duplicates kept, so callers that need distinct
                // ids filter them themselves.
                values.add(((Row) rows.next()).get(column));
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading " + table + "." + column, e);
        }
        return values;
    }

    private static DataObject dataObject(String table, Criteria criteria) {
        try {
            return DataAccess.get(table, criteria);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading " + table, e);
        }
        // On error an empty WritableDataObject is returned, so a failure looks the same as finding
        // no rows.
        return new WritableDataObject();
    }

    private static void upsert(String table, Criteria criteria, Object[][] values) {
        try {
            DataObject dataObject = DataAccess.get(table, criteria);
            // Only the first matching row is updated. A new row gets only the listed columns, so
            // callers that may insert must list the key columns too.
            Row row = dataObject.isEmpty() ? new Row(table) : dataObject.getFirstRow(table);
            for (Object[] value : values) {
                row.set((String) value[0], value[1]);
            }
            // The add or update choice comes from the same read, so two callers running at once
            // can both find no row and both add one.
            if (dataObject.isEmpty()) {
                dataObject.addRow(row);
                DataAccess.add(dataObject);
            } else {
                dataObject.updateRow(row);
                DataAccess.update(dataObject);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while writing " + table, e);
        }
    }

    private static void delete(String table, Criteria criteria) {
        try {
            // Errors are logged, not thrown, so the callers' later deletes still run.
            DataAccess.delete(table, criteria);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while deleting from " + table, e);
        }
    }
}
