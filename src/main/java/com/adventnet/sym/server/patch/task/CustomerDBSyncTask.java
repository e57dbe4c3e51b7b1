/*
 * Finishes a patch and vulnerability database sync by acting on the per-platform execution
 * statuses held in a PatchDBSyncBean. It regenerates client metadata and schedules follow-up
 * background tasks. When the database changed, it recomputes superseded install data, new-patch
 * approvals per customer and the affected collection versions, then triggers a patch summary. It
 * records a success, in-sync or failure result, sends mail and push alerts, and applies
 * crawler-driven settings gated by build-number ranges. The fields latestPatchIdMap and
 * newPatchIdList carry state from performCustomerSpecificSync into approvePatches and
 * updateCollectionVersion, so those helpers only see data while the per-customer loop has set it.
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
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoThreadLocal;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.alerts.DCPushNotificationUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.crawler.DBCrawlerSyncUtil;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.inventory.InvUtil;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.epm.EPMQueryProvider;
import com.adventnet.sym.server.patch.report.PatchReportHandler;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchDBUtil;
import com.adventnet.sym.server.patch.util.PatchDownloadUtil;
import com.adventnet.sym.server.patch.util.PatchResourceSummaryUtil;
import com.adventnet.sym.server.patch.util.PatchSummaryUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.patch.util.QuickUpdatesUtil;
import com.adventnet.sym.server.patch.util.SecurityFeedsNotificationUtil;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.server.taskengine.DCTaskExecutor;
import com.adventnet.sym.server.tools.WolTaskExecutor;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.dc.integration.core.vulnintegration.VulnIntegrationUtil;
import com.me.dc.inventory.api.v1.service.InventoryService;
import com.me.dc.patch.core.utils.DBSyncUtil;
import com.me.dc.patch.util.PatchTuesdayUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.dc.vulnerability.api.v1.service.NetworkDevicesService;
import com.me.dc.vulnerability.core.NetworkDevicesUtil;
import com.me.dc.vulnerability.core.handler.VMPApplicationAddOnHandler;
import com.me.dc.vulnerability.core.summary.VulSummaryHandler;
import com.me.devicemanagement.framework.server.alerts.DCEMailAlertsHandler;
import com.me.devicemanagement.framework.server.cache.CacheAccess;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.mailmanager.EMailAddressHandler;
import com.me.devicemanagement.framework.server.pushnotification.PushNotificationUtil;
import com.me.devicemanagement.framework.server.pushnotification.message.CustomNotificationPayload;
import com.me.devicemanagement.framework.server.pushnotification.message.CustomPayload;
import com.me.uems.patch_mgmt.decline_patch.core.PatchDeclineHandler;
import com.me.uems.patch_mgmt.deployment.troubleshooting.util.DeploymentTroubleshootingUtil;
import com.me.uems.patch_mgmt.patch_database_settings.util.PatchDBHandler;
import com.me.uems.patch_mgmt.suse_settings.util.SuseSettingsUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * Keeps per-run state in instance fields (latestPatchIdMap, newPatchIdList, taskId) that
 * performCustomerSpecificSync sets and clears, so one instance should drive one sync run at a
 * time.
 */
public class CustomerDBSyncTask extends CustomerDBSyncUtil {

    /**
     * Main log for sync progress; report summary messages go to reportlogger and
     * superseded-collection messages to autopatchlogger.
     */
    private static Logger logger = Logger.getLogger("PatchManagementLogger");
    private static Logger reportlogger = Logger.getLogger("PatchReportsLogger");
    private static Logger actionLogger = Logger.getLogger("PatchActionLogger");
    /**
     * Public and static, so other classes in the package can write to the same
     * automatic-deployment log.
     */
    public static Logger autopatchlogger = Logger.getLogger("AutomaticPatchDeploymentLogger");
    /**
     * Key for the set of patch IDs that may be deployed right away in each customer's entry of
     * latestPatchIdMap.
     */
    public static final String APPROVED = "approved";
    /**
     * Key for the set of patch IDs held back for manual approval; approvePatches only fills it
     * when manual approval is on for that customer.
     */
    public static final String UNAPPROVED = "unapproved";
    /**
     * Maps customer ID to a map from APPROVED/UNAPPROVED to a HashSet of patch IDs. A fresh map is
     * made for each customer in the report loop and set to null after that customer is done, so
     * outside the loop it is null.
     */
    public HashMap latestPatchIdMap = null;
    /**
     * Patch IDs found by getLatestPatchList for this sync. It is set once before the per-customer
     * loop, read by approvePatches for every customer, and cleared after the loop.
     */
    public ArrayList newPatchIdList = null;
    /**
     * Task row for this sync run, copied from the bean; it is used for task status updates, mail
     * content and the mail alert task.
     */
    private Long taskId=null;
    
    /**
     * Runs the post-sync steps in a fixed order and returns the same bean it was given, with
     * remarks, the vulnerability-changed flag and, on failure, the update-running flag changed. An
     * exception in the main block is passed to onException and does not end the method: the
     * cleanup, mail and settings steps below still run. A status of 0 means the database changed,
     * 1 means it was already in sync, and any other value is handled as a failure.
     */
    @Override
    public PatchDBSyncBean performCustomerSpecificSync(PatchDBSyncBean dbSyncProps) throws Exception {
        int windowsexecutionStatus = dbSyncProps.getWindowsexecutionStatus();
        int netdevexecutionStatus = dbSyncProps.getNetworkDeviceexecutionStatus();
        int macexecutionStatus = dbSyncProps.getMacexecutionStatus();
        // The overall status starts from the bean but can be replaced by the Windows status when
        // vulnerability support is on, and then by the Mac status when Mac did not report in-sync.
        // For example, Windows 0 and Mac 2 end as 2, which selects the failure branch.
        int executionStatus = dbSyncProps.getExecutionStatus();
        boolean isOfflineMetaGenReq = dbSyncProps.isOfflineMetaGenReq();
        boolean isVulnerabilityDBChanged = dbSyncProps.isVulnerabilityDBChanged();
        String userName = dbSyncProps.getUserName();
        taskId = dbSyncProps.getTaskID();
        DCMetaDataUtil dcmetautil = DCMetaDataUtil.getInstance();
        PatchUtil putil = PatchUtil.getInstance();
        try {
            // Hides the progress banner before any work starts, so it is gone even if a later step
            // throws.
            MessageProvider.getInstance().hideMessage("VUL_DB_UPDATE_PROGRESS");
            HashMap packageTaskInfoMap = new HashMap();
            packageTaskInfoMap.put("taskName", "AutoPackageUpgradeTask");
            packageTaskInfoMap.put("schedulerTime", System.currentTimeMillis());
            Properties packageUserProps = new Properties();
            // The login ID is kept for the network device rescan further down; the user ID goes
            // into the properties for the package upgrade task.
            Long userID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
            Long loginID = DCCoreUserHandler.getLoginId("DC-SYSTEM-USER");
            packageUserProps.put("userName", "DC-SYSTEM-USER");
            packageUserProps.put("userId", userID);
            // Package upgrade runs in the background as the system user on every call, whatever
            // the sync status.
            ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.swpackage.task.AutoPackageUpgradeTask", packageTaskInfoMap, packageUserProps);
            // Unboxed in the if below, so the bean must return a non-null value; a null would
            // throw and send control to onException.
            Boolean osVersionSyncStatus = dbSyncProps.getOsVersionSyncStatus();
            new VMPApplicationAddOnHandler();
            DCMetaDataUtil.getInstance();
            if (osVersionSyncStatus) {
                String osVersionFilePath = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator + "OSDetection.json.gz";
                // Registers the OS detection archive from the client data directory so it is
                // handed out as a per-customer sync entry.
                DCApiFactoryProvider.getPatchDBSyncApi().addEntryForCustomer("OS-Detection", "OSDetection.json.gz", DCMetaDataUtil.OS_DETECTION_DATA, osVersionFilePath, "OSVersionBlockID");
            }
            Boolean uploadPatchesJSONSyncStatus = dbSyncProps.getUploadPatchesJSONSyncStatus();
            // Also unboxed directly, so the same non-null rule applies to the upload-patches flag.
            if (uploadPatchesJSONSyncStatus) {
                String osVersionFilePath = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator + "upload-patches.json";
                DCApiFactoryProvider.getPatchDBSyncApi().addEntryForCustomer("upload-patches", "upload-patches.json", DCMetaDataUtil.UPLOAD_PATCHES_DATA, osVersionFilePath,
                        "UploadPatchesBlockID");
            }
            // A changed Windows database or a changed AV update both stamp PatchResources with the
            // current epoch time in seconds (for example 1700000000123 ms becomes "1700000000")
            // and regenerate metadata, so clients see a newer value and fetch resources again.
            if (windowsexecutionStatus == 0 || dbSyncProps.getAvUpdateExecutionStatus() == 0) {
                Long startTime = new Long((System.currentTimeMillis()) / 1000);
                String mdParamName = "PatchResources";
                String mdParamValue = startTime.toString();
                dcmetautil.addOrUpdateMetaDataParam(mdParamName, mdParamValue, true);
                dcmetautil.generateMetaData(true);
            }

            // Runs when vulnerability support is on and Windows did not report in-sync, which
            // covers both a change (0) and a failure.
            if (VMPApplicationAddOnHandler.isVulnerabilityEnabled() && windowsexecutionStatus != 1) {
                Long startTime = new Long((System.currentTimeMillis()) / 1000);

                String mdParamName = "VulnerableResources";
                String mdParamValue = startTime.toString();

                dcmetautil.addOrUpdateMetaDataParam(mdParamName, mdParamValue, true);
                dcmetautil.generateMetaData(true);

                // From here on the Windows status decides the overall outcome unless the Mac step
                // below replaces it.
                executionStatus = windowsexecutionStatus;

                Properties taskProps = new Properties();
                boolean performSummary = true;
                boolean updateTrend = false;
                taskProps.put("performMatrixSummary", performSummary);
                taskProps.put("updateVulTrend", updateTrend);
                taskProps.put("reason", "Via DB Sync");
                // Requests a matrix summary but no trend update, and tags the run with a reason so
                // it can be told apart from other summary triggers.
                VulSummaryHandler.getInstance().performTechSummary(taskProps);

            }

            if (NetworkDevicesUtil.getInstance().isNetworkDevicesEnabled()) {
                // Only a changed (0) or in-sync (1) network device status triggers a rescan; a
                // failed status leaves devices as they are.
                if ((netdevexecutionStatus == 0) || (netdevexecutionStatus == 1)) {

                    Long[] customerIds = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();

                    Map configFieldsMap = new HashMap();
                    Persistence persistence = SyMUtil.getPersistence();
                    // Null criteria fetch every NWScanDetails row, so every scanned device is
                    // queued again.
                    DataObject nwScanDetailsDO = persistence.get("NWScanDetails", (Criteria) null);
                    Iterator rowIterator = nwScanDetailsDO.getRows("NWScanDetails");
                    Row nwScanDetailsRow;
                    List nwresourceIDs = new ArrayList();
                    while (rowIterator.hasNext()) {
                        nwScanDetailsRow = (Row) rowIterator.next();
                        nwresourceIDs.add(nwScanDetailsRow.get("RESOURCE_ID"));
                    }
                    configFieldsMap.put("resIds", nwresourceIDs);
                    configFieldsMap.put("dbsync",true);
                    // With no scanned devices or no customers nothing is sent; otherwise the same
                    // full resource list is passed once for each customer ID.
                    if (!nwresourceIDs.isEmpty()) {
                        if ((customerIds != null) && (customerIds.length > 0)) {
                            for (Long customerID : customerIds) {
                                NetworkDevicesService.getInstance().scanNetworkDevices(nwresourceIDs, customerID, loginID, configFieldsMap);
                            }
                        }
                    }
                }
            }

            // Any Mac status other than in-sync stamps MacPatchResources and then becomes the
            // overall status, so a Mac failure or change wins over the Windows result.
            if (macexecutionStatus != 1) {
                Long startTime = new Long((System.currentTimeMillis()) / 1000);
                String mdParamName = "MacPatchResources";
                String mdParamValue = startTime.toString();
                dcmetautil.addOrUpdateMetaDataParam(mdParamName, mdParamValue, true);
                dcmetautil.generateMetaData(true);

                executionStatus = macexecutionStatus;
            }

            // Location of the Ubuntu offline metadata under the client data parent directory; if
            // it is missing, generation is forced even when the bean did not ask for it.
            Path path = Paths.get(DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + "client-data" + File.separator + "patch-resources" + File.separator + "linux" + File.separator + "ubuntu" + File.separator + "offline-meta");
            boolean isDirectDownloadEnabled = PatchUtil.getInstance().isDSDirectDownloadEnabled();
            // Offline metadata is only produced when distribution servers do not download
            // directly, and then either on request or when the directory does not exist yet.
            if (!isDirectDownloadEnabled && (isOfflineMetaGenReq || (Files.notExists(path)))) {
                Long startTime = new Long((System.currentTimeMillis()) / 1000);
                String mdParamName = "LinuxPatchResources";
                String mdParamValue = startTime.toString();
                dcmetautil.addOrUpdateMetaDataParam(mdParamName, mdParamValue, true);
                dcmetautil.generateMetaData(true);

                // The offline metadata task is only scheduled when Linux OS updates or Linux
                // third-party updates are turned on in the patch database settings.
                if (PatchDBHandler.getPatchDBSettings("ENABLE_LINUX_OS_UPDATES") || PatchDBHandler.getPatchDBSettings("ENABLE_LINUX_TP_UPDATES")) {
                    HashMap taskInfoMap = new HashMap();
                    taskInfoMap.put("taskName", "LinusOfflineMetaTask");
                    taskInfoMap.put("schedulerTime", System.currentTimeMillis());
                    Properties userProps = new Properties();
                    logger.log(Level.INFO, "After DB sync - Found Linux changes, so Linux Offline meta task called");
                    ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.me.uems.patch_mgmt.downloads.onpremises.offlinemeta.task.LinuxOfflineMetaTask", taskInfoMap, userProps);
                }
            }

            // A changed database always counts as a vulnerability change, which forces the report
            // regeneration block below to run.
            if (executionStatus == 0) {
                isVulnerabilityDBChanged = true;
                dbSyncProps.setVulnerabilityDBChanged(Boolean.TRUE);
            }

            PatchConfigUtil conf = new PatchConfigUtil();
            // These updates run on every call, including failed syncs.
            conf.updateAPDTargets(2);

            PatchDownloadUtil.getInstance().setAVPatchesInCache();
            PatchUtil.getInstance().createAPDUpdateTargetVersionScheduler();

            // Regenerates patch data only when vulnerability data changed, either as reported in
            // the bean or forced by a changed database above.
            if (isVulnerabilityDBChanged) {
                logger.log(Level.INFO, "Vul DB Changed. Hence generating reports");
                String isRetryInProgress = DBCrawlerSyncUtil.getStaticCrawlerParam("DB_SYNC_RETRY_INPROGRESS");
                // A sync that was being retried is closed out here, and the stored flag requests a
                // full summary instead of an incremental one further down.
                if ("true".equals(isRetryInProgress)) {
                    DBCrawlerSyncUtil.updateStaticCrawlerParam("DB_SYNC_RETRY_INPROGRESS", "false");
                    PatchSummaryUtil.getInstance().updatePatchReportDetails("IS_FULL_SUMMARY_REQUIRED", "true");
                }

                // Patches not required are removed first, then superseded install rows are moved
                // aside, so the summaries below only see current patches.
                EPMPatchUtil.getInstance().removeValNotRequiredPatches();

                invokePatchInstallDataCleanup();
                logger.log(Level.INFO, "DB Changes took place,so started generating reports.");
                // Read before updateLastReleaseTime runs below, so these values are the previous
                // sync's release times, each defaulting to "0".
                HashMap lastReleaseTimeMap = getLastReleaseTimeMap();
                Set<Long> allCollections = new HashSet<>();

                Properties taskProps = new Properties();
                String windowsLastReleaseTime = (String) lastReleaseTimeMap.get("WINDOWS_LAST_RELEASE_TIME");
                taskProps.setProperty("WINDOWS_LAST_RELEASE_TIME", String.valueOf(windowsLastReleaseTime));

                HashMap taskInfoMap = new HashMap();
                taskInfoMap.put("taskName", "DeploymentTSTask");
                taskInfoMap.put("schedulerTime", System.currentTimeMillis());
                // Asks the deployment troubleshooting task for a full recalculation ordered by
                // priority when the bean says post-sync calculation is needed.
                if (dbSyncProps.isPostSyncCalculationRequired()) {
                    taskProps.setProperty("FULL_SYNC_BASED_ON_PRIORITY", "true");
                }
                ApiFactoryProvider.getSchedulerAPI()
                        .executeAsynchronously("com.me.uems.patch_mgmt.deployment.troubleshooting.task.DeploymentTSTask", taskInfoMap, taskProps, null);

                //get list of platforms and flavors
                HashMap<Integer, Integer> platformDetailsMap = new HashMap<Integer, Integer>();
                List syncList = dbSyncProps.getSyncList();
                // The first flavor seen for each platform wins; for a list {platform 1, flavor 3},
                // {platform 1, flavor 5}, {platform 2, flavor 1} the map becomes {1=3, 2=1}. A
                // missing or non-numeric platform or flavor throws NumberFormatException, which
                // goes to onException.
                if (syncList != null && !syncList.isEmpty()) {
                    for (int i = 0; i < syncList.size(); i++) {
                        Properties props = (Properties) syncList.get(i);
                        int platform = Integer.parseInt(props.getProperty("platform"));
                        int flavorId = Integer.parseInt(props.getProperty("flavorId"));
                        if (!platformDetailsMap.containsKey(platform)) {
                            platformDetailsMap.put(platform, flavorId);
                        }
                    }
                }
                logger.info("Changes start time " + System.currentTimeMillis());
                // Computed once for all customers, because approvePatches reads this field rather
                // than taking it as an argument.
                newPatchIdList = getLatestPatchList(platformDetailsMap);
                ArrayList custList = (ArrayList) CustomerInfoUtil.getInstance().getCustomerInfoList();
                Iterator itr = custList.iterator();
                // For each customer, approvals must be built before collection versions are read:
                // generateSummaryReports fills latestPatchIdMap through approvePatches, and
                // updateCollectionVersion then reads it. Collection IDs go into a set so a
                // collection reached through more than one customer is only listed once.
                while (itr.hasNext()) {
                    latestPatchIdMap = new HashMap();
                    Properties custProp = (Properties) itr.next();
                    Long customerId = (Long) custProp.get("CUSTOMER_ID");
                    generateSummaryReports(platformDetailsMap, customerId, newPatchIdList);
                    PatchUtil.getInstance().generateCpsXmlInAsyncThread(customerId);
                    ArrayList<Long> apdAndTestGroupCollections = updateCollectionVersion(customerId);
                    allCollections.addAll(apdAndTestGroupCollections);
                    latestPatchIdMap = null;
                }
                newPatchIdList = null;
                // Superseded patches are checked against the previous release times, and their
                // collections join the same set, so each collection version is bumped and its XML
                // regenerated in one call.
                ArrayList<Long> supercededCollections=updateCollectionVersionForSupercededPatches(lastReleaseTimeMap);
                allCollections.addAll(supercededCollections);
                ConfigHandler.getInstance().updateVersionsAndGenerateXml(new ArrayList(allCollections));
                downloadAVUpdates(lastReleaseTimeMap);
                logger.info("Changes end time " + System.currentTimeMillis());
                // Stores the new release times only after every step that needed the old ones has
                // run.
                PatchDBUtil.getInstance().updateLastReleaseTime(dbSyncProps.getSyncList());

                writeVmwareDetailsFile();
                writeAntivirusConfFile();
                PatchUtil.getInstance().updateDiffScanSettingsXML();

                HashMap taskMapInfo = new HashMap();
                taskMapInfo.put("schedulerTime", System.currentTimeMillis());
                Properties props = new Properties();
                props.put("METHOD_EXECUTOR", "initiateResourceAndDeploymentSummaryGenForAllResources");
                props.put("isScan", false);
                props.put("checkAndUpdateApdCountData", Boolean.TRUE);
                String fallBack = PatchResourceSummaryUtil.getPatchReportDetails("fallBackResSummary");
                // A missing fallBackResSummary value counts as false; any other value is read with
                // Boolean.parseBoolean, so only "true" in any letter case turns the fallback on.
                Boolean fallBackFlag = fallBack == null ? Boolean.FALSE : Boolean.parseBoolean(fallBack);
                Logger patchSummaryLogger = Logger.getLogger("PatchSummaryLogger");
                patchSummaryLogger.log(Level.INFO,"Initiating Full RDS Summary :: TriggerPoint: DBSync");
                // A full summary is run when the stored flag asks for it, for example after a
                // retried sync, and the flag is cleared once the task is queued. Otherwise an
                // incremental summary is queued with the last sync time. With the fallback flag
                // on, the patch status is also updated right away using the same properties.
                if (PatchSummaryUtil.getInstance().isFullSummaryRequired()) {
                    logger.log(Level.INFO, "Going to generate full summary after DB sync");
                    props.put("userName", "DC-SYSTEM-USER");
                    props.put("IS_FULL_SUMMARY", "true");
                    ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.patch.util.PatchResourceSummaryGenTask", taskMapInfo, props, "patchPool");
                    if (fallBackFlag) {
                        PatchReportHandler reportHandler = new PatchReportHandler();
                        reportHandler.updatePatchStatus(props);
                    }
                    PatchSummaryUtil.getInstance().updatePatchReportDetails("IS_FULL_SUMMARY_REQUIRED", "false");
                } else {
                    PatchReportHandler reportHandler = new PatchReportHandler();
                    Long lastSyncTime = dbSyncProps.getLastSyncTime();
                    reportlogger.log(Level.INFO, "Generating patch summary after updating DB: Last sync time:" + lastSyncTime);
                    props.put("IS_DB_SYNC_SUMMARY", "true");
                    props.put("LAST_SYNC_TIME", String.valueOf(lastSyncTime));
                    ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.patch.util.PatchResourceSummaryGenTask", taskMapInfo, props, "patchPool");
                    if (fallBackFlag) {
                        reportHandler.updatePatchStatus(props);
                    }
                }
            }
            // Runs on every status. It declares Exception, so a query failure here goes to
            // onException and skips all of the status handling below.
            scheduleWOLForAPDTask();

            // Both a changed and an in-sync result mean the database now matches the source, so
            // earlier download failure, checksum and disk-space markers no longer apply.
            if ((executionStatus == 0) || (executionStatus == 1)) {
                // Clear the download failure markers once the database is in sync
                DBCrawlerSyncUtil.deleteStaticCrawlerParam("DOWNLOAD_FAILED_CRS_URL");
                DBCrawlerSyncUtil.deleteStaticCrawlerParam("CHECKSUM_MISMATCH_CRS_URL");
                SyMUtil.deleteSyMParameter("SYNC_FAILED_BY_DISK_SPACE");
            }

            // On on-premises installs, a sync that is not a forced one resets the console state
            // and hides the console message.
            if (!CustomerInfoUtil.isSAS() && !dbSyncProps.getSyncType()) {
                DCApiFactoryProvider.getPatchDBSyncApi().addForceSyncParams("console_state", "4");
                MessageProvider.getInstance().hideMessage("CONSOLE_MSG");
            }

            String remarks;
            // Changed database: records full success, stamps both the latest and the last
            // successful update times, refreshes counts, caches and Linux product XML, and removes
            // download requests for patches that have no location.
            if (executionStatus == 0) {

                if (dbSyncProps.getSyncFileStatus()) {
                    DBSyncUtil dbSyncUtil = new DBSyncUtil();
                    // Deployment stop files are only rebuilt when the bean reports that those sync
                    // files changed.
                    dbSyncUtil.generateDeploymentStopFiles(true);
                    logger.log(Level.INFO, "Deployment Files Changed During Customer Sync");
                }
                //direct download
                UpdateDBTaskUtil.getInstance().handleForDirectDownload();

                //generate client meta data post DB sync
                PatchUtil.getInstance().generateCustomerMetaPostDBSync();

                isVulnerabilityDBChanged = true;
                dbSyncProps.setVulnerabilityDBChanged(Boolean.TRUE);
                remarks = "dc.patch.updatedb.Patch_info_update_success";
                // The remark key is passed through I18N, so the task details hold localized text,
                // while LAST_UPDATE_REPORT below keeps the raw key inside [i18n] tags.
                Properties prop = UpdateDBTaskUtil.getInstance().getUpdateDetailsProp(dbSyncProps.isScan(), "COMPLETED", true, I18N.getMsg(remarks), userName);
                UpdateDBTaskUtil.getInstance().updateTaskDetails(taskId, prop);
                putil.updatePatchReportParameter("LATEST_DB_UPDATED_TIME", new Long((System.currentTimeMillis())).toString());
                putil.updatePatchReportParameter("LAST_SUCCESSFUL_DB_UPDATED_TIME", new Long((System.currentTimeMillis())).toString());

                putil.updatePatchReportParameter("LAST_UPDATE_STATUS", "dc.common.SUCCESS");
                UpdateDBTaskUtil.getInstance().hideSyncFailedMsg();
                putil.updatePatchReportParameter("LAST_UPDATE_REPORT", "[i18n]" + remarks + "[/i18n]");
                DBCrawlerSyncUtil.updateStaticCrawlerParam("db_update", "true");

                String lastpatchsupportedtime = dbSyncProps.getLastPatchSupportedTime();
                String lastappsupportedtime = dbSyncProps.getLastAppSupportedTime();

                // Patch and application counts are only generated when the sync reported a
                // supported time for them.
                if (lastpatchsupportedtime != null) {
                    PatchUtil.getInstance().generatePatchesCountPostDBSync(lastpatchsupportedtime);
                }

                if (lastappsupportedtime != null) {
                    PatchUtil.getInstance().generateAppsCountPostDBSync(lastappsupportedtime);
                }

                MessageProvider.getInstance().hideMessage("VUL_DB_NOT_UPTODATE");
                PatchUtil.addOrUpdateVulDBRemarksHash("Sync Status", "Success");

                MessageProvider.getInstance().hideMessage("MAC_PATCH_INTRO");

                MessageProvider.getInstance().hideMessage("UNINSTALL_PATCH_INTRO");

                DCApiFactoryProvider.getPatchDBSyncApi().updateDefaultProxyDetails();

                EPMPatchUtil.getInstance().reDownloadUpdatedPatchesAndFiles();

                ArrayList notSupportedPatches = EPMPatchUtil.getInstance().getNotSupportedPatches();
                // The lists are only cached when they have between 1 and 499 entries; an empty or
                // larger list leaves the cached value as it was.
                if (!notSupportedPatches.isEmpty() && notSupportedPatches.size() < 500) {
                    CacheAccess.getListImpl().OrgCache.key("NON_SUPPORTED_PATCHES").set(notSupportedPatches);
                }

                ArrayList notSupportedProducts = EPMPatchUtil.getInstance().getNotSupportedProducts();
                if (!notSupportedProducts.isEmpty() && notSupportedProducts.size() < 500) {
                    CacheAccess.getListImpl().OrgCache.key("NON_SUPPORTED_PRODUCTS").set(notSupportedProducts);
                }

                reGenerateProductXmlForLinux();

                removeNonSupportedPatchesFromPatchDownloadRequest();
            } else if (executionStatus == 1) {
                remarks = "dc.patch.PATCH_DB_IN_SYNC";
                UpdateDBTaskUtil.getInstance().handleForDirectDownload();
                Properties prop = UpdateDBTaskUtil.getInstance().getUpdateDetailsProp(dbSyncProps.isScan(), "COMPLETED", true, I18N.getMsg(remarks), userName);
                UpdateDBTaskUtil.getInstance().updateTaskDetails(taskId, prop);
                putil.updatePatchReportParameter("LATEST_DB_UPDATED_TIME", new Long((System.currentTimeMillis())).toString());
                putil.updatePatchReportParameter("LAST_UPDATE_STATUS", "dc.common.SUCCESS");

                UpdateDBTaskUtil.getInstance().hideSyncFailedMsg();
                putil.updatePatchReportParameter("LAST_UPDATE_REPORT", "[i18n]" + remarks + "[/i18n]");
                DBCrawlerSyncUtil.updateStaticCrawlerParam("db_update", "true");
                MessageProvider.getInstance().hideMessage("VUL_DB_NOT_UPTODATE");
                PatchUtil.addOrUpdateVulDBRemarksHash("CHECK_FOR_UPDATES", "Completed");
                PatchUtil.addOrUpdateVulDBRemarksHash("Sync Status", "Sync");
                DCApiFactoryProvider.getPatchDBSyncApi().updateDefaultProxyDetails();
            } else {
                UpdateDBTaskUtil.getInstance().handleForDirectDownload();
                remarks = "dc.patch.common.PATCH_VUL_DB_UPDATE_FAILED";
                putil.updatePatchReportParameter("LAST_UPDATE_STATUS", "dc.common.FAILURE");

                DCApiFactoryProvider.getPatchDBSyncApi().sendPatchDbSyncFailMsg(null, I18N.getMsg(remarks), true);
                putil.updatePatchReportParameter("LAST_UPDATE_REPORT", "[i18n]" + remarks + "[/i18n]");
                Properties prop = UpdateDBTaskUtil.getInstance().getUpdateDetailsProp(dbSyncProps.isScan(), "FAILED", true, I18N.getMsg(remarks), userName);
                UpdateDBTaskUtil.getInstance().updateTaskDetails(taskId, prop);
                PatchUtil.addOrUpdateVulDBRemarksHash("CHECK_FOR_UPDATES", "Failed");
                PatchUtil.addOrUpdateVulDBRemarksHash("Sync Status", "failed");
                Properties syncResult = dbSyncProps.getSyncResult();
                if (syncResult != null) {
                    putil.updatePatchReportParameter("LAST_UPDATE_ERROR_CODE", syncResult.getProperty("LAST_UPDATE_ERROR_CODE", "-1"));
                    putil.updatePatchReportParameter("LAST_DB_UPDATE_ERROR_MSG_KEY", syncResult.getProperty("LAST_DB_UPDATE_ERROR_MSG_KEY", ""));
                    putil.updatePatchReportParameter("LAST_DB_UPDATE_ERROR_MSG_ARGS", syncResult.getProperty("LAST_DB_UPDATE_ERROR_MSG_ARGS", ""));
                    putil.updatePatchReportParameter("LAST_DB_UPDATE_DOWNLOAD_FAILED_URL", syncResult.getProperty("LAST_DB_UPDATE_DOWNLOAD_FAILED_URL", ""));
                }
            }
            // Stored on the bean so the mail checks after the main block can tell an in-sync run
            // from the others.
            dbSyncProps.setRemarks(remarks);

            // Guarded on its own, so a failure while logging the completion does not reach
            // onException.
            try {
                Logger crslogger = Logger.getLogger("CRSLogger");
                crslogger.log(Level.INFO, "Patch DB Sync completed with remarks : {0}", I18N.getMsg(remarks));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception excep) {
            onException(excep, userName);
            dbSyncProps.setUpdateRunning(Boolean.FALSE);
        }
        //after all processing above while purging if an exception occurs or some other exceptions occurs, it forfeits a parameter, so make sure its value is set to false
        try {
            // Always cleared, even after a failure, so a new database update is not blocked by a
            // stale in-progress flag.
            DBCrawlerSyncUtil.updateStaticCrawlerParam("dbupdate_inprogress", "false");
            putil.checkToShowSyncNowMsg();
            putil.resumePatchScanQueue();

            // Reapply the proxy settings to the download manager for local DB updates
            if (dbSyncProps.getIsLocalDBUpdate() != null) {
                DownloadManager dwnManager = DownloadManager.getInstance();
                Properties proxyDetails = putil.getProxyConfiguration();
                dwnManager.setProxyConfiguration(proxyDetails);
            }
            String patchMgmtUpdatesServer = PatchUtil.getInstance().getPatchDBParameter("patch_tuesday_last_modified_time");
            String fileVersionForPatchMgmtUpdates = PatchTuesdayUtil.getLastModifiedTimeForPatchMgmt();
            // Patch Tuesday data is refreshed when no server time is stored, or when the file's
            // time differs ignoring case. A null file time with a stored server time leaves it
            // unchanged.
            if (patchMgmtUpdatesServer == null || (fileVersionForPatchMgmtUpdates != null && !patchMgmtUpdatesServer.equalsIgnoreCase(fileVersionForPatchMgmtUpdates))) {
                PatchTuesdayUtil patchTuesdayUtil = new PatchTuesdayUtil();
                patchTuesdayUtil.updateTuesdayParamsAndRoadmaps();
            }

            Properties taskStatusProps = new Properties();
            String taskRemarks = putil.generateTaskRemarks(taskId);

            // An empty or null remark from generateTaskRemarks is treated as success, and the task
            // is marked completed with a default remark.
            if (taskRemarks == null || taskRemarks.equals("")) {
                taskRemarks = "Task is successfully completed";
                taskStatusProps.put("STATUS", "COMPLETED");
                taskStatusProps.put("COMPLETIONTIME", new Long(System.currentTimeMillis()));
                taskStatusProps.put("REMARKS", taskRemarks);
                // Task details are only written on on-premises installs.
                if (!CustomerInfoUtil.isSAS) {
                    TaskUtil.getInstance().updateTaskDetails(taskId, taskStatusProps);
                }
                // Re-reads the flag set to false above, so the cleanup only runs if no other
                // update has set it again in between.
                String dbupdate_inprogress = DBCrawlerSyncUtil.getStaticCrawlerParam("dbupdate_inprogress");
                if ((dbupdate_inprogress != null) && (dbupdate_inprogress.equalsIgnoreCase("false"))) {
                    Long TaskId = ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule("AutoUpdateDBScheduler");
                    // Deletes the other UpdateDB task rows of type 5 while keeping the row that
                    // belongs to the AutoUpdateDBScheduler schedule; a failed delete is logged and
                    // the remaining steps still run.
                    Criteria deleteCriteria = new Criteria(Column.getColumn("TaskDetails", "TASK_ID"), TaskId, QueryConstants.NOT_EQUAL);
                    deleteCriteria = deleteCriteria.and(new Criteria(Column.getColumn("TaskDetails", "TASKNAME"), "UpdateDB", QueryConstants.EQUAL));
                    deleteCriteria = deleteCriteria.and(new Criteria(Column.getColumn("TaskDetails", "TYPE"), new Integer(5), QueryConstants.EQUAL));

                    try {
                        DataAccess.delete(deleteCriteria);
                    } catch (DataAccessException ex) {
                        Logger.getLogger(DCTaskExecutor.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }

            // Only used in the log message further down; with no task ID it stays null.
            Properties mailProps = null;
            if (taskId != null) {
                mailProps = putil.getMailContentProperties(taskId, 5);
            }

            String email = EMailAddressHandler.getInstance().getEMailAddress("AutoUpdateDBTask");
            String isSchModeStr = dbSyncProps.getIsSchModeStr();
            String remarks = Optional.ofNullable(dbSyncProps.getRemarks()).orElse("");

            // Mail needs a configured address plus one of three cases: a scheduled run, a result
            // other than in-sync, or a forced sync. For example, a manual run that found the
            // database in sync and was not forced sends no mail.
            if ((email != null) && (!email.isEmpty()) && (((isSchModeStr != null) && (isSchModeStr.equalsIgnoreCase("true"))) || (!remarks.equals("dc.patch.PATCH_DB_IN_SYNC")) || dbSyncProps.getSyncType())) {
                String taskClassName = "com.adventnet.sym.server.patch.task.UpdateDBMailAlert";
                HashMap taskInfoMap = new HashMap();
                taskInfoMap.put("taskName", "UpdateDBMailAlert");
                // The mail task is scheduled to start 120000 ms (two minutes) from now rather than
                // right away.
                taskInfoMap.put("schedulerTime", System.currentTimeMillis() + 120000);
                Properties mailProperties = new Properties();
                mailProperties.put("taskID", taskId);
                mailProperties.put("email", email);
                mailProperties.put("lastappsupportedtime", dbSyncProps.getLastAppSupportedTime());
                mailProperties.put("lastpatchsupportedtime", dbSyncProps.getLastPatchSupportedTime());
                mailProperties.put("forcesync", dbSyncProps.getSyncType());
                // Old alert data is removed before the new mail task is queued, and the push
                // notification is only sent when mail is sent.
                deleteOldAlertData();
                ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(taskClassName, taskInfoMap, mailProperties);
                sendForceSyncNotification(dbSyncProps.getSyncType());

            }
            // Forced-sync markers are reset on every run, so the next sync is a normal one unless
            // it is forced again.
            DCApiFactoryProvider.getPatchDBSyncApi().addForceSyncParams("ForceSync", "false");
            DCApiFactoryProvider.getPatchDBSyncApi().addForceSyncParams("syncInitiated", "false");

            //Latest SW template notification mail alert
            String swTemplateEmail = EMailAddressHandler.getInstance().getEMailAddress("LatestSWTemplateNotifyTask");
            // The software template alert is sent whenever an address is set and the result is not
            // in-sync, including after a failure.
            if (swTemplateEmail != null && !swTemplateEmail.isEmpty() && (remarks == null || !remarks.equals("dc.patch.PATCH_DB_IN_SYNC"))) {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("TaskID", taskId);
                jsonObj.put("Email", swTemplateEmail);
                deleteOldSWAlertData();
                DCEMailAlertsHandler.getInstance().sendEMailAlerts("update-sw-template-alert", "LatestSWTemplateNotifyTask", jsonObj);
            }

            Properties patchReportDetails = putil.getPatchReportDetails();
            String updateStatus = (String) patchReportDetails.get("LAST_UPDATE_STATUS");
            // Compares against both the raw key and its localized text, because the stored status
            // may hold either form.
            if (updateStatus != null && (updateStatus.equalsIgnoreCase("dc.common.SUCCESS") || updateStatus.equalsIgnoreCase(I18N.getMsg("dc.common.SUCCESS")))) {
                // After a successful update, removes APD task rows for products that are no longer
                // supported, then stores the highest supported times.
                updateApdTaskToApplicationTable();

                Long lastPatchSupportedTime=null;
                Long lastAppSupportedTime=null;
                // Null criteria take the maximum over the whole table; an empty table gives null
                // and the stored parameter is left as it was.
                lastPatchSupportedTime = (Long) DBUtil.getMaxOfValue("PatchDetails", "SUPPORTEDTIME", (Criteria) null);
                if (lastPatchSupportedTime != null) {
                    SyMUtil.updateSyMParameter("LAST_PATCH_SUPPORT_TIME", lastPatchSupportedTime.toString());
                }
                lastAppSupportedTime = (Long) DBUtil.getMaxOfValue("DCSupportedApplications", "SUPPORTEDTIME", (Criteria) null);
                if (lastAppSupportedTime != null) {
                    SyMUtil.updateSyMParameter("LAST_APPLICATION_SUPPORT_TIME", lastAppSupportedTime.toString());
                }
                String swUpdateRequiredData = DBCrawlerSyncUtil.getCrawlerParam("SWUpdateRequiredData");
                // Software data is migrated once per crawler request, then the crawler flag is
                // deleted so the next sync does not migrate again.
                if (swUpdateRequiredData != null && swUpdateRequiredData.equalsIgnoreCase("true")) {
                    SWPackageUtil.getInstance().migrateSWDataDuringPPM();
                    DBSyncHandler.deleteCrawlerParameter("SWUpdateRequiredData");
                }
            }

            PatchUtil.getInstance().generateServerAppsXMLPostDBSync();

            logger.log(Level.INFO, "Successfully sent mail with mail properties : " + mailProps);
            boolean isSuseScheduleActive = ApiFactoryProvider.getSchedulerAPI().isScheduleCreated("SuseAuthtokenTask");
            if (isSuseScheduleActive) {
                String freqStr = putil.getPatchDBParameter("SUSE_TASK_FREQUENCY");
                String crawlerFreqStr = EPMPatchUtil.getInstance().getPatchCrawlerParamsValue("SUSE_TASK_FREQUENCY");
                // The SUSE token schedule is rebuilt only when both the stored and crawler
                // frequencies exist and differ; a non-numeric crawler value throws and is caught
                // by the outer handler.
                if (freqStr != null && crawlerFreqStr != null && !crawlerFreqStr.equals(freqStr)) {
                    int frequency = Integer.parseInt(crawlerFreqStr);
                    SuseSettingsUtil.createSuseTokenScheduler(frequency);
                    putil.setPatchDBParam("SUSE_TASK_FREQUENCY", crawlerFreqStr);
                    logger.log(Level.INFO, "SUSE Schedule freq changed to " + crawlerFreqStr);
                }
                logger.log(Level.INFO, "SUSE Schedule active");
            } else {
                logger.log(Level.INFO, "SUSE Schedule inactive");
            }

            try{
                logger.log(Level.INFO,"Updating Quick scheduler time initiated");
                // Failures here are only printed, so they do not affect the steps that follow.
                checkAndUpdateQuickScheduler();
            }catch(Exception e){
                e.printStackTrace();
            }

        } catch (Exception ee) {
            ee.printStackTrace();
        }

        // Each of the next two steps has its own try, so a failure in one does not stop the other.
        try {
            new PatchDBHandler().updateStaticVariables(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            PatchSummaryUtil.getInstance().updatePatchReportDetails("NEW_PATCHES_COUNT", EPMPatchUtil.getInstance().getNewPatchesCount());
            PatchSummaryUtil.getInstance().updatePatchReportDetails("ALL_PATCHES_COUNT", EPMPatchUtil.getInstance().getAllPatchesCount());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // These setting updates run outside any try block, so an exception from them leaves the
        // method and skips the calls after it.
        if (!CustomerInfoUtil.isSAS()) {
            // On-premises only: these three read crawler parameters and apply settings tied to
            // build numbers.
            updateROSummaryStatus();
            updateAcceptPatchFromStoreParam();
            updateOfflineMetaDloadFrequency();    
        }
        // Software component flow is skipped when the product is PMP.
        if(!CustomerInfoUtil.isPMP()){
            updateSWComponentFlow();
        }
        deploymentTroubleShootEnableOrDisable();

        updateNewGZipFlowStatus();
        disableDSLogSwitch();
        updateBIOSPasswordProtectionSettings();

        String product = ProductUrlLoader.getInstance().getValue("productcode");
        CustomerInfoUtil.getInstance();
        // Security feed alerts are only mailed on SaaS installs.
        if (CustomerInfoUtil.isSAS()) {
            SecurityFeedsNotificationUtil.getInstance().sendSecurityFeedEmailAlert(product);
        }
        VulnIntegrationUtil.getInstance().updateSupercededPatches();

        return dbSyncProps;
    }

    /**
     * A left join with a null DCSupportedApplications.PRODUCTID finds APD task rows whose product
     * is no longer supported, and those product IDs are deleted in one IN query. For example, APD
     * rows for products 10 and 11 where only 10 is supported delete the rows for 11. Errors are
     * only logged.
     */
    public static void updateApdTaskToApplicationTable() {
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("APDTaskToApplications"));
            selectQuery.addSelectColumn(new Column("APDTaskToApplications", "*"));
            selectQuery.addJoin(new Join("APDTaskToApplications", "DCSupportedApplications", new String[]{"PRODUCT_ID"}, new String[]{"PRODUCTID"}, Join.LEFT_JOIN));
            selectQuery.setCriteria(new Criteria(Column.getColumn("DCSupportedApplications", "PRODUCTID"), null, QueryConstants.EQUAL));
            DataObject dataObject = DataAccess.get(selectQuery);
            if (!dataObject.isEmpty()) {
                Iterator iterator = dataObject.getRows("APDTaskToApplications");
                if (iterator != null) {
                    HashSet<Integer> prodIds = new HashSet<>();
                    while (iterator.hasNext()) {
                        Row row = (Row) iterator.next();
                        prodIds.add((Integer) row.get("PRODUCT_ID"));
                    }
                    if (!prodIds.isEmpty()) {
                        DeleteQuery deleteQuery = new DeleteQueryImpl("APDTaskToApplications");
                        deleteQuery.setCriteria(new Criteria(Column.getColumn("APDTaskToApplications", "PRODUCT_ID"), prodIds.toArray(), QueryConstants.IN));
                        DataAccess.delete(deleteQuery);
                        logger.log(Level.INFO, "Successfully updated ApdTaskToApplication table");
                        logger.log(Level.INFO, "Removed Not Supporting Applications: " + prodIds.toString());
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while updating ApdTaskToApplication table", e);
        }
    }

    /**
     * Builds the push summary from the stored patch and application counts, kept as strings and
     * defaulting to "0" when missing.
     */
    private Map getCustomPayLoad() {
        Map customMap = new HashMap();
        PatchUtil putil = PatchUtil.getInstance();
        Properties patchReportDetails = putil.getPatchReportDetails();
        String patch_count = (String) patchReportDetails.get("PATCH_COUNT");
        if (patch_count == null) {
            patch_count = "0";
        }

        String apps_count = (String) patchReportDetails.get("APPLICATIONS_COUNT");
        if (apps_count == null) {
            apps_count = "0";
        }
        customMap.put("newApplications", apps_count);
        customMap.put("newPatches", patch_count);
        return customMap;
    }

    /**
     * Sends the post-sync push notification to users subscribed to the update module. Empty IDs
     * are filtered out, so "3,,7" gives [3, 7] and an empty string gives an empty list. Parsing
     * happens before the try, so a non-numeric ID throws to the caller. A forced sync adds a link
     * and uses a different title.
     */
    private void sendForceSyncNotification(boolean isForceSync) {

        String userIds = DCPushNotificationUtil.getInstance().getPushNotifyUsersByModuleName("AutoUpdateDBTask");
        List<Long> userIdList = Stream.of(userIds.split(",")).filter(StringUtils::isNotEmpty).map(Long::parseLong).collect(Collectors.toList());
        try {
            Map customMap = getCustomPayLoad();
            CustomPayload customPayload = new CustomPayload.Builder(CustomPayload.NotificationType.INFORMATION).withSummary(customMap).build();
            String title = "Patch DataBase Sync Completed";
            if (isForceSync) {
                customPayload = new CustomPayload.Builder(CustomPayload.NotificationType.INFORMATION).withSummary(customMap).withLink("https://www.examplesoft.example/products/patch-database-sync.html").build();
                title = "Patch DB sync initiated by ExampleSoft";
            }

            String message = "Completed on " + SyMUtil.getCurrentTimeWithDate();
            CustomNotificationPayload customNotificationPayload = new CustomNotificationPayload.Builder().withTitle(title).withMessage(message).withPayload(customPayload).build();
            PushNotificationUtil.getInstance().sendPushNotificationWithCustomPayload(userIdList, customNotificationPayload);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception on sending mobile Notification for DB Sync", e);
        }
    }

    /**
     * Older JSON push format carrying the same counts as getCustomPayLoad; failures are logged as
     * warnings and not rethrown.
     */
    private void sendMobileNotification() {

        JSONObject messageObject = new JSONObject();
        JSONObject customPayLoad = new JSONObject();
        try {
            logger.log(Level.INFO, "UpdateDBTaskUtil - Started sendMobileNotification ");

            String userIds = DCPushNotificationUtil.getInstance().getPushNotifyUsersByModuleName("AutoUpdateDBTask");
            List<Long> userIdList = Stream.of(userIds.split(",")).filter(StringUtils::isNotEmpty).map(Long::parseLong).collect(Collectors.toList());

            messageObject.put("title", "Patch DataBase sync Triggered By ExampleSoft");
            String message = "Completed on " + SyMUtil.getCurrentTimeWithDate();
            messageObject.put("message", message);
            customPayLoad.put("n_type", "prod");

            customPayLoad.put("moduleId", 6);
            updateCustomPayLoad(customPayLoad);
            PushNotificationUtil.getInstance().sendPushNotification(userIdList, messageObject, customPayLoad);
            logger.log(Level.INFO, "UpdateDBTaskUtil - Completed sendMobileNotification ");
        } catch (Exception e) {
            logger.log(Level.WARNING, "UpdateDBTaskUtil - Exception in sending mobile Notification ", e);
        }

    }

    /**
     * Same count lookup as getCustomPayLoad, but written into a JSON payload; a failure leaves the
     * payload without the count fields.
     */
    private void updateCustomPayLoad(JSONObject customPayLoad) {
        try {
            PatchUtil putil = PatchUtil.getInstance();
            Properties patchReportDetails = putil.getPatchReportDetails();
            String patch_count = (String) patchReportDetails.get("PATCH_COUNT");
            if (patch_count == null) {
                patch_count = "0";
            }

            String apps_count = (String) patchReportDetails.get("APPLICATIONS_COUNT");
            if (apps_count == null) {
                apps_count = "0";
            }
            customPayLoad.put("newApplications", apps_count);
            customPayLoad.put("newPatches", patch_count);
        } catch (Exception e) {
            logger.log(Level.WARNING, "UpdateDBTaskUtil - Exception in updateCustomPayLoad " + e);
        }

    }

    /**
     * Runs four statements on one connection in a set order: copy superseded install rows into
     * SupercededInstallPatchStatus, delete them from InstallPatchStatus, insert freshly computed
     * rows into InstallPatchStatus, then delete rows from the superseded table whose patch is no
     * longer superseded. Copying must come first or the deleted rows would be lost. A failure
     * stops the remaining steps, and every statement and the connection are closed in the finally
     * block.
     */
    private void invokePatchInstallDataCleanup() {
        Connection conn = null;
        PreparedStatement insertSipsStatement = null;
        PreparedStatement deleteIpsStatement = null;
        PreparedStatement ipsInsertStatement = null;
        PreparedStatement deleteSipsStatement = null;

        try {
            conn = RelationalAPI.getInstance().getConnection();
            // inserting installed details to SupercededInstallPatchStatus
            String sql = insertIntoSupercededInstallPatchStatus();
            String supercededIPSInsert = DBUtil.getInsertIntoSelectQuery("SupercededInstallPatchStatus", sql);
            insertSipsStatement = conn.prepareStatement(supercededIPSInsert);
            logger.info("inserting into supercededIPS using the query: " + supercededIPSInsert);
            int insertSipsStatus = RelationalAPI.getInstance().executeUpdate(insertSipsStatement);
            logger.info("inserting into supercededIPS status: " + insertSipsStatus);
            // delete inserted record from InstallPatchStatus
            DeleteQuery deleteIPS = new DeleteQueryImpl("InstallPatchStatus");
            deleteIPS.addJoin(new Join("InstallPatchStatus", "Patch", new String[]{"PATCH_ID"}, new String[]{"PATCHID"}, Join.INNER_JOIN));
            Criteria installPatchSupercedCrit = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), 0, QueryConstants.NOT_EQUAL);
            // With the superseded-patches extension on, only superseded patches that also match
            // the extension-month criteria are removed from InstallPatchStatus, which needs the
            // PatchDetails join.
            if (PatchDBHandler.isSupersededPatchesExtensionSupported()) {
                Join patchDetailsJoin = new Join("Patch", "PatchDetails", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
                deleteIPS.addJoin(patchDetailsJoin);
                deleteIPS.setCriteria(installPatchSupercedCrit.and(PatchDBHandler.getCriForSupersededPatchesOlderThanExtensionMonth()));
            } else {
                deleteIPS.setCriteria(installPatchSupercedCrit);
            }

            String deleteIPSQuery = RelationalAPI.getInstance().getDeleteSQL(deleteIPS);
            logger.info("deleting from IPS using the query: " + deleteIPSQuery);
            deleteIpsStatement = conn.prepareStatement(deleteIPSQuery);
            int deleteIpsStatus = RelationalAPI.getInstance().executeUpdate(deleteIpsStatement);
            logger.info("Deleting inserted record from IPS status: " + deleteIpsStatus);
            // Insert super set on the InstallPatchStatus
            String ipsInsert = DBUtil.getInsertIntoSelectQuery("InstallPatchStatus", PatchDBUtil.getInstance().getPatchInsertInstallPatchStatusDataSQL());
            ipsInsertStatement = conn.prepareStatement(ipsInsert);
            logger.info("inserting into IPS using the query: " + ipsInsert);
            int insertIpsStatus = RelationalAPI.getInstance().executeUpdate(ipsInsertStatement);
            logger.info("inserting into IPS status: " + insertIpsStatus);
            // delete record from calculates installed status back to SupercededInstallPatchStatus 
            DeleteQuery deleteSupercededIPS = new DeleteQueryImpl("SupercededInstallPatchStatus");
            deleteSupercededIPS.addJoin(new Join("SupercededInstallPatchStatus", "Patch", new String[]{"PATCH_ID"}, new String[]{"PATCHID"}, Join.INNER_JOIN));
            Criteria deletePatchSupercedCrit = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), 0, QueryConstants.EQUAL);
            // With the extension on, a row leaves the superseded table when its patch is no longer
            // superseded or when its release time matches the extension-months criterion.
            if (PatchDBHandler.isSupersededPatchesExtensionSupported()) {
                Join patchDetailsJoin = new Join("Patch", "PatchDetails", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
                deleteSupercededIPS.addJoin(patchDetailsJoin);
                deleteSupercededIPS.setCriteria(deletePatchSupercedCrit.or(new Criteria(new Column("PatchDetails", "RELEASEDTIME"), Long.valueOf(PatchDBHandler.getSupersededMonthsInMills()), 5)));
            } else {
                deleteSupercededIPS.setCriteria(deletePatchSupercedCrit);
            }
            String deleteSIPSQuery = RelationalAPI.getInstance().getDeleteSQL(deleteSupercededIPS);
            logger.info("deleting from supercededIPS using the query: " + deleteSIPSQuery);
            deleteSipsStatement = conn.prepareStatement(deleteSIPSQuery);
            int deleteSipsStatus = RelationalAPI.getInstance().executeUpdate(deleteSipsStatement);
            logger.info("Deleting inserted record from SIPS status: " + deleteSipsStatus);
        } catch (Exception e) {
            e.printStackTrace();
            logger.info(e.getMessage());
        } finally {
            try {
                if (insertSipsStatement != null) {
                    insertSipsStatement.close();
                }
                if (deleteIpsStatement != null) {
                    deleteIpsStatement.close();
                }
                if (ipsInsertStatement != null) {
                    ipsInsertStatement.close();
                }
                if (deleteSipsStatement != null) {
                    deleteSipsStatement.close();
                }
            } catch (SQLException sqex) {
                logger.severe("Cannot close statement during invoke patch clean up.");
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException sqex) {
                logger.severe("Cannot close connection during invoke patch clean up.");
            }
        }
    }

    /**
     * Prefixes the target column list to the select SQL from PatchDBUtil so the INSERT INTO ...
     * SELECT lines up column by column; if the select cannot be built, only the column list is
     * returned.
     */
    private String insertIntoSupercededInstallPatchStatus() {
        String sql = "(RESOURCE_ID,PATCH_ID,DEPLOY_STATUS,DEPLOY_STATUS_ID,REMARKS,REMARKS_ARGS,"
                + "INSTALLED_TIME,ERROR_CODE,UPDATED_TIME,COLLECTION_ID) ";
        try {
            sql = sql + PatchDBUtil.getInstance().getPatchInsertSupercededInstallPatchStatusDataSQL();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sql;
    }

    /**
     * To get latest Patch List in all the platforms
     *
     * @param platformDetailsMap platform to flavor map
     * @return ArrayList newly added patch ID list
     */
    public ArrayList getLatestPatchList(HashMap<Integer, Integer> platformDetailsMap) {
        ArrayList newPatchList = new ArrayList();
        try {
            Criteria releaseTimePlatformCriteria = PatchDBUtil.getInstance().getPlatformLatestTimeCriteria(platformDetailsMap);
            releaseTimePlatformCriteria = releaseTimePlatformCriteria.and(PatchDBUtil.getInstance().getLatestPatchDefaultCriteria());
            SelectQuery selectQuery = EPMQueryProvider.getInstance().getLatestPatchQuery(releaseTimePlatformCriteria, true);
            logger.info("Latest Patch query... " + RelationalAPI.getInstance().getSelectSQL(selectQuery));
            DataObject newPatchesDO = ApiFactory.getEPMPersistence().get(selectQuery);
            if (newPatchesDO != null && !newPatchesDO.isEmpty()) {
                Iterator it = newPatchesDO.getRows("PatchDetails");
                while (it.hasNext()) {
                    Row newPatchRow = (Row) it.next();
                    Long patchId = (Long) newPatchRow.get("PATCHID");
                    newPatchList.add(patchId);
                }
            }
        } catch (Exception e) {
            logger.severe("Error while getting the latest patches " + e);
        }
        return newPatchList;
    }

    /**
     * Generate the summary
     *
     * @param platformDetailsMap platform to flavor map
     * @param customerId of new patches
     * @param newPatchIdList newly added patch ID list
     */
    public void generateSummaryReports(HashMap<Integer, Integer> platformDetailsMap, Long customerId, ArrayList newPatchIdList) {
        try {
            PatchUtil.getInstance().removeSupersededPatches();

            PatchDeclineHandler patchHandler = new PatchDeclineHandler();
            if (!newPatchIdList.isEmpty()) {
                patchHandler.addToDeclinedPatch(customerId, newPatchIdList);
            }
            if (!platformDetailsMap.isEmpty()) {
                approvePatches(platformDetailsMap, customerId);
            }
        } catch (Exception e) {
            logger.severe("Error while generating summary " + e);
        }
    }

    /**
     * To get latest patch in each platforms
     *
     * @param platformDetailsMap platform to flavor map
     * @param custId customer ID of new patches
     */
    private void approvePatches(HashMap<Integer, Integer> platformDetailsMap, Long custId) {
        try {
            HashMap patchdetails = new HashMap();
            boolean isManualPatchApprovalEnabled = PatchUtil.getInstance().isgeneralPatchSettingsEnabled(custId, "PATCH_APPROVAL");
            HashMap latestPatchMap = PatchDBUtil.getInstance().getLatestPatches(custId, platformDetailsMap, newPatchIdList);

            HashSet unapprovePatchSet = (HashSet) latestPatchMap.get(UNAPPROVED);
            HashSet approvePatchSet = (HashSet) latestPatchMap.get(APPROVED);
            // An empty set is made so unapproved patches can still be merged in when auto-approval
            // is in effect.
            if (approvePatchSet == null) {
                approvePatchSet = new HashSet();
            } else {
                patchdetails.put(APPROVED, approvePatchSet);
            }
            //Maps the HashMap with approved and unapproved Patch IDs 
            if (unapprovePatchSet != null && !unapprovePatchSet.isEmpty()) {
                if (isManualPatchApprovalEnabled) {
                    patchdetails.put(APPROVED, approvePatchSet);
                    patchdetails.put(UNAPPROVED, unapprovePatchSet);
                } else {
                    approvePatchSet.addAll(unapprovePatchSet);
                    patchdetails.put(APPROVED, approvePatchSet);
                }
            }
            if (patchdetails != null && !patchdetails.isEmpty()) {
                latestPatchIdMap.put(custId, patchdetails);
            }
        } catch (Exception e) {
            logger.severe("Error while approving the unapproved Patches " + e);
        }
    }

    /**
     * To download the AV XMls
     *
     * @param patchDetailsMap last successful patch update times
     */
    private void downloadAVUpdates(HashMap patchDetailsMap) {
        try {
            // Skipped when distribution servers download directly. Otherwise the Windows release
            // time is parsed, so the "0" default from getLastReleaseTimeMap downloads with a time
            // of zero.
            boolean isDirectDownloadEnabled = PatchUtil.getInstance().isDSDirectDownloadEnabled();
            if (!isDirectDownloadEnabled) {
                Object lastReleasetime = patchDetailsMap.get("WINDOWS_LAST_RELEASE_TIME");
                if (lastReleasetime != null) {
                    Long windowsLastReleaseTime = Long.parseLong(lastReleasetime.toString());
                    QuickUpdatesUtil.downloadAVUpdates(windowsLastReleaseTime.longValue());
                }
            }
        } catch (Exception e) {
            logger.severe("Error while download the AV Updates " + e);
        }
    }

    /**
     * Collects the APD and test group collections affected by the customer's new patches
     *
     * @param custId customer ID of new patches
     */
    private ArrayList<Long> updateCollectionVersion(Long custId) {
        ArrayList<Long> collections = new ArrayList<Long>();
        try {
            if (latestPatchIdMap != null && !latestPatchIdMap.isEmpty()) {
                HashMap customerPatchDetails = (HashMap) latestPatchIdMap.get(custId);
                if (customerPatchDetails != null && !customerPatchDetails.isEmpty()) {
                    boolean isManualPatchApprovalEnabled = PatchUtil.getInstance().isgeneralPatchSettingsEnabled(custId, "PATCH_APPROVAL");
                    if (isManualPatchApprovalEnabled) {
                        HashSet unapprovedPatchList = (HashSet) customerPatchDetails.get(UNAPPROVED);
                        if (unapprovedPatchList != null && !unapprovedPatchList.isEmpty()) {
                            Long[] unApprovedNewPatches = (Long[]) unapprovedPatchList.toArray(new Long[unapprovedPatchList.size()]);
                            logger.log(Level.INFO, "Modifying test group collection version after DB Sync");
                            ArrayList<Long> testGroupCollections = new PatchConfigUtil().getTestGroupCollections(unApprovedNewPatches, custId);
                            collections.addAll(testGroupCollections);
                            logger.log(Level.INFO, "Updated Collection Version for test group collection version of unApprovedNewPatches Patches = {0}", Arrays.toString(unApprovedNewPatches));
                            logger.log(Level.INFO, "Updated Collection Version for testGroupCollections Collections = {0}", testGroupCollections);
                        }
                    }
                    HashSet approvedPatchList = (HashSet) customerPatchDetails.get(APPROVED);
                    if (approvedPatchList != null && !approvedPatchList.isEmpty()) {
                        logger.log(Level.INFO, "Modifying apd collection version after DB Sync");
                        Long[] approvedNewPatches = (Long[]) approvedPatchList.toArray(new Long[approvedPatchList.size()]);
                        ArrayList<Long> apdCollections = new PatchConfigUtil().getAPDCollections(approvedNewPatches, custId, 0, false);
                        collections.addAll(apdCollections);
                        logger.log(Level.INFO, "Updated Collection Version for apd collection version  of ApprovedNewPatches Patches = {0}", Arrays.toString(approvedNewPatches));
                        logger.log(Level.INFO, "Updated Collection Version for apdCollections Collections = {0}", apdCollections);
                    }

                }
            }
        } catch (Exception e) {
            logger.severe("Error while updating the collection version " + e);
        }
        return collections;
    }
    
    /**
     * Parses each stored release time, falling back to 0 when it is missing, and merges the
     * collections of superseded patches for platforms 1, 2 and 3, which are logged as Windows, Mac
     * and Linux. The lists are only combined at the end, so any failure returns an empty list.
     * Duplicates across platforms are removed later by the caller's set.
     */
    private ArrayList<Long> updateCollectionVersionForSupercededPatches(HashMap lastReleaseTimeMap){
        ArrayList<Long> collectionIdList=new ArrayList<Long>();
        try{
            Object time = null;
            String windowslastReleaseTime = null;
            String maclastReleaseTime = null;
            String linuxlastReleaseTime = null;
            time = lastReleaseTimeMap.get("WINDOWS_LAST_RELEASE_TIME");
            if(time != null){
                windowslastReleaseTime = (String) time;
            }
            time = lastReleaseTimeMap.get("MAC_LAST_RELEASE_TIME");
            if(time != null){
                maclastReleaseTime = (String) time;
            }
            time = lastReleaseTimeMap.get("LINUX_LAST_RELEASE_TIME");
            if(time != null){
                linuxlastReleaseTime = (String) time;
            }
            Long lastWindowsTime = 0L;
            Long lastMacTime =  0L;
            Long lastLinuxTime = 0L;
            if(windowslastReleaseTime != null){
                lastWindowsTime = Long.parseLong(windowslastReleaseTime);
            }
            if(maclastReleaseTime != null){
                lastMacTime = Long.parseLong(maclastReleaseTime);
            }
            if(linuxlastReleaseTime != null){
                lastLinuxTime = Long.parseLong(linuxlastReleaseTime);
            }
            
            Hashtable<String, ArrayList<Long>> windowsHash = getCollectionIDList(lastWindowsTime, 1);            
            ArrayList WindowscollectionIdList = windowsHash.get("collectionIdList");
            ArrayList WindowsPatchIdList=windowsHash.get("patchIdList");
            autopatchlogger.log(Level.INFO, "Superseded windows Patches {0}",WindowsPatchIdList);
            autopatchlogger.log(Level.INFO, "Colln Version has been changes for the collection while superseding  windows patches {0}  ",WindowscollectionIdList);
            Hashtable<String, ArrayList<Long>> macHash = getCollectionIDList(lastMacTime, 2);
            ArrayList maccollectionIdList = macHash.get("collectionIdList");
            ArrayList MacPatchIdList=macHash.get("patchIdList");
            autopatchlogger.log(Level.INFO, "Superseded mac Patches {0}",MacPatchIdList);
            autopatchlogger.log(Level.INFO, "Colln Version has been changes for the collection while superseding  mac patches {0}  ",maccollectionIdList);
            Hashtable<String, ArrayList<Long>> linuxHash = getCollectionIDList(lastLinuxTime, 3);
            ArrayList LinuxcollectionIdList = linuxHash.get("collectionIdList");
            ArrayList linuxPatchIdList = linuxHash.get("patchIdList");
            autopatchlogger.log(Level.INFO, "Superseded linux Patches {0}",linuxPatchIdList);
            autopatchlogger.log(Level.INFO, "Colln Version has been changes for the collection while superseding  linux patches {0}  ",LinuxcollectionIdList);
            collectionIdList.addAll(WindowscollectionIdList);
            collectionIdList.addAll(maccollectionIdList);
            collectionIdList.addAll(LinuxcollectionIdList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return collectionIdList;
    }
    
    /**
     * This method is to get the collectionIDList that distributed to other collection during patch super seeding.
     * @param lastReleaseTime
     * @param platFormID
     * @return Hashtable collection id list and updated patch id list.
     */
    private Hashtable<String, ArrayList<Long>> getCollectionIDList(Long lastReleaseTime, int platFormID) {
        Hashtable<String, ArrayList<Long>> collnPatchHash = new Hashtable();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("CollectionToPatch"));
            query.addJoin(new Join("CollectionToPatch", "Patch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN));
            query.addJoin(new Join("Patch", "PatchDetails", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN));
            query.addJoin(new Join("Patch", "PMPatchType", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN));
            query.addJoin(new Join("CollectionToPatch", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            Criteria crit = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), 1, QueryConstants.EQUAL);
            crit = crit.and(new Criteria(Column.getColumn("PatchDetails", "UPDATED"), lastReleaseTime, 5));
            crit = crit.and(new Criteria(Column.getColumn("PMPatchType", "PLATFORM_ID"), platFormID, QueryConstants.EQUAL));
            // Only collections whose config data carries one of these config IDs are returned.
            int[] configId = {163, 461, 804, 154, 454, 854};
            crit = crit.and(new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), configId, QueryConstants.IN));

            query.setCriteria(crit);
            query.addSelectColumn(Column.getColumn("CollectionToPatch", "COLLECTION_ID"));
            query.addSelectColumn(Column.getColumn("CollectionToPatch", "PATCHID"));
            DataObject dataObject = SyMUtil.getPersistence().get(query);
            ArrayList<Long> collectionIdList = new ArrayList();
            ArrayList<Long> patchIdList=new ArrayList();
            if (!dataObject.isEmpty()) {
                Iterator itr = dataObject.getRows("CollectionToPatch");
                while (itr.hasNext()) {
                    Row r = (Row) itr.next();
                    Long collectionId = (Long) r.get("COLLECTION_ID");
                    Long patchId=(Long) r.get("PATCHID");
                    if(!collectionIdList.contains(collectionId)){
                        collectionIdList.add(collectionId);    
                    }
                    if(!patchIdList.contains(patchId)){
                        patchIdList.add(patchId);
                    }
                }
            }
            collnPatchHash.put("collectionIdList", collectionIdList);
            collnPatchHash.put("patchIdList", patchIdList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return collnPatchHash;
    }
    
    /**
     * Schedules a wake-on-LAN task for each task collection whose deployment template has WOL
     * enabled and a window stored exactly as weeks "1,2,3,4,5", days "1,2,3,4,5,6,7", from
     * 00:00:00 to 23:59:59. A template with any other window text is skipped. Query errors are
     * thrown to the caller after the result set and connection are closed.
     */
    private void scheduleWOLForAPDTask() throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("TaskToCollection"));
        query.addJoin(new Join("TaskToCollection", "Collection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("Collection", "CollnToDeployTemplate", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("CollnToDeployTemplate", "DeploymentTemplates", new String[]{"TEMPLATE_ID"}, new String[]{"TEMPLATE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("DeploymentTemplates", "DepTemplateToExecWindow", new String[]{"TEMPLATE_ID"}, new String[]{"TEMPLATE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("TaskToCollection", "*"));
        Criteria crit1 = new Criteria(Column.getColumn("DepTemplateToExecWindow", "WINDOW_WEEK_OF_MONTH"), "1,2,3,4,5", QueryConstants.EQUAL);
        Criteria crit2 = new Criteria(Column.getColumn("DepTemplateToExecWindow", "WINDOW_DAY_OF_WEEK"), "1,2,3,4,5,6,7", QueryConstants.EQUAL);
        Criteria crit3 = new Criteria(Column.getColumn("DepTemplateToExecWindow", "WINDOW_START_TIME"), "00:00:00", QueryConstants.EQUAL);
        Criteria crit4 = new Criteria(Column.getColumn("DepTemplateToExecWindow", "WINDOW_END_TIME"), "23:59:59", QueryConstants.EQUAL);
        Criteria crit5 = new Criteria(Column.getColumn("DeploymentTemplates", "ENABLE_WOL"), Boolean.valueOf(true), QueryConstants.EQUAL);
        query.setCriteria(crit1.and(crit2).and(crit3).and(crit4).and(crit5));
        Connection conn = RelationalAPI.getInstance().getConnection();
        DataSet ds = null;
        try {
            ds = RelationalAPI.getInstance().executeQuery(query, conn);
            while (ds.next()) {
                // The query selects every TaskToCollection column, and the second column of each
                // row is read as the collection ID.
                long collectionId = ds.getLong(2);
                WolTaskExecutor.scheduleWindowWOLConfigTask(collectionId);
            }
        } finally {
            try {
                if (ds != null) {
                    ds.close();
                }
                conn.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For each customer, collects the distinct pairs of branch office and OS platform from member
     * computers, adds any pair not already in BranchToPlatformRel, then saves and rebuilds the
     * branch-platform XML, its repository entry and the master metadata. Existing pairs are never
     * removed, and a customer with no pairs at all is skipped.
     */
    private void generateBranchToPlatformXml() {
        try {
            Long[] customerIds = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
            if ((customerIds != null) && (customerIds.length > 0)) {
                for (Long customerId : customerIds) {
                    SelectQuery query = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
                    query.addJoin(new Join("BranchOfficeDetails", "BranchMemberResourceRel", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
                    query.addJoin(new Join("BranchMemberResourceRel", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                    query.addJoin(new Join("Computer", "OSPlatformType", new String[]{"OS_PLATFORM"}, new String[]{"OS_PLATFORM_ID"}, Join.INNER_JOIN));
                    List colList = new ArrayList();
                    Column col1 = Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID");
                    Column col2 = Column.getColumn("OSPlatformType", "OS_PLATFORM_ID");
                    colList.add(col1);
                    colList.add(col2);
                    query.addSelectColumns(colList);
                    Criteria crit = new Criteria(Column.getColumn("BranchOfficeDetails", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
                    query.setCriteria(crit);
                    query.setDistinct(true);

                    SelectQuery query1 = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
                    query1.addJoin(new Join("BranchOfficeDetails", "BranchToPlatformRel", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
                    Column brToPfCol = Column.getColumn("BranchToPlatformRel", "*");
                    query1.addSelectColumn(brToPfCol);
                    query1.setCriteria(crit);
                    DataObject existingBranchPfDO = SyMUtil.getPersistence().get(query1);

                    RelationalAPI relapi = RelationalAPI.getInstance();
                    Connection conn = null;
                    DataSet ds = null;
                    try {
                        conn = relapi.getConnection();
                        ds = relapi.executeQuery(query, conn);
                        while (ds.next()) {
                            Object branchId = ds.getValue("BRANCH_OFFICE_ID");
                            Object osPlatform = ds.getValue("OS_PLATFORM_ID");
                            Row brToPfRow = new Row("BranchToPlatformRel");
                            brToPfRow.set("BRANCH_OFFICE_ID", branchId);
                            brToPfRow.set("OS_PLATFORM", osPlatform);
                            // getRow with a template row finds an existing relation with the same
                            // branch and platform, so duplicates are not added.
                            if (!existingBranchPfDO.isEmpty()) {
                                Row existingRow = existingBranchPfDO.getRow("BranchToPlatformRel", brToPfRow);
                                if (existingRow == null) {
                                    existingBranchPfDO.addRow(brToPfRow);
                                }
                            } else {
                                existingBranchPfDO.addRow(brToPfRow);
                            }
                        }
                    } catch (Exception ex) {
                        logger.warning("Exception occurred while processing BranchToPlatform table entries : " + ex);
                        ex.printStackTrace();
                    } finally {
                        try {
                            if (ds != null) {
                                ds.close();
                            }
                            if (conn != null) {
                                conn.close();
                            }
                        } catch (Exception e) {
                        }
                    }
                    if (!existingBranchPfDO.isEmpty()) {
                        DCMetaDataUtil dcMetaDataUtil = new DCMetaDataUtil();
                        SyMUtil.getPersistence().update(existingBranchPfDO);
                        dcMetaDataUtil.generateBranchToPlatformRelXML(customerId);
                        String domainsDir = "client-data" + File.separator + customerId + File.separator + "ds-data";
                        dcMetaDataUtil.addOrUpdateMasterRepository("branch-platform", domainsDir, "branch-platform.xml", new Integer(100), customerId);
                        dcMetaDataUtil.generateMasterMetaData(customerId);
                    }
                }
            }
        } catch (Exception e) {
            logger.warning("Exception occurred in generateBranchToPlatformXml : " + e);
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the crawler value differs from the old value passed in; both stored values
     * default to "true". A crawler "false" forces the client status off, while any other new
     * crawler value restores the customer's own choice. For example, old "false", crawler "true"
     * and customer "false" set it to "false".
     */
    @Deprecated
    public void modifyRoSummaryStatus(String oldCrawlerRostatus) {
        PatchUtil patchUtil = PatchUtil.getInstance();
        String crawlerRoStatus = PatchUtil.getPatchCrawlerParameter("RoSummaryEnabled");
        String clinetRoStatus = patchUtil.getPatchDBParameter("CustomerRoSummaryValue");
        if (clinetRoStatus == null) {
            clinetRoStatus = "true";
        }

        if (crawlerRoStatus == null) {
            crawlerRoStatus = "true";
        }

        if (!oldCrawlerRostatus.equalsIgnoreCase(crawlerRoStatus)) {
            if (crawlerRoStatus.equalsIgnoreCase("false")) {
                patchUtil.modifyClientROStatus("RoSummaryEnabled", crawlerRoStatus);
            } else {
                patchUtil.modifyClientROStatus("RoSummaryEnabled", clinetRoStatus);
            }
        }
    }
    /**
     * The crawler value is a comma-separated list of status-fromBuild-toBuild entries, such as
     * "false-100-200,true-201-300". With build 250 the second entry matches, and if the stored
     * value (default "true") differs, it is saved and pushed to every customer's master metadata.
     * Every matching entry is applied in order, so a later overlapping range wins. Malformed
     * entries are logged and skipped, while an unreadable build number throws to the caller.
     */
    public void updateNewGZipFlowStatus(){
        DCMetaDataUtil dcMetaDataUtil = DCMetaDataUtil.getInstance();
        String crawlerStatus = PatchUtil.getPatchCrawlerParameter("NewGZipFlow", "");
        if(crawlerStatus.isEmpty()){
            return;
        }
        String customerStatus = PatchUtil.getPatchDBParameter("NewGZipFlow", "true");

        String tokens0[] = crawlerStatus.split(",");
        long currentBuildNo = Long.parseLong(SyMUtil.getProductProperty("buildnumber"));
        for (String token : tokens0) {
            String tokens1[] = token.split("-");
            try {
                String status = tokens1[0];
                Long fromBuild = Long.parseLong(tokens1[1]);
                Long toBuild = Long.parseLong(tokens1[2]);
                if ((fromBuild <= currentBuildNo) && (currentBuildNo <= toBuild)) {
                    if (!status.equals(customerStatus)) {
                        PatchUtil.getInstance().setPatchDBParam("NewGZipFlow", status);
                        dcMetaDataUtil.addOrUpdateMasterMetaDataParamForAllCustomers("NewGZipFlow", status);
                        dcMetaDataUtil.generateMasterMetaDataForAllCustomers();
                    }
                }
            } catch (Exception ex) {
                logger.log(Level.WARNING, null, ex);
            }
        }
    }    
    /**
     * Same status-from-to format as the GZip setting, with a stored default of "true", but the
     * value goes into the regular metadata through addOrUpdateMetaDataParam and
     * generateMetaData(false) instead of every customer's master metadata.
     */
    public void updateBIOSPasswordProtectionSettings() {
        DCMetaDataUtil dcMetaDataUtil = DCMetaDataUtil.getInstance();
        String crawlerStatus = PatchUtil.getPatchCrawlerParameter("BIOSPasswordProtectionSettings", "");
        if (!crawlerStatus.equals("")) {
            String customerStatus = PatchUtil.getPatchDBParameter("BIOSPasswordProtectionSettings", "true");

            String tokens0[] = crawlerStatus.split(",");
            long currentBuildNo = Long.parseLong(SyMUtil.getProductProperty("buildnumber"));
            for (String token : tokens0) {
                String tokens1[] = token.split("-");
                try {
                    String status = tokens1[0];
                    Long fromBuild = Long.parseLong(tokens1[1]);
                    Long toBuild = Long.parseLong(tokens1[2]);
                    if ((fromBuild <= currentBuildNo) && (currentBuildNo <= toBuild)) {
                        if (!customerStatus.equals(status)) {
                            PatchUtil.getInstance().setPatchDBParam("BIOSPasswordProtectionSettings", status);
                            dcMetaDataUtil.addOrUpdateMetaDataParam("BIOSPasswordProtectionSettings", status);
                            dcMetaDataUtil.generateMetaData(false);
                            logger.log(Level.INFO, "addMetaParams for key = BIOSPasswordProtectionSettings" + "addMetaParams for value = " + status);
                        }
                    }
                } catch (Exception ex) {
                    logger.log(Level.WARNING, null, ex);
                }
            }
        }

    }
    
    /**
     * Same build-range parsing as updateNewGZipFlowStatus, but the stored value defaults to
     * "false", so a matching "false" entry on a fresh install changes nothing.
     */
    public void disableDSLogSwitch(){
        DCMetaDataUtil dcMetaDataUtil = DCMetaDataUtil.getInstance();
        String crawlerStatus = PatchUtil.getPatchCrawlerParameter("DisableDSLogSwitch", "");
        if(crawlerStatus.isEmpty()){
            return;
        }
        String customerStatus = PatchUtil.getPatchDBParameter("DisableDSLogSwitch", "false");

        String tokens0[] = crawlerStatus.split(",");
        long currentBuildNo = Long.parseLong(SyMUtil.getProductProperty("buildnumber"));
        for (String token : tokens0) {
            String tokens1[] = token.split("-");
            try {
                String status = tokens1[0];
                Long fromBuild = Long.parseLong(tokens1[1]);
                Long toBuild = Long.parseLong(tokens1[2]);
                if ((fromBuild <= currentBuildNo) && (currentBuildNo <= toBuild)) {
                    if (!status.equals(customerStatus)) {
                        PatchUtil.getInstance().setPatchDBParam("DisableDSLogSwitch", status);
                        dcMetaDataUtil.addOrUpdateMasterMetaDataParamForAllCustomers("DisableDSLogSwitch", status);
                        dcMetaDataUtil.generateMasterMetaDataForAllCustomers();
                    }
                }
            } catch(Exception e) {
                logger.log(Level.WARNING, null,e);
            }
        }
    }

    /**
     * Only runs while the customer has not turned RO summary off. The first entry whose build
     * range holds the current build sets the client status and returns, even when the value is
     * unchanged. Entries with fewer than three parts, including the single empty entry from a
     * missing parameter, are skipped.
     */
    public void updateROSummaryStatus() {
        PatchUtil patchUtil = PatchUtil.getInstance();
        String crawlerStatus = PatchUtil.getPatchCrawlerParameter("BuildSpecificROSummaryStatus", "");
        String customerStatus = PatchUtil.getPatchDBParameter("CustomerRoSummaryValue", "true");
        if (customerStatus.equalsIgnoreCase("true")) {
            String tokens0[] = crawlerStatus.split(",");
            Long currentBuildNo = Long.parseLong(SyMUtil.getProductProperty("buildnumber"));
            for (String token : tokens0) {
                String tokens1[] = token.split("-");
                if (tokens1.length >= 3) {
                    try {
                        String status = tokens1[0];
                        Long fromBuild = Long.parseLong(tokens1[1]);
                        Long toBuild = Long.parseLong(tokens1[2]);
                        if ((fromBuild <= currentBuildNo) && (currentBuildNo <= toBuild)) {
                            patchUtil.modifyClientROStatus("RoSummaryEnabled", status);
                            logger.log(Level.INFO, "RO Summary Status updated as {0}", status);
                            return;
                        }
                    } catch (Exception ex) {
                        logger.log(Level.WARNING, null, ex);
                    }
                }
            }
        } else {
            logger.log(Level.INFO, "Customer RO Summary status is disabled, hence not updating");
        }
    }
    
    
    /**
     * The crawler value is one comma-separated entry: level, enable value, fromBuild, toBuild, for
     * example "3,true,100,200". With stored level 2 and build 150 the flow is changed to "true"
     * and level 3 is stored, so later syncs skip it until the level goes up. On MSP installs the
     * customer filter is skipped for the call and then reset to its previous value.
     */
    public void updateSWComponentFlow() {
        InventoryService inventoryService = new InventoryService();   
        String skipCustomerFilter = null;
        if(CustomerInfoUtil.getInstance().isMSP()){
            skipCustomerFilter = CustomerInfoThreadLocal.getSkipCustomerFilter();
            CustomerInfoThreadLocal.setSkipCustomerFilter("true");
        }
        String crawlerStatus = PatchUtil.getPatchCrawlerParameter("SWComponentFlowStatus", "");
        if (crawlerStatus != null) {
            String tokens[] = crawlerStatus.split(",");
            String params = null; String enableValue = null;
            Long fromBuild = null; Long toBuild = null;
            if (tokens.length >= 4) {
                params = tokens[0];
                enableValue = tokens[1];
                fromBuild = Long.parseLong(tokens[2]);
                toBuild = Long.parseLong(tokens[3]);
                
                String customerStatus = InvUtil.getCrawlerDBParameter("SWComponentFlow");
                // A missing stored level means the flow is never changed here.
                if(customerStatus != null && Integer.parseInt(customerStatus) < Integer.parseInt(params)){
                    Long currentBuildNo = Long.parseLong(SyMUtil.getProductProperty("buildnumber"));
                    if (fromBuild <= currentBuildNo && currentBuildNo <= toBuild) {
                        try {
                            inventoryService.changeSWComponentFlow(enableValue);
                            InvDBUtil.getInstance().updateInvParameter("SWComponentFlow",params);
                            logger.log(Level.INFO, "Component flow Status updated");
                        } catch (Exception ex) {
                            logger.log(Level.WARNING, null, ex);
                        }
                    }
                }
            }  
        }
        else {
            logger.log(Level.INFO, "Component flow Status not changes,  hence not updating");
        }
        
        if(CustomerInfoUtil.getInstance().isMSP()){
            CustomerInfoThreadLocal.setSkipCustomerFilter(skipCustomerFilter);
        }
    }
    
     /**
      * A left join with a null PMLOCATIONID selects download requests for patches that have no
      * location row, and those requests are deleted.
      */
     private void removeNonSupportedPatchesFromPatchDownloadRequest() {
        try {
            DeleteQuery deleteQuery = new DeleteQueryImpl("PatchDownloadRequest");
            deleteQuery.addJoin(new Join("PatchDownloadRequest", "PMPatchLocation", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.LEFT_JOIN));
            deleteQuery.setCriteria(new Criteria(Column.getColumn("PMPatchLocation", "PMLOCATIONID"), null, QueryConstants.EQUAL));
            DataAccess.delete(deleteQuery);
        } catch (Exception ex) {
            logger.warning("Exception occurred in removeNonSupportedPatchesFromPatchDownloadRequest : " + ex);
            ex.printStackTrace();
        }
    }
    
    
     /**
      * Uses the same status-from-to entries; the first entry whose range holds the current build
      * is applied through the overload below, and later entries are ignored.
      */
     public void updateAcceptPatchFromStoreParam() {
        String crawlerStatus = PatchUtil.getPatchCrawlerParameter("RestrictCopyPastePatch", "");
        if(crawlerStatus.isEmpty()){
            return;
        }
        String tokens0[] = crawlerStatus.split(",");
        Long currentBuildNo = Long.parseLong(SyMUtil.getProductProperty("buildnumber"));
        for (String token : tokens0) {
            String tokens1[] = token.split("-");
            if (tokens1.length >= 3) {
                try {
                    String status = tokens1[0];
                    Long fromBuild = Long.parseLong(tokens1[1]);
                    Long toBuild = Long.parseLong(tokens1[2]);
                    if ((fromBuild <= currentBuildNo) && (currentBuildNo <= toBuild)) {
                        updateAcceptPatchFromStoreParam(status);
                        return;
                    }
                } catch (Exception ex) {
                    logger.log(Level.WARNING, ex.toString());
                }
            }
        }
    }
     
     /**
      * A null, empty or unchanged status (stored default "false") is ignored; otherwise the value
      * is saved and also written to the org cache so readers of the cache see it without a
      * database read.
      */
     public void updateAcceptPatchFromStoreParam(String status){
         try {
            String customerStatus = PatchUtil.getPatchDBParameter("RestrictCopyPastePatch", "false");
            if(status != null && !status.equals("") && !status.equals(customerStatus)){
                PatchUtil.getInstance().setPatchDBParam("RestrictCopyPastePatch",status);                
                CacheAccess.getStringImpl().OrgCache.key("RestrictCopyPastePatch").set(status);
                logger.log(Level.INFO, "RESTRICT_COPY_PASTE_PATCH Param updated as {0}", status);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught Exception while updating RESTRICT_COPY_PASTE_PATCH Param", ex);
        }          
     }

    /**
     * Every value is a string and a missing release time becomes "0", so callers can parse each
     * entry without a null check.
     */
    private HashMap getLastReleaseTimeMap() {
        HashMap lastReleaseTimeMap = new HashMap();
        String macLastReleaseTimeStr = DCApiFactoryProvider.getPatchDBSyncApi().getLastReleaseTime("MAC_LAST_RELEASE_TIME");
        String linuxLastReleaseTimeStr = DCApiFactoryProvider.getPatchDBSyncApi().getLastReleaseTime("LINUX_LAST_RELEASE_TIME");
        String windowsLastReleaseTimeStr = DCApiFactoryProvider.getPatchDBSyncApi().getLastReleaseTime("WINDOWS_LAST_RELEASE_TIME");
        macLastReleaseTimeStr = macLastReleaseTimeStr != null ? macLastReleaseTimeStr : "0";
        linuxLastReleaseTimeStr = linuxLastReleaseTimeStr != null ? linuxLastReleaseTimeStr : "0";
        windowsLastReleaseTimeStr = windowsLastReleaseTimeStr != null ? windowsLastReleaseTimeStr : "0";
        lastReleaseTimeMap.put("MAC_LAST_RELEASE_TIME", macLastReleaseTimeStr);
        lastReleaseTimeMap.put("LINUX_LAST_RELEASE_TIME", linuxLastReleaseTimeStr);
        lastReleaseTimeMap.put("WINDOWS_LAST_RELEASE_TIME", windowsLastReleaseTimeStr);
        return lastReleaseTimeMap;
    }
    
    /**
     * Only acts while troubleshooting is off. A crawler timestamp newer than the stored one, or no
     * stored timestamp at all, triggers a re-check. For example, crawler "1700" against stored
     * "1600" re-checks and equal values do not. The timestamp is saved only when the re-check
     * returns true, so a false result is tried again on the next sync.
     */
    private void deploymentTroubleShootEnableOrDisable() {
        if (!DeploymentTroubleshootingUtil.getInstance().isTroubleShootEnabled()) {
            String crawlerUpdatedTimeForTSMachineCount = EPMPatchUtil.getInstance().getPatchCrawlerParamsValue("tsMachineCountUpdatedTime");
            if (crawlerUpdatedTimeForTSMachineCount != null) {
                String lastCrawlerUpdatedTime = PatchUtil.getInstance().getPatchDBParameter("tsMachineCountUpdatedTime");
                boolean isMachineCountUpdated = false;
                if (lastCrawlerUpdatedTime != null) {
                    if (Long.parseLong(crawlerUpdatedTimeForTSMachineCount) > Long.parseLong(lastCrawlerUpdatedTime)) {
                        isMachineCountUpdated = true;
                    }
                } else {
                    isMachineCountUpdated = true;
                }

                if (isMachineCountUpdated && DeploymentTroubleshootingUtil.getInstance().enableOrDisableDeploymentTroubleShooting()) {
                    PatchSummaryUtil.addOrUpdatePatchDBDetails("tsMachineCountUpdatedTime", crawlerUpdatedTimeForTSMachineCount);
                }
            }
        }
    }
        
    /**
     * The crawler frequency defaults to "1" and the stored one to "", so the first run always
     * reschedules. For example, crawler "6" with nothing stored sets the Linux offline metadata
     * schedule to every 6 hours and stores "6". A non-numeric crawler value throws to the caller
     * before anything is saved.
     */
    private void updateOfflineMetaDloadFrequency() {
        String crawlerFrequency = PatchUtil.getPatchCrawlerParameter("OFFLINE_META_DOWNLOAD_FREQUENCY", "1");
        String customerFrequency = PatchUtil.getPatchDBParameter("OFFLINE_META_DOWNLOAD_FREQUENCY", "");

        if (!crawlerFrequency.equals(customerFrequency)) {
            HashMap schedulerProps = new HashMap();
            schedulerProps.put("SCHEDULE_NAME", "LinuxOfflineMetaTask");
            schedulerProps.put("TIME_PERIOD", Long.parseLong(crawlerFrequency));
            schedulerProps.put("UNIT_OF_TIME", "hours");
            ApiFactoryProvider.getSchedulerAPI().updatePeriodicSchedule(schedulerProps);
            PatchUtil.getInstance().setPatchDBParam("OFFLINE_META_DOWNLOAD_FREQUENCY", crawlerFrequency);
            logger.log(Level.INFO, "OFFLINE_META_DOWNLOAD_FREQUENCY is updated to {0}", new Object[]{crawlerFrequency});
        }
    }
}
