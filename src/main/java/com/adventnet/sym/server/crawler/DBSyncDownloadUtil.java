/*
 * Downloads the vulnerability and patch database sync files from a CRS server into conf/CRSData
 * under the server home, and decides for each module whether anything needs fetching. The entry
 * point clears earlier error report parameters, can point the static file server URL at a local
 * CRS, and runs a download pass with up to two retries. A pass fetches and parses the CRS meta
 * XML. For each module of the requested update type it compares the version in that XML with the
 * one stored locally. When they differ, it fetches the module XML and the definition files that
 * XML lists, and SQL-backed modules choose between diff SQL and full SQL files. Results travel
 * back as int status codes and are written to patch report parameters, task details and crawler
 * parameters, while helpers copy files out of the downloads folder and supply the fixed module
 * list.
 */
package com.adventnet.sym.server.crawler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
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
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.crawler.util.SyncModule;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.patch.factory.DBSyncDownloadUtilProvider;
import com.adventnet.sym.server.patch.factory.PatchAPIFactoryProvider;
import com.adventnet.sym.server.patch.task.PatchDBSyncBean;
import com.adventnet.sym.server.patch.task.UpdateDBTaskUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.dc.server.factory.PatchDBSyncApi;
import com.me.dc.vulnerability.core.NetworkDevicesUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.framework.server.util.EMSProductUtil;
import com.me.devicemanagement.framework.server.util.UrlReplacementUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Implements the download provider handed out by PatchAPIFactoryProvider. No method assigns an
 * instance field, so recursive retry passes share nothing through the object itself; they share
 * only report parameters, crawler parameters and the files left on disk.
 */
public class DBSyncDownloadUtil implements DBSyncDownloadUtilProvider
{

    /**
     * Both loggers are looked up by name, so any other class using the same names writes to the
     * same logs; crsLogger carries most of the step-by-step progress of a pass.
     */
    private static Logger logger = Logger.getLogger("PatchManagementLogger");
    private static Logger crsLogger = Logger.getLogger("CRSLogger");
    /**
     * Passed to every SyMLogger call as the class label.
     */
    private String sourceClass = "DBSyncDownloadUtil";
    private static final String SEPARATOR = File.separator;
    /**
     * Status codes of a pass: SUCCESS and DATA_UPTODATE are the only results the code treats as
     * non-failures, and every other value goes down the failure and retry path.
     */
    private static final int FAILED = -1;
    private static final int SUCCESS = 0;
    private static final int DATA_UPTODATE = 1;
    /**
     * Update type names are compared case-insensitively against each SyncModule's update type;
     * SWDBUpdate and ScriptRepoDBUpdate are also excluded from the direct-download skip inside the
     * pass.
     */
    public static final String PatchDBUpdate = "PatchDBUpdate";
    public static final String SWDBUpdate = "SWDBUpdate";
    public static final String CISDBUpdate = "CISDBUpdate";
    public static final String ScriptRepoDBUpdate = "ScriptRepoDBUpdate";
    /**
     * Resolved once, when the instance is constructed; every download target and copy source below
     * is built as baseDir, then the downloads or temp folder name from SyncModule, then a relative
     * path.
     */
    private String sysBaseDir = ApiFactoryProvider.getUtilAccessAPI().getServerHome();
    private String baseDir = sysBaseDir + SEPARATOR + "conf" + SEPARATOR + "CRSData";
    /**
     * Shared singletons: the handler receives status codes, deletes the downloads folder and
     * updates module versions, and PatchUtil holds the patch report parameters that this class
     * clears and fills.
     */
    DBSyncHandler dbSyncHandler = DBSyncHandler.getInstance();
    PatchUtil patchUtil = PatchUtil.getInstance();
    /**
     * Entry point for syncing one update type. It clears the four error report parameters first,
     * so a message left by an earlier run is not shown for this one. For a local DB update it
     * resets the proxy to empty properties and points STATIC_FILE_SERVER_BASE_URL at the local CRS
     * URL, and it restores the external URL once the pass returns. The pass starts with retryCount
     * 2, so it runs at most three times. The result is the pass's final code, or 10008 when an
     * exception escapes to this method.
     */
    @Override
    public int downloadAllRequiredFiles(String updateType, PatchDBSyncBean dbsyncProps) throws IOException{
        int downloadStatus=10008;
        try {
            patchUtil.deletePatchReportParam("LAST_UPDATE_ERROR_CODE");
            patchUtil.deletePatchReportParam("LAST_DB_UPDATE_ERROR_MSG_KEY");
            patchUtil.deletePatchReportParam("LAST_DB_UPDATE_ERROR_MSG_ARGS");
            patchUtil.deletePatchReportParam("LAST_DB_UPDATE_DOWNLOAD_FAILED_URL");
            // Only the text "true", in any letter case, turns on local mode; a null bean or a null
            // flag means a normal download from the external CRS.
            boolean isLocalDBUpdate = dbsyncProps !=null && dbsyncProps.getIsLocalDBUpdate()!=null && dbsyncProps.getIsLocalDBUpdate().equalsIgnoreCase("true")?true:false;
            // The external URL is captured before any switch so the same value can be written back
            // after the pass.
            String externalCrsBaseUrl = ApiFactoryProvider.getUtilAccessAPI().getCrsBaseUrl();
            String localCrsBaseUrl = DBCrawlerSyncUtil.getCrawlerParam("localCrsBaseUrl");
            if(isLocalDBUpdate){
                DownloadManager dwnManager = DownloadManager.getInstance();
                Properties emptyprops = new Properties();
                dwnManager.setProxyConfiguration(emptyprops);
                // With no localCrsBaseUrl configured, the file server URL stays as it was,
                // although the proxy settings have already been replaced by empty ones.
                if(localCrsBaseUrl!=null){
                    SyMUtil.updateSyMParameter("STATIC_FILE_SERVER_BASE_URL",localCrsBaseUrl);
                }
            }
            // The remark is marked in progress here and set to Completed only on a 0 result; the
            // inner pass also writes Completed when it succeeds.
            PatchUtil.getInstance().addOrUpdateVulDBRemarksHash("DOWNLOADING_ALL_REQUIRED_FILES", "In progress");
            downloadStatus = this.downloadAllRequiredFiles(updateType, 2,dbsyncProps);
            if(isLocalDBUpdate){
                // Runs once the pass has returned, whatever code it returned.
                SyMUtil.updateSyMParameter("STATIC_FILE_SERVER_BASE_URL",externalCrsBaseUrl);
            }
            if(downloadStatus == 0) {
            	PatchUtil.getInstance().addOrUpdateVulDBRemarksHash("DOWNLOADING_ALL_REQUIRED_FILES", "Completed");
            } else {
                //retries are already done in downloadAllRequiredFiles, so no further retry here.
                crsLogger.info("Download Failed, Retry count exceeds, stopping the db sync process");
                // A checksum mismatch (10009) that survives the retries leaves files in the
                // downloads folder that failed verification. Deleting the folder makes the next
                // sync fetch them again, because download() would otherwise find the existing
                // files and check them instead of downloading. This is not done under proxyType 3.
                if(DownloadManager.proxyType != 3 && downloadStatus == 10009){
                    crsLogger.log(Level.INFO,"Download Failed Due to check sum mismatch, Retry count exceeds");
                    dbSyncHandler.deleteTempFolder(SyncModule.getDownloadsFolder());
                }
            }
        }
        catch(Exception e){
            logger.log(Level.INFO,"error while executing download all required files :" ,e);
            // Any exception, including one from the parameter deletes before the pass, becomes the
            // generic failure 10008.
            downloadStatus = 10008;
        }
        return downloadStatus;

    }
    /**
     * Runs one download pass and calls itself again to retry. Order: clear the report parameters,
     * download and parse the CRS meta XML, pick the modules, then compare versions module by
     * module and download what changed. Any throw inside the try jumps to the catch, which reports
     * the failure; the finally copies the failure details into the report; the code after the
     * finally maps the status and may recurse with retryCount - 1. Example: a checksum failure at
     * retryCount 2 deletes the downloads folder, waits six seconds and calls again with 1, and
     * then with 0, after which that status is returned.
     */
    public int downloadAllRequiredFiles(String updateType,int retryCount, PatchDBSyncBean dbSyncProps) throws IOException
    {
        PatchDBSyncApi patchDBSyncApi = DCApiFactoryProvider.getPatchDBSyncApi();
        // Starts empty and is replaced by the handler's crs-meta-data result only when the meta
        // XML fails; the catch writes LAST_UPDATE_STATUS into it, and the finally hands it to the
        // bean.
        Properties syncResult = new Properties();
        Properties prop = new Properties();
        // Starts at 10008 so that a throw before the first download still leaves a failure code
        // for the retry logic.
        int executionStatus = 10008;
        // Holds the short name of a production module, meaning the text after its last dot; it
        // replaces the full name as the key into the meta XML.
        String oldModuleName = null;
        // Cleared again here because retries call this method directly and skip the wrapper's own
        // clearing.
        patchUtil.deletePatchReportParam("LAST_UPDATE_ERROR_CODE");
        patchUtil.deletePatchReportParam("LAST_DB_UPDATE_ERROR_MSG_KEY");
        patchUtil.deletePatchReportParam("LAST_DB_UPDATE_ERROR_MSG_ARGS");
        patchUtil.deletePatchReportParam("LAST_DB_UPDATE_DOWNLOAD_FAILED_URL");
        try{
            // The supplier builds a fresh list on every pass, so filtering below never changes a
            // shared list.
            ArrayList<SyncModule> syncModules = syncModulesSupplier.get();
            dbSyncHandler.sendStatus(0);
            String CRSURL = patchDBSyncApi.getCRSBaseUrl();
            String crsMetaXmlRelativePath = patchDBSyncApi.getCRSMetaXMLStorePath();
            // The meta XML is stored at baseDir/<downloads folder>/<relative path from the sync
            // API>; getCRSMetaXML later copies it from this same path into the temp folder.
            String crsMetaXMLStorePath = baseDir+SEPARATOR+SyncModule.getDownloadsFolder()+SEPARATOR+crsMetaXmlRelativePath;
            // The tracking properties go with the meta XML request as form data.
            Properties formData = DCApiFactoryProvider.getDCUtilAccessAPI().getTrackingProps();
            executionStatus = patchDBSyncApi.downloadCRSMetaXML(crsMetaXMLStorePath,formData,dbSyncHandler);
            // Any non-zero result from the meta XML download ends the pass, because nothing can be
            // compared without that file.
            if(executionStatus != 0)
            {
                // With a bean present the failure is recorded. If isSAS() is false, the report
                // shows a failure with a connection remark, the task is marked FAILED and the
                // sync-failed message is shown. Otherwise the fail message is sent through the
                // sync API. Both branches mark the remark hash as failed and load the
                // crs-meta-data sync result.
                if(dbSyncProps != null){
                    // A false sync status also makes the finally copy the error parameters back
                    // into the report with their defaults.
                    dbSyncProps.setSyncStatus(false);
                    if(!CustomerInfoUtil.isSAS()){
                        String remarks = "dc.patch.updatedb.Failed_to_Connect_to_central";
                        String userName = dbSyncProps.getUserName();
                        long taskId = dbSyncProps.getTaskID();
                        patchUtil.updatePatchReportParameter("LAST_UPDATE_STATUS","dc.common.FAILURE");
                        UpdateDBTaskUtil.getInstance().showSyncFailedMsg();
                        patchUtil.updatePatchReportParameter("LAST_UPDATE_REPORT","[i18n]" + remarks + "[/i18n]");
                        prop = UpdateDBTaskUtil.getInstance().getUpdateDetailsProp(dbSyncProps.isScan(), "FAILED", true, I18N.getMsg(remarks), userName);
                        UpdateDBTaskUtil.getInstance().updateTaskDetails(taskId, prop);
                        PatchUtil.addOrUpdateVulDBRemarksHash("CONNECT_TO_SERVER", "Failed");
                        PatchUtil.addOrUpdateVulDBRemarksHash("Sync Status","failed");
                        syncResult= dbSyncHandler.getModuleSyncResult("crs-meta-data");
                        syncResult.setProperty("LAST_UPDATE_STATUS","dc.common.FAILURE");
                    }else{
                        PatchUtil.addOrUpdateVulDBRemarksHash("CONNECT_TO_SERVER", "Failed");
                        PatchUtil.addOrUpdateVulDBRemarksHash("Sync Status","failed");
                        syncResult= dbSyncHandler.getModuleSyncResult("crs-meta-data");
                        syncResult.setProperty("LAST_UPDATE_STATUS","dc.common.FAILURE");
                        DCApiFactoryProvider.getPatchDBSyncApi().sendPatchDbSyncFailMsg(null, "crs-meta-data.xml failed to download",true);
                    }
                } else {
                    crsLogger.info("failed to download crs-meta-data file for the module : "+updateType);
                }
                // The exception takes the pass to the catch, which writes task details and report
                // parameters again and keeps the 10008 status, so a retry follows when the proxy
                // type allows it.
                throw new Exception("crs-meta-data.xml file failed to download");
            }else{
                crsLogger.info("CRS Meta XML Download Success : "+ crsMetaXMLStorePath);
                // The default proxy details are refreshed only after the meta XML has arrived.
                patchDBSyncApi.updateDefaultProxyDetails();
            }
            // Modules whose module XML lists SQL definition files: they get diff-or-full SQL
            // handling instead of downloading every listed file, and on a cloud platform they
            // still obey the equal-version skip.
            ArrayList<String> sqlModuleList = new ArrayList<String>();
            sqlModuleList.add("windows-details");
            sqlModuleList.add("linux-details");
            sqlModuleList.add("mac-details");
            sqlModuleList.add("softwaremgmt-details");
            sqlModuleList.add("ncm-details");
            sqlModuleList.add("cis-details");
            // Parsed once per pass and reused for every module's CRSMetaData lookup.
            DataObject crsMetaXMLDO = SyMUtil.convertXMLToDO(crsMetaXMLStorePath);
            // The factory's provider decides which modules are in play. When that provider is this
            // class, getModulesByUpdatetype filters by update type and then by the cloud or
            // production flag.
            DBSyncDownloadUtilProvider dbSyncDownloadUtilProvider = PatchAPIFactoryProvider.getDownloadUtilProvider();
            ArrayList<SyncModule> downloadModules = dbSyncDownloadUtilProvider.getModulesByUpdatetype(syncModules, updateType);
            // Short names of production modules outside the SQL list. Example:
            // "old.101222801-112232801.patch-scan-details-gunzip" yields
            // "patch-scan-details-gunzip". On a cloud platform, a current module whose name is in
            // this list is downloaded even when its versions match.
            ArrayList<String> productionModule = downloadModules.stream().filter(syncModule -> {
                String moduleName = syncModule.getModuleName().substring(syncModule.getModuleName().lastIndexOf(".") + 1);
                return !sqlModuleList.contains(moduleName) && moduleName!=null && syncModule.isProductionModule();
            }).map(syncModule -> syncModule.getModuleName().substring(syncModule.getModuleName().lastIndexOf(".") + 1)).collect(Collectors.toCollection(ArrayList::new));
            boolean isNetworkDevicesEnabled = NetworkDevicesUtil.getInstance().isNetworkDevicesEnabled();
            // With network devices disabled, three modules are removed by exact name before the
            // loop, so their versions are not compared and their files are not fetched.
            if(!isNetworkDevicesEnabled) {
                ArrayList<String> networkDeviceModules = new ArrayList<>();
                networkDeviceModules.add("ncm-details");
                networkDeviceModules.add("networkdevice-scan-data-gunzip");
                networkDeviceModules.add("networkdevice-dll");
                downloadModules = (ArrayList<SyncModule>)downloadModules.stream().filter(syncModule -> !networkDeviceModules.contains(syncModule.getModuleName())).collect(Collectors.toList());
            }
            // Set only under proxyType 3, when the first module that needs an update is found; it
            // guards the one-time version updates and the up-to-date check after the loop.
            boolean  anyModulesUpdated = false;

            // Modules are handled in list order, and each one overwrites executionStatus. After
            // the loop the status is therefore the last module's, unless a failure threw earlier.
            for (int i = 0; i < downloadModules.size(); i++) {
                // Re-checks the update type on the already filtered list, so a provider that
                // returned other types cannot bring in foreign modules.
                if (updateType.equalsIgnoreCase(downloadModules.get(i).getUpdateType())) {
                    SyncModule module = downloadModules.get(i);
                    String moduleName = module.getModuleName();
                    // For a production module the meta XML key becomes its short name, while the
                    // local DB query below still uses the full "old..." name.
                    if (module.isProductionModule()) {
                        oldModuleName = moduleName.substring(moduleName.lastIndexOf(".") + 1);
                    }
                    // Joins the module's schema version with its locally stored module version,
                    // matched on the full MODULE_NAME; an empty result means the local tables hold
                    // nothing for this module.
                    SelectQuery moduleVersionQuery = new SelectQueryImpl(Table.getTable("CRSModuleVersions"));
                    Join join = new Join("CRSModuleVersions", "LocalCRSModuleData", new String[]{"CRS_MODULE_ID"}, new String[]{"CRS_MODULE_ID"}, Join.INNER_JOIN);
                    moduleVersionQuery.addJoin(join);
                    moduleVersionQuery.addSelectColumn(Column.getColumn("CRSModuleVersions","CRS_MODULE_ID"));
                    moduleVersionQuery.addSelectColumn(Column.getColumn("CRSModuleVersions","SCHEMA_VERSION"));
                    moduleVersionQuery.addSelectColumn(Column.getColumn("LocalCRSModuleData","CRS_MODULE_ID"));
                    moduleVersionQuery.addSelectColumn(Column.getColumn("LocalCRSModuleData","CRS_MODULE_VERSION"));
                    moduleVersionQuery.setCriteria(new Criteria( new Column("CRSModuleVersions","MODULE_NAME") , moduleName, QueryConstants.EQUAL));

                    DataObject crsModuleDO = DataAccess.get(moduleVersionQuery);
                    if (!crsModuleDO.isEmpty()) {
                        String schemaVersion = (String) crsModuleDO.getFirstValue("CRSModuleVersions", "SCHEMA_VERSION");
                        Long metaVersionDB = (Long) crsModuleDO.getFirstValue("LocalCRSModuleData", "CRS_MODULE_VERSION");
                        if (oldModuleName!=null){
                            moduleName = oldModuleName;
                        }
                        // The meta XML row must match both the key and the local schema version,
                        // so a server-side schema change leaves no row and fails the pass.
                        Criteria moduleCriteria = new Criteria(new Column("CRSMetaData", "CRS_META_DATA_KEY"), moduleName, QueryConstants.EQUAL);
                        Criteria schemaCriteria = new Criteria(new Column("CRSMetaData", "SCHEMA_VERSION"), schemaVersion, QueryConstants.EQUAL);
                        Row crsMetaXMLRow = crsMetaXMLDO.getRow("CRSMetaData", moduleCriteria.and(schemaCriteria));
                        if (crsMetaXMLRow != null) {
                            Long metaVersionXML = (Long) crsMetaXMLRow.get("CRS_META_DATA_VERSION");
                            dbSyncHandler.sendStatus(20);
                            crsLogger.info("the meta version in XML : " + metaVersionXML +
                                    "  and meta version in DB : " + metaVersionDB);
                            // The module is skipped when the versions are equal, it is not a
                            // production module, and either the platform is not cloud, or it is a
                            // SQL module, or its name is missing from productionModule. Example on
                            // a cloud platform: "windows-details" with versions 5 and 5 is skipped
                            // as a SQL module, while "patch-scan-details-gunzip" with 5 and 5 is
                            // downloaded when an old production module shares that short name.
                            // Production modules never take this branch.
                            if (metaVersionXML.longValue() == metaVersionDB.longValue() && !module.isProductionModule() && (!DCApiFactoryProvider.getPatchDBSyncApi().isCloudPlatform() || sqlModuleList.contains(moduleName) || !productionModule.contains(moduleName))) {
                                dbSyncHandler.sendStatus(1010);
                                // Outside proxyType 3, anyModulesUpdated stays false, so a skipped
                                // module yields DATA_UPTODATE; the end of the method maps that to
                                // 0 just like SUCCESS.
                                executionStatus = anyModulesUpdated ? SUCCESS : DATA_UPTODATE;
                                crsLogger.info("No need to update the database." +
                                        "database is already up to date for the module : " + moduleName);

                            } else {
                                // Under proxyType 3, the first module that needs updating makes
                                // the handler update the module and scan-module versions, once per
                                // pass.
                                if (!anyModulesUpdated && DownloadManager.proxyType == 3) {
                                    anyModulesUpdated = true;
                                    dbSyncHandler.updateDBVersionForModules();
                                    dbSyncHandler.updateDBVersionForScanModules();
                                }
                                dbSyncHandler.sendStatus(40);
                                String crsMetaFilename = (String) crsMetaXMLRow.get("CRS_META_DATA_FILE_NAME");
                                String crsMetaFilepath = (String) crsMetaXMLRow.get("CRS_META_DATA_FILE_PATH");
                                String crsMetaChecksum = (String) crsMetaXMLRow.get("CHECKSUM");
                                String crsMetaChecksumType = (String) crsMetaXMLRow.get("CHECKSUM_TYPE");

                                // The server URL joins the path segments from the XML row with
                                // "/", while the local target converts the same path to platform
                                // separators, so "a/b" becomes "a\b" on Windows.
                                String crsSrcURL = CRSURL + "/" + crsMetaFilepath + "/" + crsMetaFilename;
                                String relPath = getNativePath(crsMetaFilepath);
                                String downloadFile = baseDir + SEPARATOR + SyncModule.getDownloadsFolder() + SEPARATOR + relPath + SEPARATOR + crsMetaFilename;
                                // download() does not fetch a file that already sits at the
                                // target; that file's checksum decides the result, so files from
                                // an earlier pass or a local copy are reused.
                                executionStatus = download(crsSrcURL, downloadFile, crsMetaChecksum, crsMetaChecksumType);
                                // Any other code ends the pass with the status kept, and a
                                // checksum code of 10009 makes the retry clear the downloads
                                // folder first.
                                if (executionStatus != SUCCESS && executionStatus != DATA_UPTODATE) {
                                    throw new Exception("XML file failed to download");
                                }
                                // Definition files are considered only when the module XML itself
                                // came back as SUCCESS.
                                if (executionStatus == SUCCESS) {
                                    if (sqlModuleList.contains(moduleName)) {
                                        DataObject defXMLDO = SyMUtil.convertXMLToDO(downloadFile);
                                        // A null local version means no local definition row
                                        // exists, and it leads straight to the full SQL download.
                                        Long definitionVersion = getMaxDefVersion(moduleName);
                                        dbSyncHandler.sendStatus(30);
                                        // If the module XML still lists the local version, diff
                                        // SQL files starting from that version can be applied; if
                                        // it does not, the full SQL file is downloaded instead.
                                        if (definitionVersion != null) {
                                            Criteria diffCrt = new Criteria(new Column("DefinitionMetaData", "DEFINITION_VERSION"), definitionVersion, QueryConstants.EQUAL);
                                            Row diffRow = defXMLDO.getRow("DefinitionMetaData", diffCrt);
                                            if (diffRow != null) {
                                                // Diff rows are chosen by IS_DIFF_SQL together with
                                                // a DEFINITION_VERSION comparison against the local
                                                // version, and the matching files are downloaded one
                                                // after another.
                                                Criteria criteria = new Criteria(Column.getColumn("DefinitionMetaData", "IS_DIFF_SQL"), "true", QueryConstants.EQUAL);
                                                criteria = criteria.and(new Criteria(Column.getColumn("DefinitionMetaData", "DEFINITION_VERSION"), definitionVersion, 5));
                                                Iterator diffRows = defXMLDO.getRows("DefinitionMetaData", criteria);
                                                while (diffRows.hasNext()) {
                                                    dbSyncHandler.sendStatus(45);
                                                    Row diffRowDef = (Row) diffRows.next();
                                                    String diffFileName = (String) diffRowDef.get("DEFINITION_FILE_NAME");
                                                    String diffFilePath = (String) diffRowDef.get("DEFINITION_FILE_PATH");
                                                    String checkSum = (String) diffRowDef.get("CHECKSUM");
                                                    String checkSumType = (String) diffRowDef.get("CHECKSUM_TYPE");
                                                    String srcURL = CRSURL + "/" + diffFilePath + "/" + diffFileName;
                                                    String relPathdef = getNativePath(diffFilePath);
                                                    String destURL = baseDir + SEPARATOR + SyncModule.getDownloadsFolder() + SEPARATOR + relPathdef + SEPARATOR + diffFileName;
                                                    executionStatus = download(srcURL, destURL, checkSum, checkSumType);
                                                    // An empty success branch: the loop moves on to the
                                                    // next diff file.
                                                    if (executionStatus == SUCCESS || executionStatus == DATA_UPTODATE) {
                                                    } else {
                                                        // The failed name is stored in the crawler
                                                        // parameters only when it is a .sql file, but every
                                                        // failure ends the pass.
                                                        if (diffFileName.contains(".sql")) {
                                                            // this is the case where the sql file was not downloaded properly.
                                                            logger.log(Level.WARNING, "SQL DOWNLOAD_ERROR");
                                                            // store which file was causing the issue.
                                                            DBCrawlerSyncUtil.updateStaticCrawlerParam("SQL_DOWNLOAD_FAILED_FILE", diffFileName);
                                                            DBCrawlerSyncUtil.updateStaticCrawlerParam("LAST_DOWNLOAD_FAILED_CRS_URL", "SQL_DOWNLOAD_FAILED_FILE-" + diffFileName);
                                                        }
                                                        throw new Exception("Diff SQl file failed to download");
                                                    }
                                                }

                                            } else {
                                                // downloadFullSQL reports StatusCode and
                                                // DefinitionFileName for the single non-diff row of
                                                // the module XML.
                                                Properties fullSqlDownloadStatProps = downloadFullSQL(defXMLDO, SyncModule.getDownloadsFolder(), CRSURL);
                                                executionStatus = (int) fullSqlDownloadStatProps.get("StatusCode");
                                                String definitionFileName = (String) fullSqlDownloadStatProps.get("DefinitionFileName");
                                                if (executionStatus == SUCCESS || executionStatus == DATA_UPTODATE) {
                                                } else {
                                                    if (definitionFileName.contains(".sql")) {
                                                        // this is the case where the sql file was not downloaded properly.
                                                        logger.log(Level.WARNING, "SQL DOWNLOAD_ERROR");
                                                        // store which file was causing the issue.
                                                        DBCrawlerSyncUtil.updateStaticCrawlerParam("SQL_DOWNLOAD_FAILED_FILE", definitionFileName);
                                                        DBCrawlerSyncUtil.updateStaticCrawlerParam("LAST_DOWNLOAD_FAILED_CRS_URL", "SQL_DOWNLOAD_FAILED_FILE-" + definitionFileName);
                                                    }
                                                    throw new Exception("Full SQl file failed to download");
                                                }
                                            }

                                        } else {
                                            // No local definition version exists, so the full SQL
                                            // file is the only choice.
                                            Properties fullSqlDownloadStatProps = downloadFullSQL(defXMLDO, SyncModule.getDownloadsFolder(), CRSURL);
                                            executionStatus = (int) fullSqlDownloadStatProps.get("StatusCode");
                                            String definitionFileName = (String) fullSqlDownloadStatProps.get("DefinitionFileName");
                                            if (executionStatus == SUCCESS || executionStatus == DATA_UPTODATE) {

                                            } else {
                                                if (definitionFileName.contains(".sql")) {
                                                    // this is the case where the sql file was not downloaded properly.
                                                    logger.log(Level.WARNING, "SQL DOWNLOAD_ERROR");
                                                    // store which file was causing the issue.
                                                    DBCrawlerSyncUtil.updateStaticCrawlerParam("SQL_DOWNLOAD_FAILED_FILE", definitionFileName);
                                                    DBCrawlerSyncUtil.updateStaticCrawlerParam("LAST_DOWNLOAD_FAILED_CRS_URL", "SQL_DOWNLOAD_FAILED_FILE-" + definitionFileName);
                                                }
                                                throw new Exception("Full SQl file failed to download");
                                            }
                                        }
                                    } else {
                                        // The direct-download skip requires DS direct download to
                                        // be enabled, an update type other than script repository
                                        // or software, and a module flagged both direct-download
                                        // applicable and cloud. When all hold, the module XML is
                                        // kept and its definition files are not fetched.
                                        if(PatchUtil.getInstance().isDSDirectDownloadEnabled() && !updateType.equalsIgnoreCase(ScriptRepoDBUpdate) && !updateType.equalsIgnoreCase(SWDBUpdate)&& module.isDirectDownloadApplicable() && module.getIsCloudModule()) {
                                            // The status here is already SUCCESS from the module
                                            // XML download, so this keeps it at SUCCESS.
                                            if(executionStatus == SUCCESS || executionStatus == DATA_UPTODATE){
                                                crsLogger.info("Skip downloads");
                                                executionStatus = SUCCESS;
                                            }
                                        }else{
                                            // Other non-SQL modules fetch the file of every
                                            // DefinitionMetaData row in the order the XML gives,
                                            // and stop at the first failure.
                                            DataObject alldefXMLDO = SyMUtil.convertXMLToDO(downloadFile);
                                            Iterator iterator = alldefXMLDO.getRows("DefinitionMetaData");

                                            while (iterator.hasNext()) {
                                                Row alld = (Row) iterator.next();
                                                String definitionFileName = (String) alld.get("DEFINITION_FILE_NAME");
                                                String definitionFilePath = (String) alld.get("DEFINITION_FILE_PATH");
                                                String checksums = (String) alld.get("CHECKSUM");
                                                String checksumTypes = (String) alld.get("CHECKSUM_TYPE");


                                                String srcURL = CRSURL + "/" + definitionFilePath + "/" + definitionFileName;
                                                String relPathdef = getNativePath(definitionFilePath);
                                                String destURL = baseDir + SEPARATOR + SyncModule.getDownloadsFolder() + SEPARATOR + relPathdef + SEPARATOR + definitionFileName;
                                                executionStatus = download(srcURL, destURL, checksums, checksumTypes);
                                                if (executionStatus == SUCCESS || executionStatus == DATA_UPTODATE) {
                                                } else {
                                                    // A failed .7z or .zip name is recorded unless it is
                                                    // one of the two named archives; the pass ends
                                                    // through the throw below either way.
                                                    if (!"ExternalDownloadTool.zip".equals(definitionFileName) && !"dcrhyumcache.zip".equals(definitionFileName) && (definitionFileName.contains(".7z") || definitionFileName.contains(".zip"))) {
                                                        logger.log(Level.WARNING, "Zip DOWNLOAD_ERROR");
                                                        // store which file was causing the issue.
                                                        DBCrawlerSyncUtil.updateStaticCrawlerParam("ZIP_DOWNLOAD_FAILED_FILE", definitionFileName);
                                                        DBCrawlerSyncUtil.updateStaticCrawlerParam("LAST_DOWNLOAD_FAILED_CRS_URL", "ZIP_DOWNLOAD_FAILED_FILE-" + definitionFileName);
                                                    }
                                                    throw new Exception("Non SQL file failed to download");
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Reached only when the module XML download returned
                                    // DATA_UPTODATE, since other non-success codes threw above.
                                    // The status becomes 10008 and the loop continues without
                                    // throwing.
                                    executionStatus = 10008;
                                    crsLogger.info("module related xml file failed to download : " + crsMetaFilename);
                                }
                            }
                        } else {
                            // No CRSMetaData row exists for this key and schema version, so the
                            // pass fails through the throw and may be retried.
                            executionStatus = 10008;
                            crsLogger.info("No module related crs row found for the module : " + moduleName);
                            throw new Exception("Schema version changed");
                        }
                    } else {
                        // The local tables hold no version for the module. The status becomes
                        // 10008, but the loop goes on, so a later module can overwrite it with a
                        // success code.
                        dbSyncHandler.sendStatus(2010);
                        executionStatus = 10008;
                        crsLogger.info("Local DB is corrupted, No module related info present in DB" + moduleName);
                    }
                }
            }
            // Under proxyType 3, when no module needed an update, the report shows success with a
            // hint to regenerate the updatedb folder, and the DATA_UPTODATE result is mapped to
            // 10010 below.
            if (DownloadManager.proxyType == 3 && !anyModulesUpdated) {
                executionStatus = DATA_UPTODATE;
                patchUtil.updatePatchReportParameter("LAST_UPDATE_STATUS","dc.common.SUCCESS");
                patchUtil.updatePatchReportParameter("LAST_DB_UPDATE_ERROR_MSG_KEY", "No file modifications post the last sync. Regenerate the updatedb folder.");
            }

        }
        catch(Exception exception)
        {
            // The catch reports the failure. A status still at SUCCESS or DATA_UPTODATE becomes
            // 10008; any other value is kept, and it decides whether a retry happens below.
            if (executionStatus == SUCCESS || executionStatus == DATA_UPTODATE) {
                executionStatus = 10008;
            }
            // Without a bean only a log line is written. If isSAS() is false, the task is marked
            // COMPLETED with the exception message in its remarks, the report gets a failure
            // status, and the fail message is sent; errors during this reporting are logged and
            // swallowed so the finally and the retry logic still run.
            if(dbSyncProps != null){
                dbSyncProps.setUpdateRunning(false);
                if(!CustomerInfoUtil.isSAS()) {
                    try {
                        // The remark is the localized prefix followed by the exception's message
                        // text.
                        String remarks = I18N.getMsg("dc.patch.updatedb.The_update_of_latest_patch") + exception.getMessage();
                        String userName = dbSyncProps.getUserName();
                        long taskId = dbSyncProps.getTaskID();
                        prop = UpdateDBTaskUtil.getInstance().getUpdateDetailsProp(dbSyncProps.isScan(), "COMPLETED", true, remarks, userName);
                        UpdateDBTaskUtil.getInstance().updateTaskDetails(taskId, prop);
                        patchUtil.updatePatchReportParameter("LAST_UPDATE_STATUS", "dc.common.FAILURE");
                        DCApiFactoryProvider.getPatchDBSyncApi().sendPatchDbSyncFailMsg(null, SyMUtil.getExceptionTrace(exception).toString(), true);
                        patchUtil.updatePatchReportParameter("LAST_UPDATE_REPORT", "[i18n]dc.patch.updatedb.Failed_to_Update_the_Vulnerability_1[/i18n]" + exception.getMessage());
                    }catch (Exception ee){
                        logger.log(Level.INFO,"error while getting message for download failure {0}", ee.getMessage());
                    }
                } else {
                    DCApiFactoryProvider.getPatchDBSyncApi().sendPatchDbSyncFailMsg(null, SyMUtil.getExceptionTrace(exception).toString(),true);
                }
            }else {
                crsLogger.info("failed to download files for the module : " + updateType);
            }
            // This status is what the finally writes as LAST_UPDATE_STATUS when the bean's sync
            // status is false.
            syncResult.setProperty("LAST_UPDATE_STATUS","dc.common.FAILURE");
        }
        finally
        {
            // The finally runs on success and on failure, and the bean always receives syncResult.
            // When the bean's sync status is false, the four error parameters are read back and
            // written again with defaults, "-1" for the code and empty strings for the rest, so
            // each one is present after a failed run even if this pass never set it.
            if(dbSyncProps!=null){
                dbSyncProps.setSyncResult(syncResult);
                if(syncResult!=null && !dbSyncProps.isSyncStatus()){
                    String last_db_update_download_failed_url = this.patchUtil.getPatchReportParameter("LAST_DB_UPDATE_DOWNLOAD_FAILED_URL");
                    String last_update_error_code = this.patchUtil.getPatchReportParameter("LAST_UPDATE_ERROR_CODE");
                    String last_db_update_error_msg_key = this.patchUtil.getPatchReportParameter("LAST_DB_UPDATE_ERROR_MSG_KEY");
                    String last_db_update_error_msg_args = this.patchUtil.getPatchReportParameter("LAST_DB_UPDATE_ERROR_MSG_ARGS");
                    patchUtil.updatePatchReportParameter("LAST_UPDATE_STATUS",syncResult.getProperty("LAST_UPDATE_STATUS"));
                    patchUtil.updatePatchReportParameter("LAST_UPDATE_ERROR_CODE",last_update_error_code!=null?last_update_error_code:"-1");
                    patchUtil.updatePatchReportParameter("LAST_DB_UPDATE_ERROR_MSG_KEY",last_db_update_error_msg_key!=null?last_db_update_error_msg_key:"");
                    patchUtil.updatePatchReportParameter("LAST_DB_UPDATE_ERROR_MSG_ARGS",last_db_update_error_msg_args!=null?last_db_update_error_msg_args:"");
                    patchUtil.updatePatchReportParameter("LAST_DB_UPDATE_DOWNLOAD_FAILED_URL",last_db_update_download_failed_url!=null?last_db_update_download_failed_url:"");
                }
            }
            // The sync-now message check runs only when isSAS() is false, after every pass,
            // whatever its outcome.
            if(!CustomerInfoUtil.isSAS()){
                patchUtil.checkToShowSyncNowMsg();
            }
        }
        // Maps the status once cleanup is done: SUCCESS returns 0 with a Completed remark.
        // DATA_UPTODATE returns 0 as well, except under proxyType 3, where it returns 10010 and
        // clears the bean's sync status. Any other code either retries or, under proxyType 3,
        // records a missing-files failure.
        if(executionStatus==SUCCESS)
        {
            executionStatus = 0;
            PatchUtil.addOrUpdateVulDBRemarksHash("DOWNLOADING_ALL_REQUIRED_FILES", "Completed");
        }
        else if(executionStatus == DATA_UPTODATE) {
            if (DownloadManager.proxyType != 3) {
                executionStatus = 0;
                PatchUtil.addOrUpdateVulDBRemarksHash("DOWNLOADING_ALL_REQUIRED_FILES", "Completed");
            } else {
                executionStatus = 10010;
                if (dbSyncProps != null) {
                    dbSyncProps.setSyncStatus(false);
                 }
            }
        }
        else {
            // Retries happen only outside proxyType 3 and only while retryCount is above zero; at
            // zero the failing code is returned as it is.
            if(DownloadManager.proxyType!=3){
                //Try redownloading only if retry count is non zero.
                if(retryCount>0) {
                    try {
                        // Deleting the downloads folder keeps download()'s existing-file check
                        // from accepting the files that failed verification; the pause before the
                        // next attempt is 6000 ms.
                        if (executionStatus == 10009) {
                            crsLogger.log(Level.INFO, "Checksum Validation failed for files, Wait for 6 seconds to Redowload and delete already downloaded folder");
                            dbSyncHandler.deleteTempFolder(SyncModule.getDownloadsFolder());
                            Thread.sleep(6000);
                        }
                        // Clears the recorded failed-file crawler parameters so the next pass
                        // records only its own failures.
                        this.deleteSyncFailedDBParams();
                        crsLogger.log(Level.INFO, "Download process failed, Retrying download process , Download Status : {0}, RetryCount : {1}", new Object[]{executionStatus, retryCount - 1});
                        // The recursive pass's result replaces this pass's result; if it throws,
                        // the exception is logged and this pass's status is returned.
                        executionStatus = this.downloadAllRequiredFiles(updateType, retryCount - 1, dbSyncProps);
                    } catch (Exception e) {
                        crsLogger.log(Level.INFO, "Error While Redownloading files : {0}", e);
                    }
                }
            }else{
                //No Internet
                if(dbSyncProps!=null) {
                    dbSyncProps.setSyncStatus(false);
                }
                patchUtil.updatePatchReportParameter("LAST_UPDATE_STATUS","dc.common.FAILURE");
                patchUtil.updatePatchReportParameter("LAST_DB_UPDATE_ERROR_MSG_KEY", "DB sync failed due to missing Vulnerability DB sync files.");
            }
        }
        return executionStatus;
    }


    /**
     * Finds the DefinitionMetaData row with IS_DIFF_SQL "FALSE" and downloads its file into the
     * same downloads-folder layout that the other files use. Returns Properties holding StatusCode
     * (an Integer), DefinitionFileName and SourceURL. When no such row exists or the lookup throws
     * DataAccessException, the Properties come back empty.
     */
    private Properties  downloadFullSQL(DataObject defXMLDO , String baseFolder ,String CRSURL){
        Properties resultProps = new Properties();
        try {
            Criteria fullsyncDB = new Criteria(new Column("DefinitionMetaData", "IS_DIFF_SQL"), "FALSE", QueryConstants.EQUAL);
            Row fullSQLRow = defXMLDO.getRow("DefinitionMetaData", fullsyncDB);
            if (fullSQLRow != null) {
                dbSyncHandler.sendStatus(45);
                String defFileName = (String) fullSQLRow.get("DEFINITION_FILE_NAME");
                String defFilePath = (String) fullSQLRow.get("DEFINITION_FILE_PATH");
                String defChecksum = (String) fullSQLRow.get("CHECKSUM");
                String defChecksumType = (String) fullSQLRow.get("CHECKSUM_TYPE");
                String srcURL = CRSURL + "/" + defFilePath + "/" + defFileName;
                String relPathdef = getNativePath(defFilePath);

                String destURL = baseDir + SEPARATOR + SyncModule.getDownloadsFolder() + SEPARATOR + relPathdef + SEPARATOR + defFileName;
                int errorCodedef = download(srcURL, destURL, defChecksum, defChecksumType);
                resultProps.put("StatusCode", errorCodedef);
                resultProps.put("DefinitionFileName", defFileName);
                resultProps.put("SourceURL", srcURL);
            }
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE, "Exception while downloading SQL files", e);
        }
        return resultProps;
    }

    /**
     * Delegates to the sync API's downloadFileFromCRS and passes this instance's handler along
     * with the expected checksum and checksum type.
     */
    private int download(String url, String fileName,Properties formData , String checksum,String checksumType){
        return DCApiFactoryProvider.getPatchDBSyncApi().downloadFileFromCRS(url,fileName,formData,this.dbSyncHandler,checksum,checksumType);
    }

    /**
     * A file that already exists at fileName is not fetched: its checksum gives 0 on a match and
     * 10009 on a mismatch. A missing file is downloaded with null form data. Any exception leaves
     * 10008. Example: on a retry after a network failure, files saved by the earlier pass match
     * their checksums and return 0 at once.
     */
    public int download(String url, String fileName,String checksum,String checksumType) {
        int downloadStatus = 10008;
        final String sourceMethod = "download";
        try {
            if (new File(fileName).getAbsoluteFile().exists()) {
                SyMLogger.info(crsLogger, sourceClass, sourceMethod, "File already exist on the path : {0}", new Object[]{fileName});
                if(!UpdateDBTaskUtil.getInstance().validateChecksum(fileName, checksum, checksumType)) {
                    SyMLogger.info(crsLogger, sourceClass, sourceMethod, "File checksum failed for existing file  : {0}", new Object[]{fileName});
                    downloadStatus = 10009;
                }else{
                    downloadStatus = 0;
                    SyMLogger.info(crsLogger, sourceClass, sourceMethod, "File checksum success for existing file  : {0}", new Object[]{fileName});
                }
            } else {
                downloadStatus = download(url, fileName, null, checksum, checksumType);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while downloading files : {0}", new Object[]{e});
        }
        return downloadStatus;
    }


    /**
     * Turns "/" into the platform separator, so on Unix-like systems the path comes back
     * unchanged.
     */
    private String getNativePath(String urlPath) {
        String sourceMethod = "getNativePath";
        String nativePath = urlPath.replace('/', File.separatorChar);
        SyMLogger.debug(logger, sourceClass, sourceMethod, "File path : " + nativePath);
        return nativePath;
    }

    /**
     * Reads DEFINITION_VERSION from the first DefinitionMetaData row whose DEFINITION_NAME equals
     * the key. Returns null when no row matches, which sends the caller to the full SQL path, and
     * returns the starting value -1 when the query throws.
     */
    private Long getMaxDefVersion(String moduleKey) {
        Long version = -1L;
        DataObject dataObject;

        try {
            logger.log(Level.INFO, "Going to get the module version in DB for module: " + moduleKey);
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DefinitionMetaData"));
            Column col = Column.getColumn("DefinitionMetaData", "*");
            selectQuery.addSelectColumn(col);
            Criteria criteria = new Criteria(Column.getColumn("DefinitionMetaData", "DEFINITION_NAME"), moduleKey, QueryConstants.EQUAL);
            selectQuery.setCriteria(criteria);
            dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (dataObject != null && !dataObject.isEmpty()) {
                Row row = dataObject.getFirstRow("DefinitionMetaData");
                version = (Long) row.get("DEFINITION_VERSION");
            }else {
                version = null;
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while getting module version from DB", e);
        }
        return version;
    }

    /**
     * Under proxyType 3, checks the file already at downloadFile: 0 when its checksum matches,
     * 10009 on a mismatch, 10008 when it is absent. Otherwise it finds the file under
     * baseDir/<downloads folder>/<relative path>, checks it and copies it to downloadFile. A
     * checksum mismatch returns 10009 with no copy, and a missing file or a failed copy is logged
     * and returns 10008.
     */
    public int getDownloadedFile(String downloadFile,String relativeDefURL,String checkSum, String checkSumType) {
        int statusCode = 10008;
        UpdateDBTaskUtil updateDBTaskUtil = new UpdateDBTaskUtil();
        int proxyType = DownloadManager.getInstance().proxyType;
        if(proxyType ==3){
            if(ApiFactory.getFileAccessAPI().isFileExists(downloadFile)){
                statusCode = updateDBTaskUtil.validateChecksum(downloadFile,checkSum,checkSumType)?0:10009;
            } else {
                statusCode = 10008;
            }
        }else{
            // relativeDefURL uses "/" segments and is converted to platform separators before it
            // is joined.
            String downloadedFile = baseDir + SEPARATOR + SyncModule.getDownloadsFolder() + SEPARATOR + getNativePath(relativeDefURL);
            try {
                File file = new File(downloadedFile);
                if (file.getAbsoluteFile().exists()) {
                    crsLogger.info("file exist on the path : " + downloadedFile);
                    if (!updateDBTaskUtil.validateChecksum(downloadedFile,checkSum,checkSumType)) {
                        crsLogger.info("checksum validation failed");
                        statusCode = 10009;
                    }else {
                        statusCode = SUCCESS;
                    }

                }else{
                    // The throw lands in the catch below, which only logs, so the status stays at
                    // its starting value 10008.
                    throw new Exception("File was not found in the location : "+ downloadedFile);
                }
                if(statusCode == SUCCESS) {
                    if (FileAccessUtil.copyFile(downloadedFile, downloadFile)) {
                        crsLogger.info("copy file status success for the path : " + downloadFile);
                        statusCode = 0;
                    } else {
                        statusCode = 10008;
                        crsLogger.info("copy file status failed for the path : " + downloadFile);
                        // The status is set to 10008 before this throw, so the caller sees a
                        // failure even though the catch only logs.
                        throw new Exception("Error in updateXMLToDB : Cannot move defenition file : " + downloadedFile);
                    }
                }
            } catch (Exception e) {
                crsLogger.log(Level.SEVERE,"Exception wile copying files into base folder", e);
            }
        }
        return statusCode;
    }

    /**
     * Copies the meta XML from the downloads folder to the temp folder, keeping the same relative
     * path. Under proxyType 3 nothing is copied, and the result is SUCCESS only if a temp copy
     * already exists. A missing source or a failed copy is logged and returns 10008.
     */
    public int getCRSMetaXML(String tempFolder){
        PatchDBSyncApi patchDBSyncApi = DCApiFactoryProvider.getPatchDBSyncApi();
        String crsMetaXmlStorePath = patchDBSyncApi.getCRSMetaXMLStorePath();
        String srcPath = baseDir+SEPARATOR+SyncModule.getDownloadsFolder()+SEPARATOR+crsMetaXmlStorePath;
        String destinationPath = baseDir+SEPARATOR+SyncModule.getTempFolder()+SEPARATOR+crsMetaXmlStorePath;
        int statusCode = 10008;
        if(DownloadManager.proxyType ==3){
            crsLogger.log(Level.INFO,"No connection to internet is configured in the proxy settings.");
            if(ApiFactory.getFileAccessAPI().isFileExists(destinationPath)) {
                statusCode = SUCCESS;
            }
        }else {
            try {
                File file = new File(srcPath);
                if(file.getAbsoluteFile().exists()){
                    if(FileAccessUtil.copyFile(srcPath,destinationPath)){
                        crsLogger.log(Level.INFO,"file exist on the path : {0}",new Object[]{srcPath});
                        statusCode = SUCCESS;
                        crsLogger.log(Level.INFO,"copy file status success for the path : {0}",new Object[]{destinationPath});
                    }else{
                        throw new Exception("copy file status failed for the path : "+destinationPath);
                    }
                }else{
                    throw new Exception("File was not found in the location : "+srcPath);
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Exception while copying CRS meta xml file {0}", new Object[]{e});
            }

        }
        return statusCode;
    }

    /**
     * Removes the three crawler parameters that name a failed zip, a failed SQL file and
     * SQL_DUMB_FAILED; each retry calls this before starting the next pass.
     */
    private void deleteSyncFailedDBParams(){
        DBCrawlerSyncUtil.deleteStaticCrawlerParam("ZIP_DOWNLOAD_FAILED_FILE");
        DBCrawlerSyncUtil.deleteStaticCrawlerParam("SQL_DOWNLOAD_FAILED_FILE");
        DBCrawlerSyncUtil.deleteStaticCrawlerParam("SQL_DUMB_FAILED");
    }

    /**
     * Looks up KB_URL for the error code among ErrorCodeToKBUrl rows that match the product-code
     * criteria, then passes it through UrlReplacementUtil, which replaces the URL and appends a
     * tracking code. Returns an empty string when no row matches or any exception occurs.
     */
    public static String getfailureAppendStringFromErrorCode(int errorcode){
        String appendString="";
        try {
            Criteria errorCodeCrit = new Criteria(Column.getColumn("ErrorCodeToKBUrl", "ERROR_CODE"),errorcode,QueryConstants.EQUAL);
            Criteria productCodeCriteria = EMSProductUtil.constructProductCodeCriteria("ErrorCodeToKBUrl", "PRODUCT_CODE");
            DataObject dataObject = SyMUtil.getPersistence().get("ErrorCodeToKBUrl", errorCodeCrit.and(productCodeCriteria));
            if(!dataObject.isEmpty()){
                Row errorCodeRow = dataObject.getFirstRow("ErrorCodeToKBUrl");
                if(errorCodeRow!=null){
                    appendString = (String)errorCodeRow.get("KB_URL");
                    appendString = UrlReplacementUtil.replaceUrlAndAppendTrackCode(appendString);
                }
            }
        }
        catch(Exception ee){
            logger.log(Level.SEVERE,"Exception while getting error code", ee);
        }
        return appendString;
    }

    /**
     * Keeps modules whose update type matches, ignoring case. If isSAS() is true, it then keeps
     * only cloud modules, which includes the "old." production entries; otherwise it keeps only
     * non-production modules, which drops every "old." entry. Example: for CISDBUpdate when
     * isSAS() is false, the result in list order is cis-details, cis-scan-details-gunzip,
     * IndependentChecks, SCAPProcessor, WinSCAPChecks, linux-compliance-scan-details-gunzip and
     * linux-compliance-so.
     */
    @Override
    public ArrayList<SyncModule> getModulesByUpdatetype(ArrayList<SyncModule> syncModules, String updateType){
        ArrayList<SyncModule> downloadModule = new ArrayList<SyncModule>();
        downloadModule = (ArrayList<SyncModule>) syncModules.stream().filter(syncModule -> syncModule.getUpdateType().equalsIgnoreCase(updateType)).collect(Collectors.toList());
        if (CustomerInfoUtil.isSAS()) {
            downloadModule = (ArrayList<SyncModule>) downloadModule.stream().filter(syncModule -> syncModule.getIsCloudModule()).collect(Collectors.toList());
        } else {
            downloadModule = (ArrayList<SyncModule>) downloadModule.stream().filter(syncModule -> !syncModule.isProductionModule()).collect(Collectors.toList());
        }
        return downloadModule;
    }



    /**
     * Builds a new list on every call, so callers can filter it freely. Each entry sets the SS,
     * direct-download, cloud and production flags. Entries without the "old." prefix are all
     * non-production, and every "old." entry is production, cloud and direct-download. The text
     * after an old entry's last dot is the name of a current module, and the main pass uses that
     * text as the meta XML key.
     */
    public static final Supplier<ArrayList<SyncModule>> syncModulesSupplier = () -> {
        ArrayList<SyncModule> syncModules = new ArrayList<SyncModule>();
        syncModules.add(new SyncModule("windows-details", PatchDBUpdate).setSSApplicable(true).setDirectDownloadApplicable(false).setCloudModule(true).setProductionModule(false));
        syncModules.add(new SyncModule("mac-details", PatchDBUpdate).setSSApplicable(true).setDirectDownloadApplicable(false).setCloudModule(true).setProductionModule(false));
        syncModules.add(new SyncModule("linux-details", PatchDBUpdate).setSSApplicable(true).setDirectDownloadApplicable(false).setCloudModule(true).setProductionModule(false));
        syncModules.add(new SyncModule("softwaremgmt-details", PatchDBUpdate).setSSApplicable(true).setDirectDownloadApplicable(false).setCloudModule(true).setProductionModule(false));
        // ncm-details is both in the SQL module list and among the modules removed when network
        // devices are disabled, and it is not a cloud module, so the cloud-only filter drops it
        // when isSAS() is true.
        syncModules.add(new SyncModule("ncm-details", PatchDBUpdate).setSSApplicable(false).setDirectDownloadApplicable(false).setCloudModule(false).setProductionModule(false));
        syncModules.add(new SyncModule("patch-scan-details-gunzip", PatchDBUpdate).setSSApplicable(false).setDirectDownloadApplicable(true).setCloudModule(true).setProductionModule(false));
        syncModules.add(new SyncModule("vulnerable-scan-data-gunzip", PatchDBUpdate).setSSApplicable(false).setDirectDownloadApplicable(true).setCloudModule(true).setProductionModule(false));
        syncModules.add(new SyncModule("ServerDetectionChecks", PatchDBUpdate).setSSApplicable(false).setDirectDownloadApplicable(true).setCloudModule(true).setProductionModule(false));
        syncModules.add(new SyncModule("MisconfigEngine", PatchDBUpdate).setSSApplicable(false).setDirectDownloadApplicable(true).setCloudModule(true).setProductionModule(false));
        syncModules.add(new SyncModule("mac-patch-scan-details", PatchDBUpdate).setSSApplicable(false).setDirectDownloadApplicable(true).setCloudModule(true).setProductionModule(false));
        syncModules.add(new SyncModule("linux-patch-scan-details-gunzip", PatchDBUpdate).setSSApplicable(false).setDirectDownloadApplicable(true).setCloudModule(true).setProductionModule(false));
        syncModules.add(new SyncModule("networkdevice-scan-data-gunzip", PatchDBUpdate).setSSApplicable(false).setDirectDownloadApplicable(false).setCloudModule(false).setProductionModule(false));
        syncModules.add(new SyncModule("networkdevice-dll", PatchDBUpdate).setSSApplicable(false).setDirectDownloadApplicable(false).setCloudModule(false).setProductionModule(false));
        syncModules.add(new SyncModule("linux-vulnerable-patch-scan-details", PatchDBUpdate).setSSApplicable(false).setDirectDownloadApplicable(true).setCloudModule(true).setProductionModule(false));
        syncModules.add(new SyncModule("LinuxTaskEngine", PatchDBUpdate).setSSApplicable(false).setDirectDownloadApplicable(true).setCloudModule(true).setProductionModule(false));
        syncModules.add(new SyncModule("patch-download-details", PatchDBUpdate).setSSApplicable(false).setDirectDownloadApplicable(true).setCloudModule(true).setProductionModule(false));
        syncModules.add(new SyncModule("mac-patch-download-details", PatchDBUpdate).setSSApplicable(false).setDirectDownloadApplicable(true).setCloudModule(true).setProductionModule(false));
        syncModules.add(new SyncModule("DS-crawler-details", PatchDBUpdate).setSSApplicable(false).setDirectDownloadApplicable(true).setCloudModule(true).setProductionModule(false));
        syncModules.add(new SyncModule("external-downloader", PatchDBUpdate).setSSApplicable(true).setDirectDownloadApplicable(false).setCloudModule(false).setProductionModule(false));
        syncModules.add(new SyncModule("rhyumcache", PatchDBUpdate).setSSApplicable(false).setDirectDownloadApplicable(false).setCloudModule(false).setProductionModule(false));
        syncModules.add(new SyncModule("DCRepoListManager", PatchDBUpdate).setSSApplicable(false).setDirectDownloadApplicable(true).setCloudModule(true).setProductionModule(false));
        syncModules.add(new SyncModule("dcdriverupdates", PatchDBUpdate).setSSApplicable(false).setDirectDownloadApplicable(true).setCloudModule(true).setProductionModule(false));
        syncModules.add(new SyncModule("drvforceupdate", PatchDBUpdate).setSSApplicable(false).setDirectDownloadApplicable(true).setCloudModule(true).setProductionModule(false));
        syncModules.add(new SyncModule("dcpatchutils", PatchDBUpdate).setSSApplicable(false).setDirectDownloadApplicable(true).setCloudModule(true).setProductionModule(false));
        // software-details is the only SWDBUpdate module; it is not in the SQL list, so every
        // definition file its module XML lists is downloaded.
        syncModules.add(new SyncModule("software-details", SWDBUpdate).setSSApplicable(false).setDirectDownloadApplicable(false).setCloudModule(true).setProductionModule(false));
        syncModules.add(new SyncModule("cis-details", CISDBUpdate).setSSApplicable(false).setDirectDownloadApplicable(false).setCloudModule(true).setProductionModule(false));
        syncModules.add(new SyncModule("cis-scan-details-gunzip", CISDBUpdate).setSSApplicable(false).setDirectDownloadApplicable(true).setCloudModule(true).setProductionModule(false));
        syncModules.add(new SyncModule("IndependentChecks", CISDBUpdate).setSSApplicable(false).setDirectDownloadApplicable(true).setCloudModule(true).setProductionModule(false));
        syncModules.add(new SyncModule("SCAPProcessor", CISDBUpdate).setSSApplicable(false).setDirectDownloadApplicable(true).setCloudModule(true).setProductionModule(false));
        syncModules.add(new SyncModule("WinSCAPChecks", CISDBUpdate).setSSApplicable(false).setDirectDownloadApplicable(true).setCloudModule(true).setProductionModule(false));
        syncModules.add(new SyncModule("linux-compliance-scan-details-gunzip", CISDBUpdate).setSSApplicable(false).setDirectDownloadApplicable(true).setCloudModule(true).setProductionModule(false));
        syncModules.add(new SyncModule("linux-compliance-so", CISDBUpdate).setSSApplicable(false).setDirectDownloadApplicable(true).setCloudModule(true).setProductionModule(false));
        syncModules.add(new SyncModule("TrustAgent", PatchDBUpdate).setSSApplicable(false).setDirectDownloadApplicable(true).setCloudModule(true).setProductionModule(false));
        // script-repository is the only ScriptRepoDBUpdate module, and its update type keeps it
        // out of the direct-download skip.
        syncModules.add(new SyncModule("script-repository", ScriptRepoDBUpdate).setSSApplicable(false).setDirectDownloadApplicable(false).setCloudModule(true).setProductionModule(false));
//Old sync modules
        syncModules.add(new SyncModule("old.101213601-112230201.linux-patch-scan-details-gunzip", PatchDBUpdate).setSSApplicable(false).setDirectDownloadApplicable(true).setCloudModule(true).setProductionModule(true));
        syncModules.add(new SyncModule("old.101222801-112230201.DCRepoListManager", PatchDBUpdate).setSSApplicable(false).setDirectDownloadApplicable(true).setCloudModule(true).setProductionModule(true));
        syncModules.add(new SyncModule("old.112230401-112240000.DCRepoListManager", PatchDBUpdate).setSSApplicable(false).setDirectDownloadApplicable(true).setCloudModule(true).setProductionModule(true));
        syncModules.add(new SyncModule("old.101222801-112231001.LinuxTaskEngine", PatchDBUpdate).setSSApplicable(false).setDirectDownloadApplicable(true).setCloudModule(true).setProductionModule(true));
        syncModules.add(new SyncModule("old.101222801-112232801.patch-scan-details-gunzip", PatchDBUpdate).setSSApplicable(false).setDirectDownloadApplicable(true).setCloudModule(true).setProductionModule(true));
        syncModules.add(new SyncModule("old.101222801-112232801.vulnerable-scan-data-gunzip", PatchDBUpdate).setSSApplicable(false).setDirectDownloadApplicable(true).setCloudModule(true).setProductionModule(true));
        syncModules.add(new SyncModule("old.101222801-112232801.patch-download-details", PatchDBUpdate).setSSApplicable(false).setDirectDownloadApplicable(true).setCloudModule(true).setProductionModule(true));
        syncModules.add(new SyncModule("old.101222801-112232801.mac-patch-scan-details", PatchDBUpdate).setSSApplicable(false).setDirectDownloadApplicable(true).setCloudModule(true).setProductionModule(true));
        syncModules.add(new SyncModule("old.101222801-112232801.mac-patch-download-details", PatchDBUpdate).setSSApplicable(false).setDirectDownloadApplicable(true).setCloudModule(true).setProductionModule(true));
        syncModules.add(new SyncModule("old.112230201-112232801.linux-patch-scan-details-gunzip", PatchDBUpdate).setSSApplicable(false).setDirectDownloadApplicable(true).setCloudModule(true).setProductionModule(true));
        syncModules.add(new SyncModule("old.101222801-112232801.linux-vulnerable-patch-scan-details", PatchDBUpdate).setSSApplicable(false).setDirectDownloadApplicable(true).setCloudModule(true).setProductionModule(true));
        syncModules.add(new SyncModule("old.112231501-112231538.112232501-112232534.113240001-113240012.113240601-113240607.ServerDetectionChecks", PatchDBUpdate).setSSApplicable(false).setDirectDownloadApplicable(true).setCloudModule(true).setProductionModule(true));
        syncModules.add(new SyncModule("old.112231501-112231538.112232501-112232534.113240001-113240012.113240601-113240607.MisconfigEngine", PatchDBUpdate).setSSApplicable(false).setDirectDownloadApplicable(true).setCloudModule(true).setProductionModule(true));
        syncModules.add(new SyncModule("old.112231501-112231538.112232501-112232534.113240001-113240012.113240601-113240607.dcdriverupdates", PatchDBUpdate).setSSApplicable(false).setDirectDownloadApplicable(true).setCloudModule(true).setProductionModule(true));
        syncModules.add(new SyncModule("old.112231501-112231538.112232501-112232534.113240001-113240012.113240601-113240607.drvforceupdate", PatchDBUpdate).setSSApplicable(false).setDirectDownloadApplicable(true).setCloudModule(true).setProductionModule(true));
        syncModules.add(new SyncModule("old.112231501-112231538.112232501-112232534.113240001-113240012.113240601-113240607.dcpatchutils", PatchDBUpdate).setSSApplicable(false).setDirectDownloadApplicable(true).setCloudModule(true).setProductionModule(true));
        syncModules.add(new SyncModule("old.112231501-112231538.112232501-112232534.113240001-113240012.113240601-113240607.SCAPProcessor",CISDBUpdate).setSSApplicable(false).setDirectDownloadApplicable(true).setCloudModule(true).setProductionModule(true));
        syncModules.add(new SyncModule("old.112231501-112231538.112232501-112232534.113240001-113240012.113240601-113240607.WinSCAPChecks",CISDBUpdate).setSSApplicable(false).setDirectDownloadApplicable(true).setCloudModule(true).setProductionModule(true));
        syncModules.add(new SyncModule("old.112231501-112231538.112232501-112232534.113240001-113240012.113240601-113240607.IndependentChecks",CISDBUpdate).setSSApplicable(false).setDirectDownloadApplicable(true).setCloudModule(true).setProductionModule(true));
        return syncModules;

    };

}
