/*
 * Runs one patch download job described by a Properties bag, then records its outcome. The
 * constructor reads ids and flags and takes a snapshot of patches and dependency files that had
 * already failed. executeNow records the start, schedules one asynchronous download per patch and
 * waits for all of them, then does the post-download bookkeeping. That bookkeeping covers task
 * remarks, collection and history status, collection-to-patch and product XML, and a follow-up
 * UpdateCollectionVersionTask. The listener callbacks write the success flag and the per-patch
 * status map, and these are shared with the thread that waits. The constructor must run before
 * executeNow, and pre-download work always comes before download, which comes before post-download
 * work.
 */
package com.adventnet.sym.server.patch.task;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.message.MessageBoard;
import com.adventnet.sym.server.message.MessageUtil;
import com.adventnet.sym.server.patch.epm.EPMDataProvider;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.util.PatchCacheUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchDownloadUtil;
import com.adventnet.sym.server.patch.util.PatchHandler;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.me.dc.softwaredeployment.api.v1.util.SWTemplateCreationUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.query.select.EcSelectQuery;
import com.me.uems.patch_mgmt.patch_database_settings.util.PatchDBHandler;
import com.me.uems.patch_mgmt.redhat_settings.util.RedhatSettingsUtil;
import com.me.uems.patch_mgmt.upload.util.PatchUploadUtil;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * All run state lives in instance fields filled by the constructor and by executeNow, so one
 * instance describes one download run for one taskId.
 */
public class PatchDownloadTaskExecutor {

    /**
     * Kept whole because later steps read more keys from it ("userID", "isUpload"), and the whole
     * bag is handed to checkIfPatchDownloadRequired for every language.
     */
    private final Properties inputProps;
    private final Long collectionId;
    /**
     * Raw list of Long patch ids that drives every step. The constructor falls back to an empty
     * list, so it is never null here.
     */
    private final ArrayList patchesToDownload;
    private final Long taskId;
    private final Long downloadHistoryId;
    private final Long downloadTaskId;
    private final boolean isFromSwDep;
    private final Long customerId;
    private final String userName;
    private final boolean isBinaryUpdated;
    private final boolean downloadAgain;
    private final boolean forceDownload;
    private final Logger LOGGER = Logger.getLogger("PatchManagementLogger");
    private final Logger APD_LOGGER = Logger.getLogger("AutomaticPatchDeploymentLogger");
    private final PatchUtil patchUtil = PatchUtil.getInstance();
    private final PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
    private final MessageUtil messageUtil = new MessageUtil();
    private final PatchDownloadUtil patchDownloadUtil = PatchDownloadUtil.getInstance();
    private final EPMPatchUtil epmPatchUtil = EPMPatchUtil.getInstance();

    private long downloadStartedTime;
    /**
     * Starts true and is cleared by the catch in executeNow or by any listener
     * taskCompleted(false). Those listener calls can come from scheduler threads.
     * calculateDownloadStatusForCollection reads it to choose between success and the
     * continue-deployment check.
     */
    private boolean isAllPatchesDownloadSuccess;
    /**
     * The value executeNow returns. It starts true and is set false only when the collection
     * status is computed as a failure (status 15).
     */
    private boolean returnStatus;
    /**
     * Snapshot taken in the constructor, before this run downloads anything, of patches whose
     * download status is 223 or 246. A non-empty list schedules UpdateCollectionVersionTask at the
     * end of the run.
     */
    private ArrayList downloadFailedPatches;
    private ArrayList downloadFailedDepFiles;
    /**
     * Only patch ids in this list are treated as main patches when checkPatchDownloadStatus builds
     * the main-to-dependency map.
     */
    private ArrayList mainPatchesToDownload;
    /**
     * Per-patch outcome. Each requested patch is preset to false before downloading, then
     * overwritten by taskCompleted or, in direct-download mode, set to true. A concurrent map is
     * used because the listener writes to it from other threads.
     */
    private final ConcurrentMap<Long, Boolean> patchToDownloadStatus;

    /**
     * Ids are cast straight to Long and "forceDownload" to Boolean, so values of another type
     * cause a ClassCastException. "isSWTab", "isBinaryUpdated" and "downloadAgain" go through
     * getProperty, which returns its default when the value is absent or is not a String. The
     * failure snapshots below read the database, which is why this constructor can throw
     * DataAccessException.
     */
    public PatchDownloadTaskExecutor(Properties inputProps) throws DataAccessException {
        this.inputProps = inputProps;
        this.collectionId = (Long) this.inputProps.get("collectionID");
        this.patchesToDownload = (ArrayList) this.inputProps.getOrDefault("patches", new ArrayList<>());
        this.mainPatchesToDownload = (ArrayList) this.inputProps.getOrDefault("mainPatches", new ArrayList<>());
        this.taskId = (Long) this.inputProps.get("taskId");
        this.downloadHistoryId = (Long) this.inputProps.get("dloadhistoryId");
        this.downloadTaskId = (Long) this.inputProps.get("dloadtaskId");
        this.isFromSwDep = Boolean.parseBoolean(this.inputProps.getProperty("isSWTab", "false"));
        // Defaults to 0L when the key is absent. Properties cannot hold null, so this field is
        // never null.
        this.customerId = (Long) this.inputProps.getOrDefault("customer_id", 0L);
        this.userName = this.inputProps.getProperty("userName");
        this.isBinaryUpdated = Boolean.parseBoolean(inputProps.getProperty("isBinaryUpdated", "false"));
        this.downloadAgain = Boolean.parseBoolean(inputProps.getProperty("downloadAgain", "false"));
        this.forceDownload = (Boolean) inputProps.getOrDefault("forceDownload", false);
        this.isAllPatchesDownloadSuccess = true;
        this.returnStatus = true;
        this.patchToDownloadStatus = new ConcurrentHashMap<>();
        // These two lists are computed before any download starts, so they reflect failures left
        // by earlier runs, not failures of this run.
        this.downloadFailedPatches = this.patchConfigUtil.getDownloadPatchesByStatus(this.patchesToDownload, new Integer[]{223, 246}, String.valueOf(this.isBinaryUpdated));
        this.downloadFailedDepFiles = this.patchConfigUtil.getFailedFilesFromPathces(this.patchesToDownload);
    }

    /**
     * Returns returnStatus. Only a null taskId escapes as an exception. Any error during
     * pre-download or download is logged and marks the run unsuccessful, and post-download work
     * still runs from the finally block.
     */
    public boolean executeNow() {
        if (this.taskId == null) {
            throw new IllegalArgumentException("taskId is null");
        }
        // Stored in milliseconds. newlyDownloadedPatches compares download times against it, and
        // the product XML step divides it by 1000.
        this.downloadStartedTime = PatchUtil.getInstance().getTimeInMillieseconds();
        LOGGER.log(Level.INFO, "Patch Download started at {0} by user - {1}", new Object[]{String.valueOf(this.downloadStartedTime), this.userName});
        if (this.collectionId != null) {
            LOGGER.log(Level.INFO, "Patch download initiated for collection -- {0}", String.valueOf(this.collectionId));
        }
        try {
            this.performPreDownloadActivity();
            // In direct-download mode no file is fetched here, and every requested patch is simply
            // marked successful after the optional package-detail updates.
            if (!patchUtil.isDSDirectDownloadEnabled()) {
                this.downloadPatches();
            } else {
                /*
                 * only for package creation
                 */
                if (CustomerInfoUtil.isSAS() && this.isFromSwDep) {
                    Long userId = (Long) this.inputProps.get("userID");
                    for (int i = 0; i < this.patchesToDownload.size(); i++) {
                        Long patchId = (Long) this.patchesToDownload.get(i);
                        try{
                              SWTemplateCreationUtil.updateCreationStatus(patchId, 1, 1, "In progress");
                        }catch(Exception ee){
                            LOGGER.log(Level.WARNING,"Exception in updating creation status in PatchPkgCreationSummary for patchid :: "+patchId, ee);
                        }
                        SWPackageUtil.getInstance().addOrUpdateSWPacakgeDetails(patchId, userId, null, customerId);
                    }
                }
                // Set explicitly so this mode always counts as a full success for the collection
                // status.
                isAllPatchesDownloadSuccess = true;
                this.patchesToDownload.forEach((patchId) -> {
                    Boolean b = this.patchToDownloadStatus.put((Long) patchId, true);
                });
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, null, ex);
            // Clearing the flag sends the collection decision down the continue-deployment or
            // failure path instead of straight to success.
            this.isAllPatchesDownloadSuccess = false;
        } finally {
            // Wrapped in its own try so that an error in post-download work cannot replace
            // returnStatus with an exception.
            try {
                this.performPostDownloadActivity();
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, null, ex);
            }
        }
        LOGGER.log(Level.INFO, "Patch Download ended at {0}", String.valueOf(System.currentTimeMillis()));
        return this.returnStatus;
    }

    /**
     * Saves the start time, presets every patch to false, links the patch list to a download
     * history when one exists, and moves the collection to status 13. Post-download work later
     * replaces 13 with 14 or 15.
     */
    private void performPreDownloadActivity() throws Exception {
        // initial downloaded time to SyM Params
        SyMUtil.updateSyMParameter("PACTH_DOWNLOAD_STARTTIME", String.valueOf(downloadStartedTime));
        // to maintain the detailed status
        this.patchesToDownload.forEach((patchId) -> {
            // Presetting to false means a patch that never reports completion stays recorded as
            // not downloaded.
            Boolean b = this.patchToDownloadStatus.put((Long) patchId, false);
        });
        // removing old download history of the parent task
        Long historyId = this.patchConfigUtil.getHistoryIdFromChildTask(this.taskId);
        if (historyId != null || this.downloadHistoryId != null) {
            Properties execProp = new Properties();
            execProp.put("LAST_RESULT", "Download Initiated");
            execProp.put("LAST_RESULT_ID", 236);
            execProp.put("REMARKS", "dc.patch.apd.download_initiated_remarks");
            if (historyId != null) {
                Long parentTaskId = this.patchConfigUtil.getParentTaskID(this.taskId);
                this.patchConfigUtil.removeOldDownloadHistory(parentTaskId, historyId);
                // A cloned list is passed, so changes the history code makes to its argument do
                // not change patchesToDownload.
                this.patchConfigUtil.addTOPatchDownloadHistory(historyId, (ArrayList) this.patchesToDownload.clone());
                this.patchConfigUtil.addOrUpdateTaskExecutionDetails(parentTaskId, execProp);
            } else {
                this.patchConfigUtil.addTOPatchDownloadHistory(downloadHistoryId, (ArrayList) this.patchesToDownload.clone());
                this.patchConfigUtil.addOrUpdateTaskExecutionDetails(this.downloadTaskId, execProp);
            }
        }
        if (this.collectionId != null) {
            CollectionUtil.updateCollectionStatus(this.collectionId, 13);
        }
    }

    /**
     * Creates one future per patch. Each future is completed only through its listener's
     * taskCompleted, either at once inside initiateDownloadIfRequired or later by the scheduled
     * download task. An empty list returns at once, before any futures exist.
     */
    private void downloadPatches() {
        if ((this.patchesToDownload == null) || (this.patchesToDownload.isEmpty())) {
            LOGGER.log(Level.INFO, "patchesToDownload is null or empty");
            return;
        }
        int patchesToDownloadCount = this.patchesToDownload.size();
        LOGGER.log(Level.INFO, "Patches to download - count - {0}, patchIds - {1}", new Object[]{patchesToDownloadCount, Arrays.toString(patchesToDownload.toArray())});
        CompletableFuture<Boolean>[] completableFutures = new CompletableFuture[patchesToDownloadCount];
        for (int i = 0; i < patchesToDownloadCount; i++) {
            completableFutures[i] = this.initiateDownloadIfRequired((Long) this.patchesToDownload.get(i));
        }
        boolean isDirectDownloadEnabled = PatchUtil.getInstance().isDSDirectDownloadEnabled();
        // Linux dependency download runs after every per-patch task has been scheduled, and runs
        // on this thread before the wait below.
        if (EPMDataProvider.getInstance().isLinuxPlatFormPatches(patchesToDownload) && !isDirectDownloadEnabled) {
            this.initiateDownloadForLinuxDependencies();
        }
        try {
            // get() has no timeout, so this thread waits until every future has been completed. An
            // InterruptedException or ExecutionException is only logged, and post-download work
            // then goes ahead.
            CompletableFuture.allOf(completableFutures).get();
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Each section has its own try/catch, so a failure in one section does not skip the rest. The
     * message board listener for taskId is removed last, after all status updates.
     */
    private void performPostDownloadActivity() {
        // updating task remarks
        if (this.taskId != null) {
            try {
                this.updateTaskRemarks();
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, null, ex);
            }
        }
        // updating collection status
        if (this.collectionId != null) {
            try {
                // For example, if one patch failed but continue deployment is enabled and some
                // main patch plus all its dependencies downloaded in a common language, this
                // returns true. The collection then gets status 14 and returnStatus stays true.
                boolean downloadSuccess = this.calculateDownloadStatusForCollection(this.collectionId);
                if (downloadSuccess) {
                    LOGGER.log(Level.INFO, "updating CollectionStatus to DOWNLOAD_SUCCESS for collectionID :: {0}", String.valueOf(this.collectionId));
                    APD_LOGGER.log(Level.INFO, "updating CollectionStatus to DOWNLOAD_SUCCESS for collectionID :: {0}", String.valueOf(this.collectionId));
                    CollectionUtil.updateCollectionStatus(this.collectionId, 14);
                } else {
                    LOGGER.log(Level.INFO, "updating CollectionStatus to DOWNLOAD_FAILED for collectionID :: {0}", String.valueOf(this.collectionId));
                    APD_LOGGER.log(Level.INFO, "updating CollectionStatus to DOWNLOAD_FAILED for collectionID :: {0}", String.valueOf(this.collectionId));
                    this.returnStatus = false;
                    CollectionUtil.updateCollectionStatus(this.collectionId, 15);
                }
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Exception occurred when updating the collection status", ex);
            }
        }
        // Runs only when a history id came in the bag, and uses downloadTaskId from the same bag
        // to read the task type and to write execution details.
        if (this.downloadHistoryId != null) { // updating Patch History once the download has been finished
            try {
                // Syncs the history with the store tables first, so the failure counts read next
                // reflect the final outcome of this run.
                EPMPatchUtil.getInstance().updateDownloadHistoryWithStoreData(this.downloadHistoryId, this.patchesToDownload);
                JSONObject patchJson = this.patchConfigUtil.getDloadPatchCountJsonForHistory(this.downloadHistoryId);
                // getInt throws if the JSON lacks the "223" key. The catch below then skips the
                // rest of this history section, including the deploy collection update.
                int downloadFailedCount = patchJson.getInt(String.valueOf(223));
                int depFileDownloadFailedCount = this.patchConfigUtil.getDloadFailedFileCountForHistory(this.downloadHistoryId);
                DataObject taskDO = TaskUtil.getInstance().getTaskDetailsDO(this.downloadTaskId);
                Row taskRow = taskDO.getRow("TaskDetails");
                Integer opType = (Integer) taskRow.get("TYPE");

                // History is marked with 217 when either the patch count under key 223 or the
                // failed file count is non-zero. Only when both are zero is the 218 branch taken,
                // and the same test drives the deploy collection status.
                if (downloadFailedCount != 0 || depFileDownloadFailedCount != 0) {
                    this.patchConfigUtil.updateHistoryPatchStatus(this.downloadHistoryId, "Downloading Failed", 217);
                } else {
                    this.patchConfigUtil.updateHistoryPatchStatus(this.downloadHistoryId, "Patches Downloaded", 218);
                }

                Properties execProp = new Properties();
                // getcurrentExecuDetails fills the empty Properties passed in, and its return
                // value replaces execProp. The Boolean.TRUE argument is passed through unchanged.
                execProp = this.patchConfigUtil.getcurrentExecuDetails(this.downloadHistoryId, opType, execProp, Boolean.TRUE);
                LOGGER.log(Level.INFO, "updating TaskExecutionDetails table with execProp  :: " + execProp);
                this.patchConfigUtil.addOrUpdateTaskExecutionDetails(this.downloadTaskId, execProp);

                // The linked deploy collection gets status 15 when any patch or dependency file
                // failed, and status 1 otherwise. It uses the same test as the history status
                // above.
                Long deployCollId = this.patchConfigUtil.getDeployCollIdFromHistoryId(this.downloadHistoryId);
                if (deployCollId != null) {
                    if (downloadFailedCount != 0 || depFileDownloadFailedCount != 0) {
                        CollectionUtil.updateCollectionStatus(deployCollId, 15);
                    } else {
                        CollectionUtil.updateCollectionStatus(deployCollId, 1);
                    }
                }
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Exception occurred when updating the collection status", ex);
            }
        }
        /*
         * Collection TO Patch Association is generated after successful download of the patches.
         */
        try {
            // When its query fails, newlyDownloadedPatches returns the full requested list, so the
            // test-group lookup then covers every requested patch.
            ArrayList newlyDownloadedPatches = newlyDownloadedPatches();
            if(!newlyDownloadedPatches.isEmpty()){
            ArrayList collList = new PatchConfigUtil().getTestGroupCollnForPatches(newlyDownloadedPatches);
            if (collList != null && collList.size() > 0) {
                LOGGER.log(Level.INFO, "Generating collection to patch XMLs");
                PatchUtil.getInstance().generateCollToPatchXML(collList);
                LOGGER.log(Level.INFO, "Generated collection to patch XMLs");
            }
            }
            // Product XML generation is skipped in direct-download mode. Collection-to-patch XML
            // above is generated in both modes.
            if(PatchUtil.getInstance().isDSDirectDownloadEnabled()){
                LOGGER.log(Level.INFO, "Skip generation of patch products zip");
            }
            else {
                PatchHandler patchhandler = PatchHandler.getInstance();
                // The start time is converted to seconds here and again for generateProductXML.
                // Product XML, the asynchronous task with OPERATION_TYPE 1 and the global metadata
                // are produced only when a PMProductVersion row matches this comparison.
                Criteria criteria = new Criteria(Column.getColumn("PMProductVersion", "VERSION"), (Long) (this.downloadStartedTime / 1000L), 4);
                DataObject dataObject = DataAccess.get("PMProductVersion", criteria);
                if (!dataObject.isEmpty()) {
                    patchhandler.generateProductXML(this.downloadStartedTime / 1000L);
                    Properties props = new Properties();
                    props.setProperty("OPERATION_TYPE", String.valueOf(1));
                    PatchUtil.getInstance().executeAsAsynTask(props);
                    DCMetaDataUtil.getInstance().generateGlobalMetaData();
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception occurred when generating product XML", ex);
        }
        // initating update collection version task
        try {
            // Depends only on the snapshots taken in the constructor, so failures left from
            // earlier runs schedule the follow-up task even if this run downloaded everything.
            if (((this.downloadFailedPatches != null) && !this.downloadFailedPatches.isEmpty())
                    || ((this.downloadFailedDepFiles != null) && !this.downloadFailedDepFiles.isEmpty())) {
                HashMap taskInfoMap = new HashMap();
                taskInfoMap.put("schedulerTime", System.currentTimeMillis());
                String taskClassName = "com.adventnet.sym.server.patch.task.UpdateCollectionVersionTask";
                Properties customProps = new Properties();
                if (this.downloadFailedPatches != null) {
                    customProps.put("failedPatches", this.downloadFailedPatches);
                }
                customProps.put("isBinaryUpdated", String.valueOf(this.isBinaryUpdated));
                if (this.downloadFailedDepFiles != null) {
                    customProps.put("failedFiles", this.downloadFailedDepFiles);
                }
                // An empty string replaces a null collection id because Properties, being a
                // Hashtable, throws NullPointerException on null values.
                customProps.put("collectionID", this.collectionId == null ? "" : this.collectionId);
                ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(taskClassName, taskInfoMap, customProps);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception occurred when initiating UpdateCollectionVersionTask", ex);
        }
        // unregistering listener
        if (this.taskId != null) {
            // Matches the taskId under which sendDownloadStatusToClient posts messages.
            MessageBoard.getInstance().removeListener(this.taskId);
        }
    }

    /**
     * Checks whether any dependency file of the given patches failed to download.
     *
     * @return true, a dependency file download failed. (or) false, otherwise.
     */
    private boolean hasDloadFailedDepFile(ArrayList patchList) {
        // Joins FileStoreLocation to PatchToDepFiles on FILE_ID for the given patches and returns
        // true if any file has STATUS_ID 223. A query error is logged and counts as no failed
        // file.
        boolean hasDloadFailedFile = false;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("FileStoreLocation"));
            Criteria patchCrit = new Criteria(Column.getColumn("PatchToDepFiles", "PATCHID"), patchList.toArray(), QueryConstants.IN);
            Join fileJoin = new Join("FileStoreLocation", "PatchToDepFiles", new String[]{"FILE_ID"}, new String[]{"FILE_ID"}, Join.INNER_JOIN);
            selectQuery.addJoin(fileJoin);
            selectQuery.setCriteria(patchCrit);
            selectQuery.addSelectColumn(Column.getColumn("FileStoreLocation", "STATUS_ID"));
            selectQuery.addSelectColumn(Column.getColumn("FileStoreLocation", "FILE_ID"));
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            List<Integer> status = new ArrayList<>();
            if (!dataObject.isEmpty()) {
                Iterator itr = dataObject.getRows("FileStoreLocation");
                while (itr.hasNext()) {
                    Row row = (Row) itr.next();
                    status.add((Integer) row.get("STATUS_ID"));
                }
            }
            if (status.contains(223)) {
                LOGGER.log(Level.INFO, "Dependancy File download failed. Unable to proceed with Deployment");
                hasDloadFailedFile = true;
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while checking dependency file download status ", ex);
        }
        return hasDloadFailedFile;
    }

    /**
     * Method to fetch  all the main and dependancy patches that have been downloaded.
     * Stored as a HashMap of patchid,dependancypatchid
     *
     * @return true, if no downloaded main - dependency pair is available.
     */
    private boolean checkPatchDownloadStatus() {
        // Starts as true, so a query exception or a null dataset reports every pairing as failed.
        boolean isAllPatchDependancyDloadFailed = true;
        HashMap<Object, ArrayList> dloadPatchlang = new HashMap<>();
        HashMap<Object, ArrayList> mainDepRel = new HashMap<>();
        Connection conn = null;
        DataSet dataset = null;
        try {
            Criteria searchCrit = null;
            conn = RelationalAPI.getInstance().getConnection();
            // Selects PatchStoreLocation rows with STATUS_ID 221 for the requested patches. The
            // LEFT JOIN keeps patches that have no dependencies, and those rows carry a null
            // dependency id.
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PatchStoreLocation"));
            Criteria mainpatchcrit = new Criteria(Column.getColumn("PatchStoreLocation", "PATCHID"), this.patchesToDownload.toArray(), QueryConstants.IN);
            Criteria dloadSuccessCrit = new Criteria(Column.getColumn("PatchStoreLocation", "STATUS_ID"), Integer.valueOf(221), QueryConstants.EQUAL);
            Join depJoin = new Join("PatchStoreLocation", "PatchDependencies", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.LEFT_JOIN);
            selectQuery.addJoin(depJoin);
            searchCrit = mainpatchcrit.and(dloadSuccessCrit);
            selectQuery.setCriteria(searchCrit);
            selectQuery.addSelectColumn(Column.getColumn("PatchStoreLocation", "PATCHID"));
            selectQuery.addSelectColumn(Column.getColumn("PatchStoreLocation", "LANGUAGEID"));
            selectQuery.addSelectColumn(Column.getColumn("PatchDependencies", "DEPENDENCYPATCHID"));
            String query = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            dataset = RelationalAPI.getInstance().executeQuery(selectQuery, conn);
            LOGGER.log(Level.INFO, "Downloaded Patches Query:" + query);
            if (dataset != null) {
                while (dataset.next()) {
                    Long patchId = (Long) dataset.getValue("patchid");
                    Long depPatchId = (Long) dataset.getValue("dependencypatchid");
                    int langId = (Integer) dataset.getValue("languageid");
                    // Builds patch id to distinct language ids. For example, rows (P1, 1, D1),
                    // (P1, 1, D2) and (D1, 1, null) give {P1:[1], D1:[1]}, and if P1 is a main
                    // patch the map below gets {P1:[D1, D2]}.
                    if (dloadPatchlang.containsKey(patchId)) {
                        ArrayList langs = dloadPatchlang.get(patchId);
                        if (!langs.contains(langId)) {
                            langs.add(langId);
                        }
                    } else {
                        ArrayList langs = new ArrayList();
                        langs.add(langId);
                        dloadPatchlang.put(patchId, langs);
                    }
                    // Dependency lists are built only for ids in mainPatchesToDownload. A main
                    // patch with no dependencies gets an empty list, so it still appears as a key.
                    if ((depPatchId != null) && mainPatchesToDownload.contains(patchId)) {
                        if (mainDepRel.containsKey(patchId)) {
                            ArrayList deppatches = mainDepRel.get(patchId);
                            if (!deppatches.contains(depPatchId)) {
                                deppatches.add(depPatchId);
                            }
                        } else {
                            ArrayList deppatches = new ArrayList();
                            deppatches.add(depPatchId);
                            mainDepRel.put(patchId, deppatches);
                        }
                    } else if ((depPatchId == null) && mainPatchesToDownload.contains(patchId)) {
                        mainDepRel.put(patchId, new ArrayList());
                    }
                }
                // The result is inverted, because this method reports "all failed" while the
                // helper reports "a pair exists".
                if (!isOneMainDepPairAvailable(mainDepRel, dloadPatchlang)) {
                    isAllPatchDependancyDloadFailed = true;
                } else {
                    isAllPatchDependancyDloadFailed = false;
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while checking main - dep patch combination status : ", e);
        } finally {
            try {
                if (dataset != null) {
                    dataset.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Exception while closing connections : ", ex);
            }
        }
        return isAllPatchDependancyDloadFailed;
    }

    /**
     * Method to fetch  main and dependency  pair which has downloaded
     *
     * @param mainDepRel,dloadPatchlang
     */
    private boolean isOneMainDepPairAvailable(HashMap<Object, ArrayList> mainDepRel, HashMap<Object, ArrayList> dloadPatchlang) {
        boolean isPairAvailable = false;
        /* For each main patch fetch the dependency list.For each dependancy patch check which of them
           have downloaded.If a pair of dependancy and mainpatch downloaded for a locale,set as true.
           */
        ArrayList dloadSuccessMainPatches = new ArrayList(mainDepRel.keySet());
        for (Object patch : dloadSuccessMainPatches) {
            ArrayList depPatches = mainDepRel.get(patch);
            ArrayList allPatchList = new ArrayList();
            allPatchList.add(patch);
            allPatchList.addAll(mainDepRel.get(patch));
            // Shortcut for a main patch with no dependencies. If its dependency files failed, it
            // falls through, the dependency loop is skipped, and the same file check below sends
            // it to continue.
            if (dloadPatchlang.containsKey(patch) && depPatches.isEmpty() && !hasDloadFailedDepFile(allPatchList)) {
                isPairAvailable = true;
                LOGGER.log(Level.INFO, "The patchId: {0} for the Language: {1} downloaded.Continue Deployment proceeded", new Object[]{patch.toString(), dloadPatchlang.get(patch).toString()});
                break;
            }
            // Language 0 on the main patch stands for every language in the network, so the full
            // network list is used as the starting set.
            ArrayList sameLangExist = new ArrayList(dloadPatchlang.get(patch));
            if (sameLangExist.contains(0)) {
                sameLangExist = PatchUtil.getInstance().getLanguagesInNetwork();
            }
            Boolean isDepDloadFailed = false;
            // For example, main P1 with [1,2], D1 with [2] and D2 with [0] leaves [2], so a pair
            // exists. If D1 had no downloaded row at all, the dependency counts as failed and P1
            // is skipped.
            for (Object depPatchId : depPatches) {
                if (!dloadPatchlang.containsKey(depPatchId)) {
                    LOGGER.log(Level.INFO, "Dependancy Patch: {0} failed to download for the PatchId: {1}", new Object[]{depPatchId.toString(), patch.toString()});
                    isDepDloadFailed = true;
                    break;
                } else if (!dloadPatchlang.get(depPatchId).contains(0)) { //langId 0 is common to all locales
                    sameLangExist.retainAll(dloadPatchlang.get(depPatchId));
                }
            }
            if (!sameLangExist.isEmpty() && !isDepDloadFailed) {

                if (hasDloadFailedDepFile(allPatchList)) {
                    continue;
                }

                isPairAvailable = true;
                LOGGER.log(Level.INFO, "Proceeding with Continue Deployment for the patchId: {0} for the languages:{1}", new Object[]{patch.toString(), sameLangExist});
                break;
            }
        }
        if (!isPairAvailable) {
            LOGGER.log(Level.INFO, "No pair available.Continue deployment cannot be performed for the Configuration");
        }
        return isPairAvailable;
    }

    /**
     * Success when every patch downloaded. When some failed, it succeeds only if continue
     * deployment is enabled for the collection and checkPatchDownloadStatus finds at least one
     * complete main-and-dependency pair. Otherwise it fails.
     */
    private boolean calculateDownloadStatusForCollection(Long collectionId) {
        boolean downloadSuccess;
        if (!this.isAllPatchesDownloadSuccess) { // all patches download is not success
            boolean isContinueDeploymentEnabled = this.patchConfigUtil.isContDeploymentEnabled(collectionId);
            if (isContinueDeploymentEnabled) {
                boolean isAllPatchesDownloadFailed = true;
                isAllPatchesDownloadFailed = checkPatchDownloadStatus();
                if (isAllPatchesDownloadFailed) {
                    LOGGER.log(Level.INFO, "All patches download failed !!");
                    downloadSuccess = false;
                } else {
                    LOGGER.log(Level.INFO, "continue deployment is enabled and only some patches failed to download. so proceeding further.");
                    downloadSuccess = true;
                }
            } else {
                LOGGER.log(Level.INFO, "continue deployment is not enabled and some patches failed to download !!");
                downloadSuccess = false;
            }
        } else { // all patches download is success
            LOGGER.log(Level.INFO, "all patches downloaded successfully !!");
            downloadSuccess = true;
        }
        return downloadSuccess;
    }

    /**
     * Builds the remark text from generateTaskRemarks with arguments 3 and true, wraps it in the
     * "dc.patch.util.downloadremarks1" message and writes it to TaskDetails.
     */
    private void updateTaskRemarks() throws Exception {
        if (this.taskId != null) {
            String remarks = this.patchUtil.generateTaskRemarks(this.taskId, 3, true);
            Properties remarkProps = new Properties();
            remarkProps.put("REMARKS", I18N.getMsg("dc.patch.util.downloadremarks1", new Object[]{remarks}));
            TaskUtil.getInstance().updateTaskDetails(this.taskId, remarkProps);
        }
    }

    /**
     * Calls downloadDependenciesForLinux on the full patch list first, then runs
     * DependencyDownloadTask. Here forceDownload goes in as a Boolean, while the per-patch task
     * receives it as a String.
     */
    private void initiateDownloadForLinuxDependencies() {
        // update resources for linux
        this.patchUtil.downloadDependenciesForLinux(this.patchesToDownload);
        HashMap taskInfoMap = new HashMap();
        taskInfoMap.put("taskName", "DependencyDownloadTask");
        taskInfoMap.put("schedulerTime", System.currentTimeMillis());
        LOGGER.log(Level.INFO, "Initiated dependencies download for linux patches");
        Properties taskProps = new Properties();
        if (collectionId != null) {
            taskProps.put("collectionID", this.collectionId);
        }
        taskProps.put("forceDownload", this.forceDownload);
        // Runs synchronously on the caller's thread. Only collectionID and forceDownload are
        // passed on.
        new DependencyDownloadTask().executeTask(taskProps);
    }

    /**
     * Returns a future that only taskCompleted completes. It completes at once with true when
     * nothing needs downloading, and with false when every language lacks checksum validation or
     * any step throws. Otherwise the scheduled ExternalPatchDownloadTask completes it through the
     * listener passed in its properties.
     */
    private CompletableFuture<Boolean> initiateDownloadIfRequired(Long patchId) {
        String patchDescription = this.patchUtil.getPatchDescription(patchId);
        // "waiting" goes out before any checks, so the client sees every requested patch even when
        // no download is scheduled.
        this.sendDownloadStatusToClient("download", patchId, null, patchDescription, "waiting", null);
        CompletableFuture<Boolean> completableFuture = new CompletableFuture<>();
        // taskCompleted writes the shared flag and status map before completing the future, so the
        // thread waiting in downloadPatches sees both once it resumes. The per-language callbacks
        // only post "detailed" messages.
        PatchDownloadTaskListener taskListener = new PatchDownloadTaskListener() {
            @Override
            public void taskStarted() {
                LOGGER.log(Level.INFO, "download task started for patch -- {0}", String.valueOf(patchId));
                sendDownloadStatusToClient("download", patchId, null, patchDescription, "started", null);
            }

            @Override
            public void taskCompleted(boolean isDownloadSuccess) {
                LOGGER.log(Level.INFO, "download task completed for patch -- {0}, status: {1}", new Object[]{String.valueOf(patchId), isDownloadSuccess ? "success" : "failed"});
                if (!isDownloadSuccess) {
                    isAllPatchesDownloadSuccess = false;
                }
                patchToDownloadStatus.put(patchId, isDownloadSuccess);
                sendDownloadStatusToClient("download", patchId, null, patchDescription, "ended", null);
                completableFuture.complete(isDownloadSuccess);
            }

            @Override
            public void downloadStarted(Long patchId, Integer languageId) {
                LOGGER.log(Level.INFO, "Download started for patch -- {0}, languageId: {1}", new Object[]{String.valueOf(patchId), String.valueOf(languageId)});
                String remarks = "";
                try {
                    remarks = I18N.getMsg("dc.common.status.in_progress", new Object[0]);
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, null, ex);
                }
                // Status 108 is an Integer other than 221 and 222, so when a language is known the
                // started message also carries the upload how-to link.
                sendDownloadStatusToClient("detailed", patchId, languageId, null, 108, remarks);
            }

            @Override
            public void downloadCompleted(Long patchId, Integer languageId, Integer downloadStatus, String remarks) {
                LOGGER.log(Level.INFO, "Download completed for patch -- {0}, languageId: {1}, status: {2}, remarks: {3}", new Object[]{String.valueOf(patchId), String.valueOf(languageId), String.valueOf(downloadStatus), remarks});
                sendDownloadStatusToClient("detailed", patchId, languageId, null, downloadStatus, remarks);
            }
        };
        try {
            Map<String, Object> downloadRequiredPatchFiles = this.getDownloadRequiredPatchAndFiles(patchId, taskListener);
            List<Integer> dowloadReqPatchLanguages = (List<Integer>) downloadRequiredPatchFiles.get("patchLanguages");
            // A missing list counts as empty, so the "nothing to download" test below still works.
            if (dowloadReqPatchLanguages == null) {
                dowloadReqPatchLanguages = new ArrayList<>();
            }
            List<Long> downloadReqDependencyFiles = (List<Long>) downloadRequiredPatchFiles.get("dependencyFiles");
            if (downloadReqDependencyFiles == null) {
                downloadReqDependencyFiles = new ArrayList<>();
            }
            //Uploaded patches bound to dependency files still go through the download task
            if (dowloadReqPatchLanguages.isEmpty() && downloadReqDependencyFiles.isEmpty() && !isUploadPatchWithDepFile(patchId)) {
                LOGGER.log(Level.INFO, "Patch ID - {0} download not required !!", String.valueOf(patchId));
                //Removed the entry from patchCacheUtil when the patch have not been downloaded again.
                PatchCacheUtil.getInstance().removePatchDownloadInprogress(patchId);
                // removing the entries in patch download request and patch language status associated with patchId
                patchUtil.deletePatchDownloadRequestdata(Collections.singletonList(patchId));
                taskListener.taskCompleted(true);
                return completableFuture;
            }
            // languages without checksum validation are marked as download failed
            boolean hasPatchActions = this.epmPatchUtil.hasEntryInPMPatchActions(patchId);
            // Only patches with no PMPatchActions entry that are supported superseded patches are
            // checked. If the checksum query fails, its helper returns every requested language,
            // so all of them are marked failed here.
            if (!hasPatchActions && PatchDBHandler.isSupportedSupersededPatch(patchId)) {
                List<Integer> checksumNotEnabledLanguages = this.getChecksumNotEnabledLanguages(patchId, dowloadReqPatchLanguages);
                if (checksumNotEnabledLanguages != null && !checksumNotEnabledLanguages.isEmpty()) {
                    // One Properties object is reused for every failed language, and fileName and
                    // storeFilePath are overwritten on each pass.
                    Properties props = new Properties();
                    props.put("remarks", "dc.patch.download.deploy_latest_patch_Server");
                    props.put("hasPatchActions", hasPatchActions);
                    props.put("isFromSwDep", this.isFromSwDep);
                    if (this.taskId != null) {
                        props.put("taskId", this.taskId);
                    }
                    props.put("listener", taskListener);
                    if (this.customerId != null) {
                        props.put("customerId", this.customerId);
                    }
                    if (this.downloadHistoryId != null) {
                        props.put("downloadHistoryId", this.downloadHistoryId);
                    }
                    props.put("errorCode", 0);
                    props.put("fileSize", 0L);
                    if (this.userName != null) {
                        props.put("userName", this.userName);
                    }
                    for (Integer languageId : checksumNotEnabledLanguages) {
                        // File names take the form "<patchId>-<download name>" and are stored
                        // under the "storedir" parameter. The same name goes into the
                        // PatchDownloadLogger line.
                        String fileName = patchId + "-" + epmPatchUtil.getDownloadPatchName(patchId, languageId);
                        props.put("fileName", fileName);
                        props.put("storeFilePath", SyMUtil.getSyMParameter("storedir") + File.separator + fileName);
                        String downloadPath = epmPatchUtil.getDownloadFileUrl(patchId, languageId, true);
                        Logger.getLogger("PatchDownloadLogger").log(Level.INFO, new StringBuilder().append("Patch \t").append(fileName).append("\t")
                                .append(downloadPath).append("\t").append(0L).append("\tDLOAD_FAILED").toString());
                        this.patchDownloadUtil.handlePatchDownloadFailed(patchId, languageId, props);
                    }
                    // For example, requested [1,2,3] with checksum-less [2] leaves [1,3] to
                    // download. With all three checksum-less, the future completes false, and any
                    // required dependency files are not scheduled either.
                    dowloadReqPatchLanguages.removeAll(checksumNotEnabledLanguages);
                    if (dowloadReqPatchLanguages.isEmpty()) {
                        taskListener.taskCompleted(false);
                        return completableFuture;
                    }
                }
            }
            // Schedules ExternalPatchDownloadTask on a pool chosen per patch. The listener travels
            // inside userProps, and that is how the task reports back.
            HashMap taskInfoMap = new HashMap();
            taskInfoMap.put("taskName", "ExternalPatchDownload");
            taskInfoMap.put("schedulerTime", System.currentTimeMillis());
            String poolName = this.getDownloadThreadPoolName(patchId);
            Properties userProps = new Properties();
            userProps.put("patchId", patchId);
            userProps.put("patchLanguages", dowloadReqPatchLanguages);
            userProps.put("dependencyFiles", downloadReqDependencyFiles);
            // taskId and customerId are never null here, which matters because Properties rejects
            // null values. executeNow refuses a null taskId, and customerId defaults to 0L.
            userProps.put("taskId", this.taskId);
            userProps.put("downloadAgain", String.valueOf(this.downloadAgain));
            userProps.put("forceDownload", String.valueOf(this.forceDownload));
            userProps.put("listener", taskListener);
            userProps.put("isSWTab", String.valueOf(this.isFromSwDep));
            userProps.put("customer_id", this.customerId);
            if (this.userName != null) {
                userProps.put("userName", this.userName);
            }
            if (this.isFromSwDep) {
            	SWTemplateCreationUtil.updateCreationStatus(patchId, 1, 1, "In progress");
            }
            ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.patch.task.ExternalPatchDownloadTask", taskInfoMap, userProps, poolName);
            LOGGER.log(Level.INFO, "Download initiated for Patch ID {0}, {1}", new Object[]{String.valueOf(patchId), downloadRequiredPatchFiles});
        } catch (Exception ex) {
            try {
                if (this.isFromSwDep) {
                    SWTemplateCreationUtil.updateCreationStatus(patchId, 2, 2, "Failed");
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while updating the package creation and download status to failed.", e);
            }
            LOGGER.log(Level.SEVERE, null, ex);
            taskListener.taskCompleted(false);
        }
        return completableFuture;
    }
    
    /**
     * True only when the patch is reached from an UploadPatchList row through PMPatchLocation and
     * also has at least one PatchToDepFiles row. A DataAccessException is logged and gives false.
     */
    private boolean isUploadPatchWithDepFile(long patchID){
        LOGGER.info(() -> "isUploadPatchWithDepFile(" + patchID + ") called.");
        try {

            DataObject uploadReqPatch = EcSelectQuery.from("UploadPatchList")
                    .innerJoin("PMPatchLocation").on("PMLOCATIONID").equals("UploadPatchList", "PMLOCATIONID")
                    .select(Column.getColumn("UploadPatchList", "PMLOCATIONID"))
                    .select(Column.getColumn("PMPatchLocation", "PMLOCATIONID"))
                    .select(Column.getColumn("PMPatchLocation", "PATCHID"))
                    .where(new Criteria(Column.getColumn("PMPatchLocation", "PATCHID"), Long.valueOf(patchID), QueryConstants.EQUAL))
                    .build()
                    .getThroughDataAccess();

            if (uploadReqPatch.isEmpty()) {
                return false;
            }

            Criteria patchIDMatches = new Criteria(Column.getColumn("PatchToDepFiles", "PATCHID"), Long.valueOf(patchID), QueryConstants.EQUAL);

            DataObject dependencyFiles = EcSelectQuery.from("PatchToDepFiles")
                    .select(Column.getColumn("PatchToDepFiles", "FILE_ID"))
                    .select(Column.getColumn("PatchToDepFiles", "PATCHID"))
                    .select(Column.getColumn("PatchToDepFiles", "LANGUAGEID"))
                    .where(patchIDMatches)
                    .build()
                    .getThroughDataAccess();

            if (!dependencyFiles.isEmpty()) {
                return true;
            }
        } catch (DataAccessException e) {
            LOGGER.severe("Exception occurred in the UploadPatchWithDepFile query "+e);
        }
        return false;
    }

    /**
     * Returns the requested languages whose PMPatchLocationExtn row has ISVALREQUIRED other than 1
     * or a CHECKSUM of "" or "--". The inner join leaves out languages with no extension row. On
     * error the whole input list is returned.
     */
    private List<Integer> getChecksumNotEnabledLanguages(Long patchId, List<Integer> patchLanguages) {
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PMPatchLocationExtn"));
            selectQuery.addJoin(new Join("PMPatchLocationExtn", "PMPatchLocation", new String[]{"PMLOCATIONID"}, new String[]{"PMLOCATIONID"}, Join.INNER_JOIN));
            selectQuery.addSelectColumn(Column.getColumn("PMPatchLocation", "PMLOCATIONID"));
            selectQuery.addSelectColumn(Column.getColumn("PMPatchLocation", "LANGUAGEID"));
            Criteria criteria = new Criteria(Column.getColumn("PMPatchLocation", "LANGUAGEID"), patchLanguages.toArray(), QueryConstants.IN);
            criteria = criteria.and(Column.getColumn("PMPatchLocation", "PATCHID"), patchId, QueryConstants.EQUAL);
            Criteria checksumNotEnabledCriteria = new Criteria(Column.getColumn("PMPatchLocationExtn", "ISVALREQUIRED"), Integer.valueOf(1), QueryConstants.NOT_EQUAL);
            checksumNotEnabledCriteria = checksumNotEnabledCriteria.or(Column.getColumn("PMPatchLocationExtn", "CHECKSUM"), "", QueryConstants.EQUAL);
            checksumNotEnabledCriteria = checksumNotEnabledCriteria.or(Column.getColumn("PMPatchLocationExtn", "CHECKSUM"), "--", QueryConstants.EQUAL);
            criteria = criteria.and(checksumNotEnabledCriteria);
            selectQuery.setCriteria(criteria);
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            List<Integer> checksumNotEnabledLanguages = new ArrayList<>();
            if (!dataObject.isEmpty()) {
                Iterator itr = dataObject.getRows("PMPatchLocation");
                while (itr.hasNext()) {
                    Row row = (Row) itr.next();
                    checksumNotEnabledLanguages.add((Integer) row.get("LANGUAGEID"));
                }
            }
            return checksumNotEnabledLanguages;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, null, ex);
            return patchLanguages;
        }
    }

    /**
     * The first matching rule wins. Any "isUpload" value goes to the upload pool, then come Red
     * Hat, Windows 10 feature packs, PMPatchActions entries, and platform type other than 1. The
     * remaining patches are split by size.
     */
    private String getDownloadThreadPoolName(Long patchId) {
        Integer isUpload = (Integer) this.inputProps.get("isUpload");
        int platForm = EPMDataProvider.getInstance().getPlatformType(patchId);
        if (isUpload != null) {
            return "uploadPool";
        } else if (RedhatSettingsUtil.getInstance().isRedHatPatchSelected(patchId)) {
            return "redhatDownloadPool";
        } else if (this.patchUtil.isWindows10FeaturePackUpdate(patchId)) {
            return "largedwnPool";
        } else if (EPMPatchUtil.getInstance().hasEntryInPMPatchActions(patchId)) {
            return "officePatchDownloadPool";
        } else if (platForm != 1) {
            return "macDownloadPool";
        } else {
            long lSize = this.patchUtil.getPatchSize(patchId);
            double patchSize = lSize;
            // Dividing by 1073741824 (2^30) gives GiB. A 1610612736-byte patch gives 1.5 and goes
            // to "largedwnPool". Exactly 1073741824 bytes gives 1.0 and stays in "downloadPool".
            patchSize /= 1073741824L; // Converting bytes to GB
            // separting large patches
            if (patchSize > 1.0) {
                return "largedwnPool";
            }
            return "downloadPool";
        }
    }

    /**
     * Sends {statusType, data:{patchID, status, description, language, howToUrl, remarks}} under
     * "downloadStatus" for taskId, and each optional field is added only when available. Every
     * exception is caught, so listener callbacks never throw from here.
     */
    private void sendDownloadStatusToClient(String statusType, Long patchId, Integer languageId, String patchDescription, Object status, String remarks) {
        try {
            org.json.simple.JSONObject message = new org.json.simple.JSONObject();
            org.json.simple.JSONObject messageData = new org.json.simple.JSONObject();
            message.put("statusType", statusType);
            messageData.put("patchID", patchId);
            messageData.put("status", status);
            if (patchDescription != null) {
                messageData.put("description", patchDescription);
            }
            if (languageId != null) {
                // A failed language lookup is logged and the message is still sent without the
                // language name.
                try {
                    String language = (String) DBUtil.getValueFromDB("OSLanguage", "LANGUAGEID", languageId, "DESCRIPTION");
                    messageData.put("language", language);
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, null, ex);
                }
                // String statuses such as "waiting" never get a how-to link. Integer statuses
                // other than 221 and 222 get one when a language is given and the URL is
                // non-empty.
                if (status instanceof Integer) {
                    Integer statusId = (Integer) status;
                    // statuses other than 222 and 221 get the upload how-to link
                    if ((statusId != 222) && (statusId != 221)) {
                        String howToUrl = PatchUploadUtil.getPatchUploadHowToUrl(patchId, languageId);
                        if ((howToUrl != null) && !howToUrl.isEmpty()) {
                            messageData.put("howToUrl", howToUrl);
                        }
                    }
                }
            }
            if (remarks != null) {
                messageData.put("remarks", remarks);
            }
            message.put("data", messageData);
            this.messageUtil.sendToMessageBoard(this.taskId, "downloadStatus", message);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception occurred in sendDownloadStatusToClient", ex);
        }
    }

    /**
     * Works out what must still be fetched for one patch. It returns "patchLanguages"
     * (deduplicated Integer ids that checkIfPatchDownloadRequired accepts) and "dependencyFiles"
     * (deduplicated file ids that checkIfDownloadRequiredForDepFile accepts).
     */
    private Map<String, Object> getDownloadRequiredPatchAndFiles(Long patchId, PatchDownloadTaskListener taskListener) throws Exception {
        ArrayList applicableLanguages = getApplicableLanguages(patchId);
        boolean hasCommonLanguageDownloadUrl = this.hasCommonLanguageDownloadUrl(patchId);
        ArrayList patchLanguages;
        // A language-0 location means one download covers every language, so only language 0 is
        // checked. For example, network languages [1,2] with a common URL give [0], and without
        // one give [1,2] after getApplicableLanguages filtering.
        if (hasCommonLanguageDownloadUrl) {
            patchLanguages = new ArrayList();
            patchLanguages.add(0);
        } else {
            patchLanguages = (ArrayList) applicableLanguages.clone();
        }
        ArrayList depFileLanguages = getDepFileLanguages(patchId);
        if (!depFileLanguages.isEmpty()) {
            // Dependency files tagged with language 0 collapse the list to [0]. Otherwise only
            // dependency file languages that are also applicable are kept.
            if (depFileLanguages.contains(0)) {
                depFileLanguages = new ArrayList();
                depFileLanguages.add(0);
            } else {
                depFileLanguages.retainAll(applicableLanguages);
            }
        }
        try {
            // Stale failed store rows are removed before the per-language checks. A failure here
            // is logged and the checks still run.
            this.deleteNotRequiredEntries(patchId, patchLanguages, hasCommonLanguageDownloadUrl);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }
        Map<String, Object> result = new HashMap<>();
        List<Integer> downloadRequiredLanguages = new ArrayList<>();
        for (Object languageId : patchLanguages) {
            Integer language = (Integer) languageId;
            // The contains check skips a language already accepted, so
            // checkIfPatchDownloadRequired runs at most once per language.
            if (!downloadRequiredLanguages.contains(language)
                    && this.patchDownloadUtil.checkIfPatchDownloadRequired(patchId, language, taskListener, this.inputProps)) {
                downloadRequiredLanguages.add(language);
            }
        }
        result.put("patchLanguages", downloadRequiredLanguages);

        List<Long> depFiles = this.getDependencyFiles(patchId, depFileLanguages);
        List<Long> downloadRequiredDepFiles = new ArrayList<>();
        for (Long fileId : depFiles) {
            if (!downloadRequiredDepFiles.contains(fileId)
                    && this.patchDownloadUtil.checkIfDownloadRequiredForDepFile(fileId)) {
                downloadRequiredDepFiles.add(fileId);
            }
        }
        result.put("dependencyFiles", downloadRequiredDepFiles);
        return result;
    }

    /**
     * The inner join with DeploymentFileDetails keeps only files that have a details row. The same
     * FILE_ID can come back for several languages, and the caller removes such duplicates.
     */
    private List<Long> getDependencyFiles(Long patchId, ArrayList depFileLanguages) throws Exception {
        List<Long> dependencyFiles = new ArrayList<>();
        SelectQuery sQuery = new SelectQueryImpl(Table.getTable("PatchToDepFiles"));
        Criteria patchCriteria = new Criteria(Column.getColumn("PatchToDepFiles", "PATCHID"), patchId, QueryConstants.EQUAL);
        patchCriteria = patchCriteria.and(Column.getColumn("PatchToDepFiles", "LANGUAGEID"), depFileLanguages.toArray(), QueryConstants.IN);
        sQuery.addSelectColumn(new Column("PatchToDepFiles", "*"));
        sQuery.setCriteria(patchCriteria);
        Join join = new Join("PatchToDepFiles", "DeploymentFileDetails", new String[]{"FILE_ID"}, new String[]{"FILE_ID"}, Join.INNER_JOIN);
        sQuery.addJoin(join);
        DataObject dataObject = SyMUtil.getPersistence().get(sQuery);
        if (dataObject != null && !dataObject.isEmpty()) {
            Iterator iterator = dataObject.getRows("PatchToDepFiles");
            while (iterator.hasNext()) {
                Row fileRow = (Row) iterator.next();
                Long fileId = (Long) fileRow.get("FILE_ID");
                dependencyFiles.add(fileId);
            }
        }
        return dependencyFiles;
    }

    /**
     * Deletes this patch's PatchStoreLocation rows with STATUS_ID 223 whose language is not in the
     * list. With the list [0], for example, failed rows for languages 1 and 2 are removed.
     * removeDuplicatesFromPatchStore then runs with the same list and the common-URL flag.
     */
    private void deleteNotRequiredEntries(Long patchId, ArrayList patchLanguages, Boolean isCommonPatchDownload) throws Exception {
        DeleteQuery dQuery = (DeleteQuery) new DeleteQueryImpl("PatchStoreLocation");
        Criteria statusCriteria = new Criteria(Column.getColumn("PatchStoreLocation", "STATUS_ID"), Integer.valueOf(223), QueryConstants.EQUAL);
        Criteria patchCriteria = new Criteria(Column.getColumn("PatchStoreLocation", "PATCHID"), patchId, QueryConstants.EQUAL);
        Criteria langCriteria = new Criteria(Column.getColumn("PatchStoreLocation", "LANGUAGEID"), patchLanguages.toArray(), QueryConstants.NOT_IN);
        Criteria delcriteria = statusCriteria.and(patchCriteria).and(langCriteria);
        dQuery.setCriteria(delcriteria);
        DataAccess.delete(dQuery);
        PatchUtil.getInstance().removeDuplicatesFromPatchStore(patchId, patchLanguages, isCommonPatchDownload);
    }

    private ArrayList getDepFileLanguages(Long patchId) throws Exception {
        ArrayList fileLanguages = new ArrayList();
        SelectQuery sQuery = new SelectQueryImpl(Table.getTable("PatchToDepFiles"));
        Criteria patchCriteria = new Criteria(Column.getColumn("PatchToDepFiles", "PATCHID"), patchId, QueryConstants.EQUAL);
        sQuery.addSelectColumn(new Column("PatchToDepFiles", "*"));
        sQuery.setCriteria(patchCriteria);
        DataObject dataObject = SyMUtil.getPersistence().get(sQuery);
        if (dataObject != null && !dataObject.isEmpty()) {
            Iterator iterator = dataObject.getRows("PatchToDepFiles");
            while (iterator.hasNext()) {
                Row fileRow = (Row) iterator.next();
                Long languageID = (Long) fileRow.get("LANGUAGEID");
                // LANGUAGEID is read as Long here and narrowed to int, so contains(0) and
                // retainAll match the Integer ids used elsewhere. A Long 0 would not equal an
                // Integer 0. The list can hold duplicates.
                fileLanguages.add((int)(long) languageID);
            }
        }
        return fileLanguages;
    }

    /**
     * With one network language, that list is returned unchanged. With several, the patch plus the
     * patches found through its dependencies is used. Languages missing on computers replace the
     * network list when there are any, and then only languages with a download link are kept.
     */
    private ArrayList getApplicableLanguages(Long patchId) {
        ArrayList languages = PatchUtil.getInstance().getLanguagesInNetwork();
        if (languages.size() > 1) {
            ArrayList tempPatchList = new ArrayList();
            tempPatchList.add(patchId);
            try {
                tempPatchList.addAll(this.patchConfigUtil.getPatchesFromDependenciesPatches(tempPatchList));
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, null, ex);
            }
            // For example, network [1,2,3] with missing [2] and links for [1,2] gives [2]. With no
            // missing languages the result is [1,2,3] intersected with the linked languages.
            ArrayList missingLanguages = PatchUtil.getInstance().getMissingComputerLangsForPatch(tempPatchList);
            if (!missingLanguages.isEmpty()) {
                languages = missingLanguages;
            }
            languages.retainAll(patchUtil.getLinkAvailableLangsForPatch(tempPatchList));
        }
        return languages;
    }

    /**
     * True when PMPatchLocation holds a LANGUAGEID 0 row for the patch, which the caller treats as
     * one download for all languages.
     */
    private boolean hasCommonLanguageDownloadUrl(Long patchId) throws Exception {
        DataObject dataObject = null;
        SelectQuery sq = new SelectQueryImpl(Table.getTable("PMPatchLocation"));
        sq.addSelectColumn(Column.getColumn("PMPatchLocation", "PMLOCATIONID"));
        sq.addSelectColumn(Column.getColumn("PMPatchLocation", "PATCHID"));
        Criteria crit = new Criteria(Column.getColumn("PMPatchLocation", "PATCHID"), patchId, QueryConstants.EQUAL);
        crit = crit.and(new Criteria(Column.getColumn("PMPatchLocation", "LANGUAGEID"), Integer.valueOf(0), QueryConstants.EQUAL));
        sq.setCriteria(crit);
        dataObject = SyMUtil.getPersistence().get(sq);
        return dataObject != null && !dataObject.isEmpty();
    }

    /**
     * Collects patch ids stored with STATUS_ID 221 whose rows pass the time comparison against
     * downloadStartedTime. It also adds the PATCHID of PatchDependencies rows joined to a stored
     * patch and the patches owning qualifying dependency files. Duplicates can remain. An empty
     * input, or an exception, returns patchesToDownload itself.
     */
    private ArrayList newlyDownloadedPatches() {
        if (!patchesToDownload.isEmpty()) {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PatchStoreLocation"));
            // Joins on DEPENDENCYPATCHID, so the PATCHID of a matched row is the patch that
            // depends on the stored one.
            Criteria criToJoinPD = new Criteria(Column.getColumn("PatchDependencies", "DEPENDENCYPATCHID"), Column.getColumn("PatchStoreLocation", "PATCHID"), QueryConstants.EQUAL);
            Join joinPSLToPD = new Join("PatchStoreLocation", "PatchDependencies", criToJoinPD, Join.LEFT_JOIN);
            selectQuery.addJoin(joinPSLToPD);

            Criteria criteriaPSLtoPDF = new Criteria(Column.getColumn("PatchStoreLocation", "PATCHID"), Column.getColumn("PatchToDepFiles", "PATCHID"), QueryConstants.EQUAL);
            criteriaPSLtoPDF = criteriaPSLtoPDF.and(new Criteria(Column.getColumn("PatchStoreLocation", "LANGUAGEID"), Column.getColumn("PatchToDepFiles", "LANGUAGEID"), QueryConstants.EQUAL));
            Join joinPDF = new Join("PatchStoreLocation", "PatchToDepFiles", criteriaPSLtoPDF, Join.LEFT_JOIN);
            selectQuery.addJoin(joinPDF);

            Criteria criteriaPDFToFL = new Criteria(Column.getColumn("PatchToDepFiles", "FILE_ID"), Column.getColumn("FileStoreLocation", "FILE_ID"), QueryConstants.EQUAL);
            Criteria criteriaForFileDownSuccess = new Criteria(Column.getColumn("FileStoreLocation", "STATUS_ID"), Integer.valueOf(221), QueryConstants.EQUAL);
            Criteria criteriaForDownloadedTime = new Criteria(Column.getColumn("FileStoreLocation", "DOWNLOAD_TIME"), Long.valueOf(downloadStartedTime), 5);
            // The success and time conditions sit in the join, not the WHERE clause, so store rows
            // without a qualifying file still come back. FileStoreLocation rows appear only for
            // files that qualify.
            Join joinForFL = new Join("PatchToDepFiles", "FileStoreLocation", criteriaPDFToFL.and(criteriaForFileDownSuccess).and(criteriaForDownloadedTime), Join.LEFT_JOIN);
            selectQuery.addJoin(joinForFL);

            Criteria criteria = new Criteria(Column.getColumn("PatchStoreLocation", "PATCHID"), patchesToDownload.toArray(), QueryConstants.IN);
            criteria = criteria.and(new Criteria(Column.getColumn("PatchStoreLocation", "STATUS_ID"), Integer.valueOf(221), QueryConstants.EQUAL));

            selectQuery.addSelectColumn(Column.getColumn("PatchStoreLocation", "PATCHID"));
            selectQuery.addSelectColumn(Column.getColumn("PatchStoreLocation", "LANGUAGEID"));
            selectQuery.addSelectColumn(Column.getColumn("PatchStoreLocation", "DOWNLOAD_TIME"));
            selectQuery.addSelectColumn(Column.getColumn("PatchDependencies", "DEPENDENCYID"));
            selectQuery.addSelectColumn(Column.getColumn("PatchDependencies", "DEPENDENCYPATCHID"));
            selectQuery.addSelectColumn(Column.getColumn("PatchDependencies", "PATCHID"));
            selectQuery.addSelectColumn(Column.getColumn("PatchToDepFiles", "*"));
            selectQuery.addSelectColumn(Column.getColumn("FileStoreLocation", "FILE_ID"));

            selectQuery.setCriteria(criteria);

            try {

                LOGGER.log(Level.INFO, "Select Query For Newly Downloaded Patches or Files : " + RelationalAPI.getInstance().getSelectSQL(selectQuery));

                ArrayList patches = new ArrayList();

                DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
                LOGGER.log(Level.INFO, "DataObject :  {0}", new Object[]{dataObject});
                if (!dataObject.isEmpty()) {
                    // Filters the fetched DataObject in memory. Only store rows whose
                    // DOWNLOAD_TIME passes the same comparison with the start time count as main
                    // patches downloaded by this run.
                    Criteria patchDownloadCriteria = new Criteria(Column.getColumn("PatchStoreLocation", "DOWNLOAD_TIME"), Long.valueOf(downloadStartedTime), 5);
                    DataObject pslDO = dataObject.getDataObject("PatchStoreLocation", patchDownloadCriteria);
                    LOGGER.log(Level.INFO, "NewlyDownloaded Main Patch Criteria : {0} and DataObject : {1}", new Object[]{patchDownloadCriteria, dataObject});
                    if (!pslDO.isEmpty()) {
                        Iterator pslNewlyDownloadedPatch = pslDO.getRows("PatchStoreLocation");
                        while (pslNewlyDownloadedPatch.hasNext()) {
                            Row row = (Row) pslNewlyDownloadedPatch.next();
                            patches.add(row.get("PATCHID"));
                        }
                    }
                    LOGGER.log(Level.INFO, "Newly Downloaded main PatchList  {0}", new Object[]{patches});

                    // A non-null PATCHID keeps only rows where the dependency join actually
                    // matched.
                    Criteria depPatchDownloaded = new Criteria(Column.getColumn("PatchDependencies", "PATCHID"), null, QueryConstants.NOT_EQUAL);
                    DataObject depPatchDO = dataObject.getDataObject("PatchDependencies", depPatchDownloaded);
                    LOGGER.log(Level.INFO, "NewlyDownloaded Dependency Actual  Patch Criteria : {0} and DataObject : {1}", new Object[]{depPatchDownloaded, depPatchDO});
                    if (!depPatchDO.isEmpty()) {
                        Iterator depPatches = depPatchDO.getRows("PatchDependencies");
                        while (depPatches.hasNext()) {
                            Row row = (Row) depPatches.next();
                            patches.add(row.get("PATCHID"));
                        }
                    }

                    LOGGER.log(Level.INFO, "NewlyDownloaded Dependency Actual Patch :  {0}", new Object[]{patches});

                    // A non-null FILE_ID keeps only files that met the join's status and time
                    // conditions. Each such file is then traced back through PatchToDepFiles to
                    // the patches that own it.
                    Criteria dependencyFile = new Criteria(Column.getColumn("FileStoreLocation", "FILE_ID"), null, QueryConstants.NOT_EQUAL);
                    DataObject fslDO = dataObject.getDataObject("FileStoreLocation", dependencyFile);
                    LOGGER.log(Level.INFO, "NewlyDownloaded DepFile Patch Criteria : {0} and DataObject : {1}", new Object[]{dependencyFile, fslDO});
                    if (!fslDO.isEmpty()) {
                        Iterator fslIterator = dataObject.getRows("FileStoreLocation");
                        while (fslIterator.hasNext()) {
                            Row row = (Row) fslIterator.next();
                            Criteria filterByFileId = new Criteria(Column.getColumn("PatchToDepFiles", "FILE_ID"), row.get("FILE_ID"), QueryConstants.EQUAL);
                            DataObject depFilePatch = dataObject.getDataObject("PatchToDepFiles", filterByFileId);
                            LOGGER.log(Level.INFO, "NewlyDownloaded Dep File Patch Criteria : {0} and DataObject : {1}", new Object[]{filterByFileId, depFilePatch});
                            if (!depFilePatch.isEmpty()) {
                                Iterator depFilePatches = depFilePatch.getRows("PatchToDepFiles");
                                while (depFilePatches.hasNext()) {
                                    Row depFilePat = (Row) depFilePatches.next();
                                    patches.add(depFilePat.get("PATCHID"));
                                }
                            }
                        }
                    }

                }
                LOGGER.log(Level.INFO, "newlyDownloadedPatches Newly Downloaded patches are : {0} ", new Object[]{patches});
                return patches;
            } catch (Exception e) {
                LOGGER.log(Level.INFO, "Exception in newlyDownloadedPatches() ", e);
            }
        }
        return patchesToDownload;
    }
}
