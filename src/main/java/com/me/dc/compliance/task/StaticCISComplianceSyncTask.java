/*
 * Runs a static CIS compliance database sync and records its outcome. A caller first passes
 * loosely typed task properties to updateTaskDetailsPreDownload, which builds the PatchDBSyncBean
 * and records who started the run and whether it was scheduled or manual. That bean is then handed
 * to performStaticSync. performStaticSync may wipe the CISCrawler tables, claims the shared "cis"
 * running flag, downloads the files and calls downloadSQLData. downloadSQLData synchronises a
 * fixed chain of modules through the shared DBSyncHandler and writes the statuses into the bean.
 * The fields syncHandler, taskId, remarks and moduleSyncStatusCollector are set during
 * performStaticSync and read by downloadSQLData, so the instance carries state between these
 * calls.
 */
package com.me.dc.compliance.task;

import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.crawler.DBCrawlerSyncUtil;
import com.adventnet.sym.server.crawler.DBSyncDownloadUtil;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.crawler.util.SyncModule;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.message.MessageBoard;
import com.adventnet.sym.server.patch.task.PatchDBSyncBean;
import com.adventnet.sym.server.patch.task.UpdateDBTaskUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.swpackage.PackageCRSStatusListenerImp;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.dc.compliance.core.utils.ComplianceSummaryUtil;
import com.me.dc.compliance.core.utils.ComplianceUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StaticCISComplianceSyncTask {

    private static Logger logger = Logger.getLogger("ComplianceLogger");
    private static Logger crsLogger = Logger.getLogger("CRSLogger");
    /**
     * Holds the i18n key or message text most recently used for a task-status update; each failure
     * or skip path overwrites it.
     */
    private String remarks = "";
    /**
     * Set from the bean in performStaticSync; afterwards used to remove the MessageBoard listener
     * for non-scan runs, and it disables the "taskId" override in updateTaskDetailsPreDownload
     * once non-null.
     */
    private Long taskId = null;
    /**
     * The shared DBSyncHandler instance fetched in performStaticSync; downloadSQLData uses it, so
     * it must be assigned first.
     */
    private DBSyncHandler syncHandler = null;
    /**
     * Same map object as the bean's module execution status; downloadSQLData fills it per module
     * and writes it back to the bean at its end.
     */
    private HashMap<String, Integer> moduleSyncStatusCollector;
    public static boolean isSyncRunning = false;
    /**
     * Used both for the bulk file download in performStaticSync and for fetching the CRS meta XML
     * in downloadSQLData.
     */
    DBSyncDownloadUtil dbSyncDownloadUtil = new DBSyncDownloadUtil();

    /**
     * Expects "taskID" as a numeric String, "taskId" as a Long, "isScheduledMode" as a Boolean and
     * "isScan" as a String; a non-numeric "taskID" throws NumberFormatException out of this
     * method.
     */
    public PatchDBSyncBean updateTaskDetailsPreDownload(Properties taskProps) {
        PatchDBSyncBean dbSyncProps = new PatchDBSyncBean();
        dbSyncProps.setTime(System.currentTimeMillis());
        if (taskProps.get("taskID") != null) {
            dbSyncProps.setTaskID(Long.valueOf((String) taskProps.get("taskID")));
        }
        // A Long "taskId" replaces the value parsed from "taskID" only while this instance's
        // taskId field is still null, that is before performStaticSync has run on it.
        if (taskProps.get("taskId") != null && this.taskId == null) {
            dbSyncProps.setTaskID((Long) taskProps.get("taskId"));
        }
        // Only Boolean.TRUE marks scheduled mode; false or absent leaves the mode string null,
        // which takes the manual branch below.
        if (taskProps.get("isScheduledMode") != null && ((Boolean) taskProps.get("isScheduledMode"))) {
            dbSyncProps.setIsSchModeStr("true");
        }
        if (taskProps.get("userName") != null) {
            dbSyncProps.setUserName((String) taskProps.get("userName"));
        } else {
            dbSyncProps.setUserName("DC-SYSTEM-USER");
        }

        // Only presence is tested, so any non-null value, even "false", turns local DB update on.
        if (taskProps.get("isLocalDBUpdate") != null) {
            dbSyncProps.setIsLocalDBUpdate("true");
        }
        if (taskProps.get("msgListner") != null) {
            dbSyncProps.setMsgListner(((PackageCRSStatusListenerImp) taskProps.get("msgListner")));
        }
        // Written before the mode branch, so manual and scheduled runs both record the user,
        // defaulting to the system user name set above.
        SyMUtil.updateSyMParameter("recent_cis_db_sync_done_by", dbSyncProps.getUserName());

        //Condition for Scheduled Task
        String isSchModeStr = dbSyncProps.getIsSchModeStr();
        // Scheduled runs flip the task's TaskDetails row to RUNNING with a fresh start time and
        // empty remarks; any exception is logged and swallowed, so the sync still proceeds but the
        // sync type and start time parameters are then not written.
        if (isSchModeStr != null && isSchModeStr.equalsIgnoreCase("true")) {
            try {
                Persistence persistenceAPI = SyMUtil.getPersistence();
                Row theRow = new Row("TaskDetails");
                theRow.set("TASK_ID", dbSyncProps.getTaskID());
                DataObject pmTaskDetailsDO = persistenceAPI.get("TaskDetails", theRow);
                Row pmTaskDetailsRow = pmTaskDetailsDO.getFirstRow("TaskDetails");
                String status = "RUNNING";
                // Takes a new clock reading, so STARTTIME can differ slightly from the bean time
                // stored as recent_cis_db_sync_start_time.
                Long startTime = new Long(System.currentTimeMillis());

                pmTaskDetailsRow.set("STATUS", status);
                pmTaskDetailsRow.set("STARTTIME", startTime);
                pmTaskDetailsRow.set("REMARKS", "");

                pmTaskDetailsDO.updateRow(pmTaskDetailsRow);
                persistenceAPI.update(pmTaskDetailsDO);
                SyMUtil.updateSyMParameter("recent_cis_db_sync_type", "dc.common.SCHEDULE");
                SyMUtil.updateSyMParameter("recent_cis_db_sync_start_time", dbSyncProps.getTime().toString());
                logger.log(Level.INFO, "This is Scheduled CIS DB Update with taskid ::" + dbSyncProps.getTaskID());
            } catch (Exception ex) {
                logger.log(Level.INFO, "Exception : ", ex);
            }
        } else {
            SyMUtil.updateSyMParameter("recent_cis_db_sync_type", "dc.common.MANUAL");
            SyMUtil.updateSyMParameter("recent_cis_db_sync_start_time", dbSyncProps.getTime().toString());
            logger.log(Level.INFO, "This is Manual CIS DB Update.");
        }

        String isScanStr = null;
        if (taskProps.get("isScan") != null) {
            isScanStr = (String) taskProps.get("isScan");
        }
        // Boolean.valueOf(null) is false, and only a case-insensitive "true" yields true, so a
        // missing "isScan" means a non-scan run whose MessageBoard listener is later removed.
        dbSyncProps.setScan(Boolean.valueOf(isScanStr));
        return dbSyncProps;
    }

    /**
     * Returns the same bean it receives, after downloadSQLData has filled it in; no exception
     * escapes, because the outer catch logs everything.
     */
    public PatchDBSyncBean performStaticSync(PatchDBSyncBean dbSyncProps) {
        syncHandler = DBSyncHandler.getInstance();
        // Shares the bean's status map with the handler so module results recorded by the handler
        // land in the bean.
        syncHandler.moduleSyncStatusCollector = dbSyncProps.getModulesExecutionStatus();
        String userName = dbSyncProps.getUserName();
        taskId = dbSyncProps.getTaskID();
        String updateType = "CISDBUpdate";
        // Starts nonzero so that, when the download is skipped, only proxyType 3 lets the SQL sync
        // run; for any other proxyType the value returned by downloadAllRequiredFiles must be 0.
        int downloadStat = 10008;
        DownloadManager.getInstance();
        int proxyType = DownloadManager.proxyType;
        try {
            Long lastSyncTime = ComplianceSummaryUtil.getInstance().getPrevSyncTime();
            dbSyncProps.setLastSyncTime(lastSyncTime);
            // A previous sync time of -1 wipes every CISCrawler table and refreshes the CIS module
            // DB versions under the "cis" flag. The finally releases the flag so the main sync
            // below can claim it. If another process holds the flag, the wipe is skipped and the
            // main block skips too.
            if (lastSyncTime == -1 && !DCApiFactoryProvider.getCISDBSyncApi().isSyncRunning("cis")) {
                DCApiFactoryProvider.getCISDBSyncApi().setSyncRunning("cis", true);
                try {
                    syncHandler.updateDBVersionForCISModules();
                    logger.log(Level.SEVERE, "Last sync time is -1. Hence going to delete all table");
                    DCApiFactoryProvider.getCISDBSyncApi().deleteAllTablesInModule("CISCrawler");
                } finally {
                    DCApiFactoryProvider.getCISDBSyncApi().setSyncRunning("cis", false);
                }
            }
            try {
                // When the flag is already held, the run does not wait; it records COMPLETED with
                // the "other process" remark and marks the static sync skipped.
                if (!DCApiFactoryProvider.getCISDBSyncApi().isSyncRunning("cis")) {
                    DCApiFactoryProvider.getCISDBSyncApi().setSyncRunning("cis", true);
                    dbSyncProps.setUpdateRunning(Boolean.TRUE);
                    SyncModule.setDownloadsFolder(updateType);
                    if (proxyType != 3) {
                        downloadStat = dbSyncDownloadUtil.downloadAllRequiredFiles(updateType, dbSyncProps);
                    }
                    // Example: proxyType 3 leaves downloadStat at 10008 but still syncs; proxyType
                    // 0 with a download result of 2 takes the failure branch.
                    if ((downloadStat == 0) || (proxyType == 3)) {
                        dbSyncProps = downloadSQLData(dbSyncProps);
                    } else {
                        // A download failure marks the sync skipped and surfaces
                        // CIS_DB_SYNC_FAILED, sent as a message when isSAS is true and otherwise
                        // unhidden on the message board.
                        dbSyncProps.setStaticSyncSkipped(Boolean.TRUE);
                        logger.info("Download failed , Hence stop DB Sync task");
                        if (CustomerInfoUtil.isSAS()) {
                            DCApiFactoryProvider.getPatchDBSyncApi().sendPatchDbSyncFailMsg(null, "CIS_DB_SYNC_FAILED", true);
                        } else {
                            MessageProvider.getInstance().unhideMessage("CIS_DB_SYNC_FAILED");
                        }
                    }
                    // Releases the flag only on normal completion; if anything above throws,
                    // onException releases it instead.
                    DCApiFactoryProvider.getCISDBSyncApi().setSyncRunning("cis", false);
                } else {
                    remarks = "dc.patch.updatedb.Currently_some_other_process_is";
                    UpdateDBTaskUtil.getInstance().getUpdateDetailsProp(dbSyncProps.isScan(), "COMPLETED", true, I18N.getMsg(remarks), userName);
                    dbSyncProps.setStaticSyncSkipped(Boolean.TRUE);
                }
            } catch (Exception excep) {
                onException(excep, userName);
                dbSyncProps.setUpdateRunning(Boolean.FALSE);
            }

            // Cleared after every outcome of the inner block, including skipped and failed runs.
            DBCrawlerSyncUtil.updateStaticCrawlerParam("cis_sql_sync_inprogress", "false");
            Boolean isScan = dbSyncProps.isScan();
            // Scan runs keep their MessageBoard listener; other runs remove the one registered
            // under the task id, if there is one.
            if ((isScan != null) && (isScan)) {
                logger.log(Level.INFO, "Send to Message Board");
            } else {
                logger.log(Level.INFO, "Removing the MessageBoard Listener ");
                if (this.taskId != null) {
                    MessageBoard.getInstance().removeListener(this.taskId);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception from UpdateDBTask:", ex);

        } finally {
            // Always resets update-running, and clears SyncModule's thread-local state except on
            // the cloud platform, so the next run on this thread starts without stale folders.
            dbSyncProps.setUpdateRunning(Boolean.FALSE);
            //clearing the thread locals when not running on the cloud platform
            if (!(DCApiFactoryProvider.getPatchDBSyncApi().isCloudPlatform())) {
                SyncModule.clearThreadLocals();
            }
        }
        return dbSyncProps;

    }

    /**
     * Caches the last release time, prepares the temp folder and fetches the CRS meta XML. It then
     * syncs cis-details, the production server, the Windows compliance chain and the Linux chain
     * in that order. Statuses 0 and 1 count as success throughout; any other value stops later
     * stages and is reported as failure.
     */
    private PatchDBSyncBean downloadSQLData(PatchDBSyncBean dbSyncProps) {
        HashMap lastReleaseTimeMap = new HashMap();
        Properties prop = new Properties();
        PatchUtil patchUtil = PatchUtil.getInstance();
        ComplianceSummaryUtil complianceSummaryUtil = ComplianceSummaryUtil.getInstance();
        DataInputStream in = null;
        PackageCRSStatusListenerImp msgListner = dbSyncProps.getMsgListner();
        // updateTaskDetailsPreDownload stores "true" here whenever the property was present.
        boolean isLocalDBUpdate = dbSyncProps.getIsLocalDBUpdate() != null && dbSyncProps.getIsLocalDBUpdate().equalsIgnoreCase("true");
        // Stays -1 when the meta XML fetch fails or an exception is thrown before the module chain
        // finishes.
        int completeExecutionStatus = -1;

        List syncList = new ArrayList();
        DBCrawlerSyncUtil.getInstance();
        String cislastReleaseTime = DBCrawlerSyncUtil.getStaticCrawlerParam("CIS_LAST_RELEASE_TIME");
        Properties syncResult = new Properties();
        String externalCrsBaseUrl = ApiFactoryProvider.getUtilAccessAPI().getCrsBaseUrl();
        String localCrsBaseUrl = DBCrawlerSyncUtil.getCrawlerParam("localCrsBaseUrl");
        moduleSyncStatusCollector = dbSyncProps.getModulesExecutionStatus();
        try {
            // With no cached value, the maximum CISPolicyDetails TIMESTAMP is computed and cached,
            // so later runs read the crawler parameter directly. An empty table yields null and
            // leaves the map empty. Errors are only printed, and the map is still set on the bean.
            if (cislastReleaseTime == null) {
                Long cislastReleasedTime = null;
                cislastReleasedTime = (Long) patchUtil.getMaxOfValue(new SelectQueryImpl(Table.getTable("CISPolicyDetails")), "CISPolicyDetails", "TIMESTAMP", null);
                if (cislastReleasedTime != null) {
                    DBCrawlerSyncUtil.getInstance();
                    DBCrawlerSyncUtil.updateStaticCrawlerParam("CIS_LAST_RELEASE_TIME", cislastReleasedTime.toString());
                    lastReleaseTimeMap.put("CIS_LAST_RELEASE_TIME", cislastReleasedTime.toString());
                }
            } else {
                lastReleaseTimeMap.put("CIS_LAST_RELEASE_TIME", cislastReleaseTime);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        dbSyncProps.setLastReleaseTimeMap(lastReleaseTimeMap);
        try {
            // Local updates clear the proxy configuration and point the static file server at the
            // local CRS URL; the finally restores the external URL captured above.
            if (isLocalDBUpdate) {
                DownloadManager dwnManager = DownloadManager.getInstance();
                Properties emptyprops = new Properties();
                dwnManager.setProxyConfiguration(emptyprops);
                if (localCrsBaseUrl != null) {
                    SyMUtil.updateSyMParameter("STATIC_FILE_SERVER_BASE_URL", localCrsBaseUrl);
                }
            }
            syncHandler.initSynchHnd("CISDBUpdate");
            DownloadManager.getInstance();
            int proxyType = DownloadManager.proxyType;
            SyncModule.setTempFolder("cisCompliance");
            // With proxyType 3 the temp folder is not cleared, here or in the finally; instead the
            // CISCrawler tables are wiped and the DB versions refreshed, as in the -1 reset.
            if (proxyType != 3) {
                DCApiFactoryProvider.getPatchDBSyncApi().deleteTempFolder(SyncModule.getTempFolder());
            } else {
                syncHandler.updateDBVersionForCISModules();
                DCApiFactoryProvider.getCISDBSyncApi().deleteAllTablesInModule("CISCrawler");
            }

            //Listener that receives the sync status of the module.
            if (msgListner == null) {
                msgListner = new PackageCRSStatusListenerImp();
            }

            // A listener passed in through the task properties is reused, otherwise a new one is
            // created; the finally calls completed() on it and detaches it from the handler.
            syncHandler.addListner(msgListner);
            msgListner.setModuleName("cisdetails");

            // Only 0 from the meta XML fetch lets module sync run; any other value takes the
            // failure branch at the end.
            int downloadStatus = dbSyncDownloadUtil.getCRSMetaXML(SyncModule.getTempFolder());
            int executionStatus = 0;
            if (downloadStatus == 0) {
                // Synchorinizing the module one by one.
                String module = "cis-details";
                executionStatus = syncHandler.synchorinizeModule(module, SyncModule.getTempFolder());
                syncResult = syncHandler.getModuleSyncResult(module);
                moduleSyncStatusCollector.put(module, executionStatus);
                // Status 0 adds one sync-list entry with platform "1" and flavorId "0"; status 1
                // leaves the list empty but later stages still run.
                if (executionStatus == 0) {
                    Properties props = new Properties();
                    props.setProperty("platform", String.valueOf(1));
                    props.setProperty("flavorId", "0");
                    syncList.add(props);
                }
                dbSyncProps.setSyncList(syncList);
                if (executionStatus == 0 || executionStatus == 1) {
                    // The production server status replaces executionStatus only when it is not 1.
                    // For example, cis-details 0 and production 1 keeps 0, while production 2 sets
                    // 2, which skips the Linux chain and reports failure.
                    int productionServerExecutionStatus = syncHandler.syncForProductionServer(SyncModule.getTempFolder(), dbSyncProps);
                    if (productionServerExecutionStatus != 1) {
                        executionStatus = productionServerExecutionStatus;
                    }
                    // Each stage reinitialises the handler with its own update type before
                    // synchronising, so each initSynchHnd call must stay directly before its
                    // synchorinizeModule call.
                    syncHandler.initSynchHnd("ComplianceScan");
                    int complianceScanStatus = syncHandler.synchorinizeModule("cis-scan-details-gunzip", SyncModule.getTempFolder());
                    // The Windows status is set from the scan stage, then overwritten by each
                    // later stage only when that stage is not 1, so the last non-1 result wins:
                    // scan 0, checks 1, processor 2, SCAP checks 1 gives 2. None of these change
                    // executionStatus.
                    dbSyncProps.setWindowsexecutionStatus(complianceScanStatus);
                    syncHandler.initSynchHnd("IndependentChecks");
                    int independentChecksStatus = syncHandler.synchorinizeModule("IndependentChecks", SyncModule.getTempFolder());
                    if (independentChecksStatus != 1) {
                        dbSyncProps.setWindowsexecutionStatus(independentChecksStatus);
                    }
                    syncHandler.initSynchHnd("SCAPProcessor");
                    int scapProcessorStatus = syncHandler.synchorinizeModule("SCAPProcessor", SyncModule.getTempFolder());
                    if (scapProcessorStatus != 1) {
                        dbSyncProps.setWindowsexecutionStatus(scapProcessorStatus);
                    }
                    syncHandler.initSynchHnd("WinSCAPChecks");
                    int winSCAPChecksStatus = syncHandler.synchorinizeModule("WinSCAPChecks", SyncModule.getTempFolder());
                    if (winSCAPChecksStatus != 1) {
                        dbSyncProps.setWindowsexecutionStatus(winSCAPChecksStatus);
                    }

                }
                // Re-tested after the production overwrite; the Linux status follows the same
                // last-non-1-wins rule and also leaves executionStatus alone.
                if (executionStatus == 0 || executionStatus == 1) {
                    syncHandler.initSynchHnd("LinuxComplianceScan");
                    int linuxComplianceScanStatus = syncHandler.synchorinizeModule("linux-compliance-scan-details-gunzip", SyncModule.getTempFolder());
                    dbSyncProps.setLinuxexecutionStatus(linuxComplianceScanStatus);
                    syncHandler.initSynchHnd("LinuxComplianceSO");
                    int linuxComplianceSOStatus = syncHandler.synchorinizeModule("linux-compliance-so", SyncModule.getTempFolder());
                    if (linuxComplianceSOStatus != 1) {
                        dbSyncProps.setLinuxexecutionStatus(linuxComplianceSOStatus);
                    }
                }
                // The overall status reflects only cis-details and the production server sync;
                // Windows and Linux results are kept separately on the bean.
                completeExecutionStatus = executionStatus;
                dbSyncProps.setExecutionStatus(completeExecutionStatus);
                if (completeExecutionStatus == 0 || completeExecutionStatus == 1) {
                    // On success, downloaded files are removed unless proxyType is 3, and the
                    // cached HIDDEN_PRODUCT_ID_LIST is dropped so it is rebuilt from the new data.
                    if (DownloadManager.proxyType != 3) {
                        DCApiFactoryProvider.getPatchDBSyncApi().deleteTempFolder(SyncModule.getDownloadsFolder());
                    }
                    ApiFactory.getCacheAccessAPI().removeCache("HIDDEN_PRODUCT_ID_LIST", 2);
                    crsLogger.log(Level.INFO, "Static CIS Compliance DB Sync completed successfully!!");
                } else {
                    crsLogger.log(Level.INFO, "Static CIS Compliance DB Sync is failed");
                    crsLogger.log(Level.INFO, "Result Props: {0}", syncResult);
                }

            } else {
                // On a meta-download failure, FAILURE is recorded, the failure message is surfaced
                // and the task is marked FAILED. syncResult becomes the "crs-meta-data" module
                // result with its status forced to FAILURE, so the finally copies it into the
                // report parameters.
                dbSyncProps.setSyncStatus(Boolean.FALSE);
                remarks = "dc.patch.updatedb.Failed_to_Connect_to_central";
                String userName = dbSyncProps.getUserName();
                complianceSummaryUtil.updateCISReportParameter("CIS_LAST_UPDATE_STATUS", "dc.common.FAILURE");
                if (CustomerInfoUtil.isSAS()) {
                    DCApiFactoryProvider.getCISDBSyncApi().sendCISDbSyncFailMsg("CIS_DB_SYNC_FAILED", true);
                } else {
                    MessageProvider.getInstance().unhideMessage("CIS_DB_SYNC_FAILED");
                }
                complianceSummaryUtil.updateCISReportParameter("CIS_LAST_UPDATE_REPORT", "[i18n]" + remarks + "[/i18n]");
                prop = UpdateDBTaskUtil.getInstance().getUpdateDetailsProp(dbSyncProps.isScan(), "FAILED", true, I18N.getMsg(remarks), userName);
                syncResult = syncHandler.getModuleSyncResult("crs-meta-data"); // No I18N
                syncResult.setProperty("CIS_LAST_UPDATE_STATUS", "dc.common.FAILURE"); // No I18N
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.log(Level.INFO, "Error occured ", ex);
            String msg = "";
            if (ex.getMessage() != null) {
                msg = ex.getMessage();
                msg = msg.replaceAll("\"", "\\\\\"");
            }
            dbSyncProps.setUpdateRunning(Boolean.FALSE);
            try {
                // The remark joins a localized prefix with the raw exception message; the task
                // details get status COMPLETED with that remark.
                remarks = I18N.getMsg("dc.patch.updatedb.The_update_of_latest_patch") + ex.getMessage();
                String userName = dbSyncProps.getUserName();
                prop = UpdateDBTaskUtil.getInstance().getUpdateDetailsProp(dbSyncProps.isScan(), "COMPLETED", true, remarks, userName);
                complianceSummaryUtil.updateCISReportParameter("CIS_LAST_UPDATE_STATUS", "dc.common.FAILURE");
                DCApiFactoryProvider.getCISDBSyncApi().sendCISDbSyncFailMsg(SyMUtil.getExceptionTrace(ex).toString(), true);
                String errorMsg = I18N.getMsg("dc.patch.updatedb.Failed_to_Update_the_CIS_1", new Object[]{ex.getMessage()});
                complianceSummaryUtil.updateCISReportParameter("CIS_LAST_UPDATE_REPORT", errorMsg);
                // Marks FAILURE on whatever syncResult holds at this point, which may be the
                // handler's module result object.
                syncResult.setProperty("CIS_LAST_UPDATE_STATUS", "dc.common.FAILURE");
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        } finally {
            // The result is always stored on the bean. When sync status is false, its status,
            // error code (default "-1"), message key, message arguments and failed URL are copied
            // into the CIS report parameters.
            dbSyncProps.setSyncResult(syncResult);
            if (syncResult != null && !dbSyncProps.isSyncStatus()) {
                complianceSummaryUtil.updateCISReportParameter("CIS_LAST_UPDATE_STATUS", syncResult.getProperty("CIS_LAST_UPDATE_STATUS"));
                complianceSummaryUtil.updateCISReportParameter("CIS_LAST_UPDATE_ERROR_CODE", syncResult.getProperty("CIS_LAST_UPDATE_ERROR_CODE", "-1"));
                complianceSummaryUtil.updateCISReportParameter("CIS_LAST_DB_UPDATE_ERROR_MSG_KEY", syncResult.getProperty("CIS_LAST_DB_UPDATE_ERROR_MSG_KEY", ""));
                complianceSummaryUtil.updateCISReportParameter("CIS_LAST_DB_UPDATE_ERROR_MSG_ARGS", syncResult.getProperty("CIS_LAST_DB_UPDATE_ERROR_MSG_ARGS", ""));
                complianceSummaryUtil.updateCISReportParameter("CIS_LAST_DB_UPDATE_DOWNLOAD_FAILED_URL", syncResult.getProperty("CIS_LAST_DB_UPDATE_DOWNLOAD_FAILED_URL", ""));
            }

            // Cleared after every outcome, success, failure or exception.
            DBCrawlerSyncUtil.updateStaticCrawlerParam("cis_dbupdate_inprogress", "false");
            ComplianceUtil.getInstance().checkToShowSyncNowMsg();
            if (msgListner != null) {
                msgListner.completed();
                syncHandler.removeListner(msgListner);
            }

            // Temp files are removed after success or failure, except with proxyType 3.
            if (DownloadManager.proxyType != 3) {
                DCApiFactoryProvider.getPatchDBSyncApi().deleteTempFolder(SyncModule.getTempFolder());
            }

            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Undoes the local URL switch made at the start of the try.
            if (isLocalDBUpdate) {
                SyMUtil.updateSyMParameter("STATIC_FILE_SERVER_BASE_URL", externalCrsBaseUrl);
            }
        }
        // Runs after every outcome of the sync; errors here are only printed and do not change the
        // returned bean.
        try {
            DCApiFactoryProvider.getCISDBSyncApi().resetDailyLogonCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the same bean, with the module status map filled in during this call.
        dbSyncProps.setModulesExecutionStatus(moduleSyncStatusCollector);
        return dbSyncProps;
    }

    /**
     * Releases the "cis" flag first, so later runs are not blocked even if the reporting steps
     * fail. It then records FAILURE, sends the exception trace and stores the formatted error
     * message. Any exception raised here is printed and swallowed.
     */
    private void onException(Exception excep, String userName) {
        try {
            DCApiFactoryProvider.getCISDBSyncApi().setSyncRunning("cis", false);
            ComplianceSummaryUtil.getInstance().updateCISReportParameter("CIS_LAST_UPDATE_STATUS", "dc.common.FAILURE");
            DCApiFactoryProvider.getCISDBSyncApi().sendCISDbSyncFailMsg(SyMUtil.getExceptionTrace(excep).toString(), true);
            String errorMsg = I18N.getMsg("dc.patch.updatedb.Failed_to_Update_the_CIS_1", new Object[]{excep.getMessage()});
            ComplianceSummaryUtil.getInstance().updateCISReportParameter("CIS_LAST_UPDATE_REPORT", errorMsg);
            excep.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
