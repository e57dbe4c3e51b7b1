/*
 * Downloads and maintains the patch database sync files: the CRS catalog files, the CRS meta XML,
 * the dbsync stop JSON and the patch management updates JSON. Online downloads can send an
 * If-Modified-Since header built from a Last-Modified value saved after an earlier success. With
 * proxy type 3, which the code logs as no internet connection being configured, the methods use
 * files already on disk instead. Failed downloads go through saveDownloadFailureDetails, which
 * turns a status code into the error code, message key and failed URL stored as patch report
 * parameters. Sync state lives in shared stores: static crawler params, force-sync params and the
 * static StaticDBSyncTask.isSyncRunning flag.
 */
package com.me.dconpremise.server.crawler;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.crawler.DBCrawlerSyncUtil;
import com.adventnet.sym.server.crawler.DBSyncDownloadUtil;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.crawler.util.DBSyncDMSDownloadUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.patch.factory.PatchAPIFactoryProvider;
import com.adventnet.sym.server.patch.factory.PatchDBSyncTask;
import com.adventnet.sym.server.patch.task.StaticDBSyncTask;
import com.adventnet.sym.server.patch.task.TestEnvSync;
import com.adventnet.sym.server.patch.task.UpdateDBTaskUtil;
import com.adventnet.sym.server.patch.util.PatchDownloadRequestHandlerUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.patch.api.v1.service.PatchSyncService;
import com.me.dc.patch.core.utils.DBSyncUtil;
import com.me.dc.patch.util.PatchTuesdayUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.dc.server.factory.PatchDBSyncApi;
import com.me.dconpremise.standalone.healthChecker.util.DatabaseCheckerUtil;
import com.me.devicemanagement.framework.server.admin.SoMEvent;
import com.me.devicemanagement.framework.server.dms.DMSDownloadEvent;
import com.me.devicemanagement.framework.server.dms.exception.DMSException;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadStatus;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.ChecksumProvider;
import com.me.devicemanagement.framework.server.util.I18NUtil;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.start.StartupUtil;
import com.me.uems.patch_mgmt.downloads.onpremises.offlinemeta.utils.LinuxOfflineMetaUtil;
import com.me.uems.patch_mgmt.patch_database_settings.util.ForceSyncUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PatchDBSyncApiImpl implements PatchDBSyncApi {

    /**
     * General patch-sync messages go to this logger; download outcomes and retries go to crsLogger
     * below.
     */
    private static Logger logger = Logger.getLogger("PatchManagementLogger");
    private static Logger crsLogger = Logger.getLogger("CRSLogger");
    /**
     * Fixed-size list built by Arrays.asList, in the order windows, mac, linux.
     */
    protected static final List<String> listOfPlatforms = Arrays.asList("windows-deployment", "mac-deployment", "linux-deployment");

    /**
     * Key in the force-sync params that holds the Last-Modified value of the last
     * dbsync-details.json download; downloadSyncStopFile sends it back as If-Modified-Since on
     * scheduled runs.
     */
    public static final String LAST_DBSYNC_DOWNLOAD_TIME = "DBSyncForce_Modified_Time";
    /**
     * Resolved once, when each instance is built, and ends with a separator; deleteTempFolder
     * appends folder names to it.
     */
    private String baseDir = ApiFactoryProvider.getUtilAccessAPI().getServerHome() + File.separator + "conf" + File.separator + "CRSData" + File.separator;

    /**
     * Returns 0 on success, 10009 when the checksum check fails, 10010 passed through from the
     * download manager, or another failure status. Any status other than 0 and 10010 is recorded
     * through saveDownloadFailureDetails and followed by sendStatus(2040), so the handler can
     * receive a second status after the one saveDownloadFailureDetails sends.
     */
    @Override
    public int downloadFileFromCRS(String url, String fileName, Properties formData, DBSyncHandler dbSyncHandler, String checksum, String checksumType) {
        DownloadManager downloadMgr = DownloadManager.getInstance();
        UpdateDBTaskUtil updateDBTaskUtil = UpdateDBTaskUtil.getInstance();
        int proxyType = DownloadManager.proxyType;
        // 10008 is the status returned when nothing changes it, for example in offline mode when
        // the file is missing.
        int statusCode = 10008;
        DownloadStatus downloadStatus=null;
        // In offline mode nothing is downloaded; the file must already be at fileName. For
        // example, a file that is present and matches the checksum gives 0, and a file that is
        // present but does not match gives 10009.
        if(proxyType==3) {
            if(ApiFactory.getFileAccessAPI().isFileExists(fileName)){
                statusCode = updateDBTaskUtil.validateChecksum(fileName, checksum, checksumType)?0:10009;
            }else{
                statusCode=10008;
            }
        }else{
            // A conditional request is made only when CHECK_IS_MODIFIED is "true" and a previous
            // download time has been stored.
            if("true".equals(DBCrawlerSyncUtil.getStaticCrawlerParam("CHECK_IS_MODIFIED")) && DBCrawlerSyncUtil.getStaticCrawlerParam("LAST_CRS_DOWNLOAD_TIME") != null) {
                Properties header=new Properties();
                header.setProperty("If-Modified-Since", DBCrawlerSyncUtil.getStaticCrawlerParam("LAST_CRS_DOWNLOAD_TIME"));
                downloadStatus =downloadMgr.downloadFile(url, fileName, formData, header);
            }else{
                downloadStatus=downloadMgr.downloadFile(url, fileName, formData);
            }
            // In a test environment the expected checksum is replaced by one generated from the
            // downloaded file, so the validation below compares the file against that value.
            if(TestEnvSync.isTestEnvSync()){
                TestEnvSync testEnvSync = new TestEnvSync();
                checksum = testEnvSync.generateOldChecksumValue(fileName);
            }
            // downloadStatus is non-null here because both branches above assign it.
            statusCode = downloadStatus.getStatus();
            if (statusCode == 0){
                // A file that fails its checksum is deleted so that a later offline run or
                // validation cannot reuse it. If the delete fails or throws, this is only logged,
                // and the status stays 10009.
                if(!updateDBTaskUtil.validateChecksum(fileName, checksum, checksumType)){
                    statusCode = 10009;
                    try {
                        boolean res = ApiFactory.getFileAccessAPI().deleteFile(fileName);
                        if (!res) {
                            crsLogger.log(Level.SEVERE, "File: {0} deletion failed", fileName);
                        } else {
                            crsLogger.log(Level.SEVERE, "File: {0} deleted", fileName);
                        }
                    } catch (Exception e) {
                        crsLogger.log(Level.SEVERE, "Error Occurred when deleting file: " + fileName, e);
                    }
                }
            }else{
                // Only failures whose message mentions Connect, SSL, Socket, EOF or 504 are
                // retried; any other failure goes straight to failure reporting.
                String errorMsg = downloadStatus.getErrorMessage();
                if(errorMsg.contains("Connect") || errorMsg.contains("SSL") || errorMsg.contains("Socket") || errorMsg.contains("EOF") || errorMsg.contains("504")){
                    crsLogger.log(Level.SEVERE,"File: {0} Download failed with Connect / socket/ SSL/ 504 Exception - {0}, Download Path - {1}", new Object[]{errorMsg, fileName});
                    try {
                        // One 5-second pause, then up to five further attempts with no pause
                        // between them. The retries call downloadFile without the
                        // If-Modified-Since header.
                        Thread.sleep(5*1000);
                        for(int retry=0;retry<5;retry++){
                            downloadStatus = downloadMgr.downloadFile(url, fileName, formData);
                            statusCode = downloadStatus.getStatus();
                            // The first success ends the loop. If all five attempts fail,
                            // statusCode holds the status of the last attempt.
                            if(statusCode == 0){
                                crsLogger.log(Level.SEVERE,"File: {0} Downloaded in retry attempt {1}", new Object[]{fileName,retry});
                                break;
                            }
                            else{
                                crsLogger.log(Level.SEVERE,"File: {0} Downloaded failed retry attempt {1}", new Object[]{fileName,retry});
                            }
                        }
                    } catch (InterruptedException e) {
                        crsLogger.log(Level.SEVERE, "Error Occurred when Thread Sleep", e);
                    }
                }
            }

            // The server's Last-Modified value is saved only after a success, so a failed download
            // never moves the conditional-request time forward.
            if(statusCode == 0 && "true".equals(DBCrawlerSyncUtil.getStaticCrawlerParam("SAVE_LAST_CRS_DOWNLOAD_TIME"))){             
                String lastModifiedTimeStr = downloadStatus.getLastModifiedTime();
                DBCrawlerSyncUtil.updateStaticCrawlerParam("LAST_CRS_DOWNLOAD_TIME", lastModifiedTimeStr);
            }
        }
        // 10010 is excluded together with 0, so it is not reported as a failure;
        // downloadCRSMetaXML logs the same code as "not modified".
        if(statusCode!=0 && statusCode!=10010) {

            String dowloadFailedUrl = url;
            // Offline failures report only the last path element, for example "a/b/c.xml" becomes
            // "c.xml".
            if (proxyType == 3) {
                dowloadFailedUrl = new File(dowloadFailedUrl).getName();
            }
            saveDownloadFailureDetails(statusCode, downloadStatus, dowloadFailedUrl, dbSyncHandler);
            dbSyncHandler.sendStatus(2040);
        }
        return statusCode;
    }

    @Override
    public String getPatchEncryptionKey() {
        return "PATCH_ENCRYPTION_KEY_PLACEHOLDER";
    }

    /**
     * Uses the configured CRS base URL and falls back to a fixed default URL, with an info log,
     * when the setting is null or empty.
     */
    @Override
    public String getCRSBaseUrl() {
        String linkLocation = ApiFactoryProvider.getUtilAccessAPI().getCrsBaseUrl();
        if (linkLocation == null || linkLocation.equals("")) {
            linkLocation = "https://patchdb.example";
            logger.log(Level.INFO, "Returning default value : " + linkLocation);
        }
        return linkLocation;
    }

    /**
     * Relative path, built with the platform separator, under which the CRS meta XML is stored.
     */
    @Override
    public String getCRSMetaXMLStorePath() {
        return "dc-crs" + File.separator + "crs-meta-data.xml";
    }

    /**
     * Acts only when proxy_defined is exactly "false". It then records a direct connection
     * (proxyType "1"), marks the network as not closed, hides the PROXY_NOT_CONFIGURED message and
     * rewrites the proxy file. Exceptions are printed and not thrown.
     */
    @Override
    public void updateDefaultProxyDetails() {
        try {
            String proxyDefined = SyMUtil.getSyMParameter("proxy_defined");
            if(proxyDefined!=null && proxyDefined.equals("false")){
                Logger.getLogger("PatchActionLogger").log(Level.INFO, "Proxy is not defined in the network, but patch DB update is success, so we are updating Direct Connection");
                SyMUtil.updateSyMParameter("is-closed-netowrk", "false");
                SyMUtil.updateSyMParameter("proxy_defined", "true");
                SyMUtil.updateSyMParameter("proxyType", "1");
                MessageProvider.getInstance().hideMessage("PROXY_NOT_CONFIGURED");
                writeDefaultProxyConfigurationFile();
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    @Override
    public void DownloadFailedPatches(ArrayList newPatchList, String userName){
        UpdateDBTaskUtil.startDloadFailedPatchDownload(newPatchList, userName);
    }

    @Override
    public void resetDailyLogonCount() throws Exception {
        SyMUtil.resetDailyLogonCount();
    }

    /**
     * Writes a proxy-details.props file containing only proxyType=1. Failures, including a parent
     * folder that cannot be created, are logged as warnings and never thrown.
     */
    private void writeDefaultProxyConfigurationFile() {
        try {
            logger.log(Level.INFO, "Going to write proxy configuration file.");
            Properties props = new Properties();
            String proxyDetailsFile = SyMUtil.getInstallationDir()+File.separator+"Conf"+File.separator+"User-Conf"+File.separator+"proxy-details.props";
            props.put("proxyType", "1");

            logger.log(Level.INFO, "proxyDetailsFile Location : "+proxyDetailsFile);
            logger.log(Level.INFO, "Proxy details : "+props);

            // Deleting first means any earlier proxy settings in the file do not survive the
            // rewrite. The result of the delete is only logged.
            if(new File(proxyDetailsFile).exists()){
                logger.log(Level.INFO, "proxyDetailsFile deleted status  : "+new File(proxyDetailsFile).delete());
            }

            File proxyFile = new File(proxyDetailsFile);
            // mkdir creates only the last folder, so the write fails (and is logged) if higher
            // folders are also missing.
            if(!proxyFile.getParentFile().exists()){
                logger.log(Level.INFO, "Folder not available : "+proxyFile.getParentFile());
                logger.log(Level.INFO, "Is Folder created : "+proxyFile.getParentFile().mkdir());
            }

            StartupUtil.storeProperties(props, proxyDetailsFile, "proxy details");
            logger.log(Level.INFO, "Proxy added Successfully : Direct Connection");
        }catch (Exception ex){
            logger.log(Level.WARNING, "Unable to write Default configuration settings in proxy config file. Exception : ",ex);
        }
    }

    @Override
    public boolean syncOldData() {
        return false;
    }

    @Override
    public void addStaticFileToDB(String osVersionFilePath, String cacheName) throws Exception {

    }

    /**
     * Of the parameters, only repoName is used. For each customer id read from the database, the
     * repo's customer meta is added or updated and that customer's metadata is regenerated. A null
     * or empty id array does nothing.
     */
    @Override
    public void addEntryForCustomer(String repoName, String metaDataFileName, Integer order, String osVersionFilePath, String cacheName) throws Exception {
        Long[] customersId = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
        if (customersId != null && customersId.length > 0) {
            for (Long customerId: customersId) {
                DCMetaDataUtil.getInstance().addOrUpdateCustomerMeta(repoName, customerId);
                DCMetaDataUtil.getInstance().generateCustomerMetaData(customerId);
            }
        }
    }

    /**
     * All three arguments are ignored; the same generic sync-failed message is shown every time.
     */
    @Override
    public void sendPatchDbSyncFailMsg(String subject, String message, boolean isFailureNotification) {
        new UpdateDBTaskUtil().showSyncFailedMsg();
    }

    /**
     * Downloads the meta file through the DMS download utility and returns a status using the same
     * codes as downloadFileFromCRS. In offline mode it returns 0 if destinationPath already exists
     * and 10008 otherwise, with no checksum check. Failures other than 10010 are recorded through
     * saveDownloadFailureDetails.
     */
    @Override
    public int downloadCRSMetaXML(String destinationPath, Properties formData, DBSyncHandler dbSyncHandler) {
        DownloadManager downloadMgr = DownloadManager.getInstance();
        int statusCode = 10008;
        // Set before any download so that a failure record still carries a URL when no download
        // event comes back.
        String downloadFailedUrl = DBSyncDMSDownloadUtil.getInstance().getMetaJsonDownloadUrl();
        DownloadStatus downloadStatus = null;
        if (DownloadManager.proxyType == 3) {
            crsLogger.log(Level.INFO, "No connection to internet is configured in the proxy settings.");
            if (ApiFactory.getFileAccessAPI().isFileExists(destinationPath)) {
                statusCode = 0;
            }
        } else {
            DMSDownloadEvent dmsDownloadEvent = null;
            Properties headers = null;
            String checkIfModified = DBCrawlerSyncUtil.getStaticCrawlerParam("CHECK_IS_MODIFIED");
            String lastDownloadTime = DBCrawlerSyncUtil.getStaticCrawlerParam("LAST_CRS_DOWNLOAD_TIME");
            if ("true".equals(checkIfModified) && lastDownloadTime != null) {
                headers = new Properties();
                headers.setProperty("If-Modified-Since", lastDownloadTime);
            }
            try {
                dmsDownloadEvent = DBSyncDMSDownloadUtil.getInstance().downloadFile("crs-meta-data", destinationPath, true, formData, headers);
                if (dmsDownloadEvent == null) {
                    crsLogger.log(Level.SEVERE, "dmsDownloadEvent is NULL");
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Exception occurred when downloading crs-meta-data.xml", ex);
                statusCode = 10008;
                // DMS error codes map to statuses: DMS002 gives 10009, DMS003 gives 404 and DMS006
                // gives 7111. DMS004, DMS005, any other code and non-DMS exceptions keep 10008.
                String errorCode = (ex instanceof DMSException) ? ((DMSException) ex).getErrorCode() : null;
                if (errorCode != null) {
                    switch (errorCode) {
                        case "DMS002":
                            downloadFailedUrl = DBSyncDMSDownloadUtil.getInstance().getMetaJsonDownloadUrl();
                            statusCode = 10009;
                            break;
                        case "DMS003":
                            downloadFailedUrl = DBSyncDMSDownloadUtil.getInstance().getMetaJsonDownloadUrl();
                            statusCode = 404;
                            break;
                        case "DMS006":
                            downloadFailedUrl = DBSyncDMSDownloadUtil.getInstance().getMetaJsonDownloadUrl();
                            statusCode = 7111;
                            break;
                        case "DMS004":
                        case "DMS005":
                            downloadFailedUrl = DBSyncDMSDownloadUtil.getInstance().getMetaJsonDownloadUrl();
                            break;
                    }
                }
            }
            // A returned event that carries a DownloadStatus takes precedence: its status replaces
            // any status mapped from an exception, and its CRS file path replaces the reported
            // URL.
            if ((dmsDownloadEvent != null) && (dmsDownloadEvent.getDownloadStatus() != null)) {
                downloadStatus = dmsDownloadEvent.getDownloadStatus();
                statusCode = downloadStatus.getStatus();
                downloadFailedUrl = dmsDownloadEvent.getCrsFilePath();
            }
        }

        if (statusCode == 0) {
            crsLogger.log(Level.INFO, "crs-meta-data.xml download success.");
            String saveDownloadTime = DBCrawlerSyncUtil.getStaticCrawlerParam("SAVE_LAST_CRS_DOWNLOAD_TIME");
            // downloadStatus is always null in offline mode, so a local file never updates
            // LAST_CRS_DOWNLOAD_TIME.
            if ((downloadStatus != null) && ("true".equals(saveDownloadTime))) {
                String lastModifiedTimeStr = downloadStatus.getLastModifiedTime();
                DBCrawlerSyncUtil.updateStaticCrawlerParam("LAST_CRS_DOWNLOAD_TIME", lastModifiedTimeStr);
            }

        } else if (statusCode == 10010) {
            crsLogger.log(Level.INFO, "crs-meta-data.xml file not modified. so skipped download");
        } else {
            crsLogger.log(Level.INFO, "crs-meta-data.xml download failed !!");
            // Unlike downloadFileFromCRS, no extra sendStatus(2040) follows; the handler receives
            // only what saveDownloadFailureDetails sends.
            saveDownloadFailureDetails(statusCode, downloadStatus, downloadFailedUrl, dbSyncHandler);
        }
        return statusCode;
    }

    /**
     * Does nothing for 0 or 10010. For any other status it picks an error code (default -1), an
     * i18n message key and its arguments, updates crawler params and can notify the handler. It
     * then overwrites the five patch report parameters, so they always describe the most recent
     * failure.
     */
    public void saveDownloadFailureDetails(int statusCode, DownloadStatus downloadStatus, String downloadFailedUrl, DBSyncHandler dbSyncHandler) {
        PatchUtil patchUtil = PatchUtil.getInstance();
        if (statusCode != 0 && statusCode != 10010) {
            int errorCode = -1;
            // Arguments default to an empty string; the SSL and disk-space branches set them to
            // null.
            String errorMsgKey = "", errorMsgArgs = "";
            switch (statusCode) {
                // A 404 stores the failed URL and sends 2050, but leaves errorCode at -1.
                case 404:
                    crsLogger.log(Level.INFO, "{0} failed to download with 404 status", downloadFailedUrl);
                    errorMsgKey = "dc.server.dloadmanager.The_http_status_code_returned";
                    errorMsgArgs = "404";
                    DBCrawlerSyncUtil.updateStaticCrawlerParam("DOWNLOAD_FAILED_CRS_URL", downloadFailedUrl);
                    DBCrawlerSyncUtil.updateStaticCrawlerParam("LAST_DOWNLOAD_FAILED_CRS_URL", "DOWNLOAD_FAILED_CRS_URL - " + "404 Error: " + downloadFailedUrl);
                    dbSyncHandler.sendStatus(2050);
                    break;
                // 7111 updates no crawler params and sends no handler status; it only fills in the
                // report fields.
                case 7111:
                    errorCode = 7111;
                    errorMsgKey = "dc.patch.updatedb.secure_connection_failed";
                    errorMsgArgs = null;
                    break;
                // 10009, a checksum mismatch, keeps errorCode at -1 and leaves the message
                // arguments empty.
                case 10009:
                    crsLogger.log(Level.INFO, "{0} failed to download due to integrity verification failed", downloadFailedUrl);
                    errorMsgKey = "dc.patch.updatedb.integrity_verification_failed";
                    DBCrawlerSyncUtil.updateStaticCrawlerParam("CHECKSUM_MISMATCH_CRS_URL", downloadFailedUrl);
		    DBCrawlerSyncUtil.updateStaticCrawlerParam("LAST_DOWNLOAD_FAILED_CRS_URL", "DOWNLOAD_FAILED_CRS_URL - " + "Checksum failed for URL: " + downloadFailedUrl);
                    dbSyncHandler.sendStatus(2050);
                    break;
                default:
                    // With a DownloadStatus available, the failure is classified from its message
                    // key and its translated message.
                    if (downloadStatus!=null) {
                        crsLogger.log(Level.INFO, "{0} failed to download with status {1}", new Object[]{downloadFailedUrl, String.valueOf(statusCode)});
                        errorMsgKey = downloadStatus.getErrorMessageKey();
                        errorMsgArgs = (downloadStatus.getErrorMessageArgs() == null) ? "" : downloadStatus.getErrorMessageArgs().toString();
                        String errorMsg = I18NUtil.transformRemarks(downloadStatus.getErrorMessageKey(), errorMsgArgs);
                        // Disk-space failures are detected from text in the message key. They set
                        // SYNC_FAILED_BY_DISK_SPACE and send no handler status.
                        if (errorMsgKey!=null && errorMsgKey.contains("there is not enough space on the disk")) {
                            SyMUtil.updateSyMParameter("SYNC_FAILED_BY_DISK_SPACE", "true");
                            errorMsgKey = "dc.patch.updatedb.insufficient_disk_space";
                            errorMsgArgs = null;
                            DBCrawlerSyncUtil.updateStaticCrawlerParam("LAST_DOWNLOAD_FAILED_CRS_URL", "SYNC_FAILED_BY_DISK_SPACE");
                        } else if(errorMsg!=null && (errorMsg.contains("ValidatorException") || errorMsg.contains("SSLHandshakeException"))) {
                            errorCode = 7111;
                            errorMsgKey = "dc.patch.updatedb.secure_connection_failed";
                            errorMsgArgs = null;
                            DBCrawlerSyncUtil.updateStaticCrawlerParam("LAST_DOWNLOAD_FAILED_CRS_URL", "DOWNLOAD_FAILED_CRS_URL - " + "Connection failed for URL: " + downloadFailedUrl);
                            dbSyncHandler.sendStatus(2040);
                        }else{
                            // Any other failure gets an error code derived from the message text
                            // and handler status 2050.
                            errorCode = PatchUtil.getErrorCodefromerrorMsg(errorMsg);
			    DBCrawlerSyncUtil.updateStaticCrawlerParam("LAST_DOWNLOAD_FAILED_CRS_URL", "DOWNLOAD_FAILED_CRS_URL - " + "Download failed for URL: " + downloadFailedUrl);
                            dbSyncHandler.sendStatus(2050);
                        }
                    } else {
                        // With no DownloadStatus, for example after a DMS exception or in offline
                        // mode, a generic key is used. Offline mode adds code 7110 and a different
                        // key when the updatedb folder is missing.
                        errorMsgKey = "dc.patch.download.Download_failed";
                        if(DownloadManager.proxyType == 3) {
                            crsLogger.log(Level.INFO, "{0} failed to download due to no internet connection", downloadFailedUrl);
                            errorCode=7110;
                            // Relative path, resolved against the process working directory.
                            if(!ApiFactoryProvider.getFileAccessAPI().isFileExists("../conf/CRSData/updatedb")){
                                errorMsgKey = "dc.patch.download.Download_failed_updatedb_not_exists";
                            }
                        }
			DBCrawlerSyncUtil.updateStaticCrawlerParam("LAST_DOWNLOAD_FAILED_CRS_URL", "DOWNLOAD_FAILED_CRS_URL - " + "Connection failed for URL: " + downloadFailedUrl);
                        dbSyncHandler.sendStatus(2040);
                    }
                    // Runs for every default-branch failure, including disk space, so
                    // DOWNLOAD_FAILED_CRS_URL always holds the latest such URL.
                    DBCrawlerSyncUtil.updateStaticCrawlerParam("DOWNLOAD_FAILED_CRS_URL", downloadFailedUrl);
                    break;
            }
            // The KB URL is refreshed for every failure, even when errorCode is still -1; a 404,
            // for example, stores the string looked up for -1.
            if (Integer.toString(errorCode) != null) {
                String patchDbErrorCode = Integer.toString(errorCode);
                if (patchDbErrorCode != null && !patchDbErrorCode.isEmpty()) {
                    String errorKBURL = DBSyncDownloadUtil.getfailureAppendStringFromErrorCode(Integer.parseInt(patchDbErrorCode));
                    patchUtil.updatePatchReportParameter("ERROR_KB_URL", errorKBURL);
                }
            }
            // The message arguments may be stored as null here, for example for 7111 or a
            // disk-space failure.
            patchUtil.updatePatchReportParameter("LAST_UPDATE_ERROR_CODE", Integer.toString(errorCode));
            patchUtil.updatePatchReportParameter("LAST_DB_UPDATE_ERROR_MSG_KEY", errorMsgKey);
            patchUtil.updatePatchReportParameter("LAST_DB_UPDATE_ERROR_MSG_ARGS", errorMsgArgs);
            patchUtil.updatePatchReportParameter("LAST_DB_UPDATE_DOWNLOAD_FAILED_URL", downloadFailedUrl);
        }
    }

    @Override
    public boolean isDbCorrupted() {
        return DatabaseCheckerUtil.getInstance().isDbCorrupted();
    }

    /**
     * schedulerType is not read; one static flag serves all scheduler types, and setSyncRunning
     * writes the same flag.
     */
    @Override
    public boolean isSyncRunning(String schedulerType) {
        return StaticDBSyncTask.isSyncRunning;
    }

    @Override
    public void setSyncRunning(String schedulerType, boolean isSyncRunning) {
        StaticDBSyncTask.isSyncRunning = isSyncRunning;
    }

    /**
     * getInstance() is called for its effects and its result discarded; the value itself comes
     * from the static crawler params.
     */
    @Override
    public String getLastReleaseTime(String key) {
        DBCrawlerSyncUtil.getInstance();
        return DBCrawlerSyncUtil.getStaticCrawlerParam(key);
    }

    @Override
    public void setLastReleaseTime(String key, String value) {
        DBCrawlerSyncUtil.getInstance();
        DBCrawlerSyncUtil.updateStaticCrawlerParam(key, value);
    }

    /**
     * status must be non-null, because equalsIgnoreCase is called on it after it is stored. Any
     * value other than "false" (in any case) logs event 150, using message when it is non-empty
     * and defaultContent otherwise.
     */
    @Override
    public void stopSync(String message, String status, String defaultContent) {
        addForceSyncParams("dbsyncstop", status);
        if(!status.equalsIgnoreCase(Boolean.FALSE.toString())) {
            String i18n = defaultContent;
            Object args = Utils.getEventTime(System.currentTimeMillis());
            if(message != null && !message.isEmpty()) {
                i18n = message;
            }
            DCEventLogUtil.getInstance().addEvent(150, "DC-SYSTEM-USER", null, i18n, args, true);
            logger.log(Level.INFO, message);
        }
    }

    /**
     * Logs event 151, marks ForceSync as "true" through whichever PatchDBSyncApi the factory
     * returns, then starts the sync. Any exception is logged and not rethrown.
     */
    @Override
    public void initiateSync(String message) {
        try {
            logger.log(Level.INFO, message);
            String i18n = "dc.patch.db_sync_page.syncInitiated.content";
            Object args = Utils.getEventTime(System.currentTimeMillis());
            if(message != null && !message.isEmpty()) {
                i18n = message;
            }
            DCEventLogUtil.getInstance().addEvent(151, "DC-SYSTEM-USER", null, i18n, args, true);
            DCApiFactoryProvider.getPatchDBSyncApi().addForceSyncParams("ForceSync","true");
            PatchDBSyncTask patchDBSyncTask = PatchAPIFactoryProvider.getPatchDBSyncAPI();
            patchDBSyncTask.forceSync();
        } catch(Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while initiating force sync", e);
        }

    }

    /**
     * platformId is a 1-based index into DBSyncUtil.listOfPlatforms, so 2 picks the second entry.
     * The JSON is written to patch-resources/<platform>-stop.json and the platform's global
     * metadata is then refreshed. An out-of-range id throws, and like any other failure it is only
     * logged.
     */
    @Override
    public void generateDeploymentStopFiles(int platformId, JSONObject fileContent,boolean checkIfFromSync) {
        try{
            String platform = DBSyncUtil.listOfPlatforms.get(platformId-1);
            String FILE_DESTINATION = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator + "patch-resources";
            String destinationPath = FILE_DESTINATION + File.separator+ platform+"-stop.json";

            // The JSON text is encoded with the platform's default charset.
            ApiFactory.getFileAccessAPI().writeFile(destinationPath, new ByteArrayInputStream(fileContent.toString().getBytes()));
            DBSyncUtil dbSyncUtil = new DBSyncUtil();
            dbSyncUtil.addGlobalMetaDataForDeployment(platformId);

            logger.log(Level.INFO, "Generated Deployment Stop Files for platform Id : {0} at {1}", new Object[]{platformId, SyMUtil.getDate(System.currentTimeMillis())});
    
        } catch (Exception e){
            logger.log(Level.SEVERE, "Error in generating deployment Stop files", e);
        }

    }

    @Override
    public void generateGlobalMetaDataFiles() {
        try {
            DCMetaDataUtil.getInstance().generateGlobalMetaData();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while generating the global meta data files", e);
        }
    }

    /**
     * The default is returned only when the stored value is null; a stored "--" comes back as
     * "--".
     */
    @Override
    public String getForceSyncParams(String paramKey, String defaultValue) {
        String value = ForceSyncUtil.getForceSyncDetailsParam(paramKey);
        return value==null?defaultValue:value;
    }

    @Override
    public void addForceSyncParams(String paramName,String paramValue){
        // Null or empty values are stored as "--".
        if (paramValue == null || paramValue.isEmpty()){
            paramValue = "--";
        }
        ForceSyncUtil.updateFrcSyncDetailsParam(paramName,paramValue);
    }

    /**
     * Reads server.home/conf/dbsync-details.json. If reading or parsing fails, it forces an
     * on-demand download (no version check, no If-Modified-Since) and reads once more. Returns
     * null if both attempts fail.
     */
    @Override
    public JSONObject getFileDetails() {
        JSONObject dbSyncDetails = null;
        String FILE_LOCATION = System.getProperty("server.home") + File.separator + "conf" + File.separator + "dbsync-details.json";
        try {
            try (InputStream dbSyncJson = ApiFactoryProvider.getFileAccessAPI().readFile(FILE_LOCATION)) {
                JSONTokener jsonTokener = new org.json.JSONTokener(dbSyncJson);
                dbSyncDetails = new JSONObject(jsonTokener);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE,"Error in retreiving dbsync-details File. Retrying by download.",e);
            try {
                // The file could not be read, so download it on demand and read it again
                if (dbSyncDetails == null) {
                    logger.log(Level.INFO,"On demand downloading dbsync-details file. File not found or moved in server.");
                    DCApiFactoryProvider.getPatchDBSyncApi().downloadSyncStopFile(true);
                    try (InputStream dbSyncJson = ApiFactoryProvider.getFileAccessAPI().readFile(FILE_LOCATION)) {
                        JSONTokener jsonTokener = new org.json.JSONTokener(dbSyncJson);
                        dbSyncDetails = new JSONObject(jsonTokener);
                    }
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE,"dbsync-details File Not Found in server and can not be downloaded now.",ex);
            }
        }
        return dbSyncDetails;
    }

    /**
     * Fetches dbsync-details.json into server.home/conf and returns the status. In offline mode it
     * copies the file from CRSData/updatedb/dc-crs and returns 0 only when the copy reports
     * Boolean.TRUE. It keeps 10008 when the file is missing, when the copy fails, or when a
     * scheduled run skips the download.
     */
    @Override
    public int downloadSyncStopFile(boolean onDemandDownload) {
        Properties formData = DCApiFactoryProvider.getDCUtilAccessAPI().getTrackingProps();
        int statusCode = 10008;
        DownloadStatus downloadStatus=null;
        String destinationPath = System.getProperty("server.home") + File.separator + "conf" + File.separator + "dbsync-details.json";

        if (DownloadManager.proxyType == 3) {
            logger.log(Level.INFO, "No connection to internet is configured in the proxy settings.");
            String folderPath = ApiFactoryProvider.getUtilAccessAPI().getServerHome() + File.separator + "conf" + File.separator + "CRSData";
            String closedNwPath = folderPath + File.separator + "updatedb" + File.separator + "dc-crs" +File.separator +"dbsync-details.json";
            if(ApiFactory.getFileAccessAPI().isFileExists(closedNwPath)) {
                try{
                    HashMap copyStatus = ApiFactory.getFileAccessAPI().copyFileWithResponse(closedNwPath, destinationPath);
                    // A response without a "status" key throws here; the catch below logs it and
                    // the status stays 10008.
                    if (copyStatus.get("status").equals(Boolean.TRUE)) {
                        statusCode = 0;
                    }
                }catch(Exception e){
                    logger.log(Level.SEVERE,"File copy failed dbsync-details.",e);
                }
            }
        }else{
            DMSDownloadEvent dmsDownloadEvent=null;
            Properties headers = null;
            // Scheduled runs download only if the version in dbsync-meta.json has changed;
            // on-demand calls always download.
            if (!onDemandDownload && !PatchDownloadRequestHandlerUtil.checkIfFileDownloadRequired("dbsync-stop")) {
                logger.log(Level.INFO, "Download of dbsync stop file skipped due to no version change detected in dbsync-meta.json.");
            }else{
                // With nothing stored, the "0" default is sent as the If-Modified-Since value on
                // scheduled runs.
                String lastDownloadTime = DCApiFactoryProvider.getPatchDBSyncApi().getForceSyncParams(LAST_DBSYNC_DOWNLOAD_TIME, "0");
                if(!onDemandDownload && lastDownloadTime != null){
                    headers = new Properties();
                    headers.setProperty("If-Modified-Since", lastDownloadTime);
                }
                try{
                    String fileName = "dbsync-stop";
                    dmsDownloadEvent = DBSyncDMSDownloadUtil.getInstance().downloadFile(fileName, destinationPath, true, formData, headers);
                    if(dmsDownloadEvent==null){
                        logger.log(Level.WARNING, "dmsDownloadEvent is NULL");
                    }
                }catch(Exception ex){
                    logger.log(Level.SEVERE,"Exception occurred when downloading dbsync-details.json",ex);
                    statusCode = 10008;
                    // Same DMS error mapping as downloadCRSMetaXML, but here no failure details
                    // are saved and no URL is recorded.
                    String errorCode = (ex instanceof DMSException) ? ((DMSException) ex).getErrorCode() : null;
                    if (errorCode != null) {
                        switch(errorCode){
                            case "DMS002":
                                statusCode = 10009;
                                break;
                            case "DMS003":
                                statusCode = 404;
                                break;
                            case "DMS006":
                                statusCode = 7111;
                                break;
                        }
                    }
                }
                if(dmsDownloadEvent!=null && dmsDownloadEvent.getDownloadStatus()!=null){
                    downloadStatus = dmsDownloadEvent.getDownloadStatus();
                    statusCode = downloadStatus.getStatus();
                    // After a success, the Last-Modified value and the file version are saved so
                    // the next scheduled call can send a conditional request or skip the download.
                    if(statusCode == 0){
                        String lastModifiedTime = downloadStatus.getLastModifiedTime();
                        DCApiFactoryProvider.getPatchDBSyncApi().addForceSyncParams(LAST_DBSYNC_DOWNLOAD_TIME, lastModifiedTime);
                        PatchDownloadRequestHandlerUtil.updateVersionInServer("dbsync-stop");
                    }
                }
            }
        }
        return statusCode;
    }

    @Override
    public void addDeploymentFilesToCustomerSpace(int platformId, JSONObject fileContents) {

    }

    @Override
    public boolean isDBSyncRunning(String schedulerType) {
        return false;
    }
    
    /**
     * The folder is resolved under baseDir. A failed delete is logged with the exception and never
     * thrown.
     */
    @Override
    public void deleteTempFolder(String tempFolder) {
        String removeDir = baseDir + File.separator + tempFolder;
        logger.log(Level.INFO, "Deleting temp folder : {0}", new Object[] {removeDir});
        try {
            ApiFactory.getFileAccessAPI().deleteDirectory(removeDir);
        } catch (Exception ep) {
            logger.log(Level.SEVERE, "Failed to remove {0} Temp folder :{1}", new Object[]{tempFolder, ep});
        }      
    }
    
    @Override
    public boolean isCloudPlatform(){
        return false;
    }
    
    /**
     * The update type is used unchanged as the temp folder name.
     */
    @Override
    public String getTempFolder(String updateType){
        return updateType;
    }

    /**
     * Returns the GlobalMetaData rows that match the criteria; DataAccessException propagates to
     * the caller.
     */
    @Override
    public DataObject getGlobalMetaDataDo(Criteria criteria) throws DataAccessException {
        return SyMUtil.getPersistence().get("GlobalMetaData", criteria);
    }

    @Override
    public String getPatchDBSyncNextScheduledTime(String schedulerType, boolean isFetchInUserContext) {
        return null;
    }

    /**
     * Runs the sync through PatchSyncService as the given user and returns its result map;
     * DCAPIException propagates.
     */
    @Override
    public HashMap initiatePatchDBSync(String userName) throws DCAPIException {
        PatchSyncService patchSyncService = new PatchSyncService();
        return patchSyncService.updateDB(userName);
    }

    @Override
    public boolean isOnDemandVulDBSyncAllowed() {
        return true;
    }

    /**
     * Hands the events to LinuxOfflineMetaUtil, which decides whether an offline meta download
     * starts.
     */
    @Override
    public void checkAndInitiateOfflineMetaDownload(SoMEvent[] somEventArr) {
        LinuxOfflineMetaUtil.getInstance().checkAndInitiateOfflineMetaDownload(somEventArr);
    }

    @Override
    public HashMap getOfflineMetaUpdateDetails() {
        return LinuxOfflineMetaUtil.getInstance().getOfflineMetaUpdateDetails();
    }


    /**
     * Returns true only when the download ends with status 0; a skip, not-modified, a failure or
     * any exception gives false. Scheduled calls check for a version change and send tracking form
     * data and If-Modified-Since. On-demand calls send neither. After a success, the SHA-256 of
     * the file is stored so getPatchMgmtFileContent can detect changes on disk.
     */
    @Override
    public boolean downloadPatchMgmtUpdates(boolean onDemand){
        boolean isFileDownloadSuccess = false;
        try {
            String outFileName = com.adventnet.sym.server.util.SyMUtil.getInstallationDir() + File.separator + "conf" + File.separator + "patchmgmtupdates.json";
            if (!onDemand && !PatchDownloadRequestHandlerUtil.checkIfFileDownloadRequired("patch-mgmt-updates")) {
                logger.log(Level.INFO, "File patchmgmtupdates.json download skipped due to no version change in dbsync-meta.json");
            } else {
                Properties formData=null;
                if(!onDemand){
                    formData =  DCApiFactoryProvider.getDCUtilAccessAPI().getTrackingProps();
                }       
                Properties headers = new Properties();
                String oldLastModifiedTime = DBCrawlerSyncUtil.getStaticCrawlerParam("patch_tuesday_last_modified_time");
                // The header is added only on scheduled calls that have a non-empty stored time.
                if (oldLastModifiedTime != null && !oldLastModifiedTime.equals("")&&!onDemand) {
                    headers.put("If-Modified-Since", oldLastModifiedTime);
                }
                DMSDownloadEvent downloadEvent = DBSyncDMSDownloadUtil.getInstance().downloadFile("patch-mgmt-updates", outFileName, true, formData, headers);
                DownloadStatus downloadStatus=null;
                int statusCode = 10008;
                // A null event leaves the status at 10008, which is logged as a failure.
                if (downloadEvent!=null) {
                    downloadStatus = downloadEvent.getDownloadStatus();
                    statusCode = downloadStatus.getStatus();
                }
                if (statusCode == 0) {
                    isFileDownloadSuccess = true;
                    String lastModifiedTime=downloadStatus.getLastModifiedTime();
                    // An empty or missing Last-Modified value leaves the previously stored time in
                    // place.
                    if(lastModifiedTime!=null && !lastModifiedTime.equals("")) {
                        PatchTuesdayUtil.setLastModifedTimeForPatchMgmt(lastModifiedTime);
                    }
                    PatchDownloadRequestHandlerUtil.updateVersionInServer("patch-mgmt-updates");
                    logger.log(Level.INFO,"Successfully Downloaded the  File : {0}",outFileName);
                    String checkSum = ChecksumProvider.getInstance().GetSHA256CheckSum(outFileName,true);
                    PatchTuesdayUtil.storePatchMgmtUpdatesChecksum(checkSum);
                } else if (statusCode == 10010) {
                    logger.log(Level.INFO, "Downloaded File is not modified : {0}", "patch-mgmt-updates");
                } else {
                    logger.log(Level.INFO, " Download Failed for  File : {0}", "patch-mgmt-updates");
                }
            }
        }catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while downloading file patchmgmtupdates.json", e);
        }
        return isFileDownloadSuccess;
    }
    
    /**
     * method to read the json file from patchmgmtupdates.json
     * @return json file as an JSON object
     */
    @Override
    public JSONObject readPatchMgmtUpdatesFile(){
        // Returns null when the file is missing, cannot be read, or is not valid JSON; the
        // exception is logged.
        try {
            String fileLocation = SyMUtil.getInstallationDir() + File.separator + "conf" + File.separator + "patchmgmtupdates.json";
            if(!ApiFactoryProvider.getFileAccessAPI().isFileExists(fileLocation)){
                logger.log(Level.WARNING,"File patchmgmtupdates.json is not present in the file location: {0}",fileLocation);
                return null;
            }
            logger.log(Level.INFO,"File patchmgmtupdates.json successful. Patch Tuesday Handling initiated.");
            try (InputStream fileContent = ApiFactoryProvider.getFileAccessAPI().readFile(fileLocation)) {
                JSONTokener jsonTokener = new JSONTokener(fileContent);
                JSONObject fileToJsonObject = new JSONObject(jsonTokener);
                return fileToJsonObject;
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while retrieving and parsing patchmgmtupdates.json file", e);
            return null;
        }
    }

    @Override
    public String getPatchMgmtUpdatesFileMeta(String paramName) {
        // Reads from the same static crawler params that the CRS download methods use.
        String paramValue = DBCrawlerSyncUtil.getStaticCrawlerParam(paramName);
        return paramValue;
    }

    @Override
    public void setPatchMgmtUpdatesFileMeta(String paramName, String paramValue) {
        DBCrawlerSyncUtil.updateStaticCrawlerParam(paramName, paramValue);
    }

    /**
     * A missing file is downloaded on demand and then read. An existing file is read directly only
     * if its SHA-256 matches the stored checksum, compared ignoring case. Otherwise, including
     * when no checksum is stored, it is downloaded again first. The download result is not
     * checked, so the read may return the old file or null.
     */
    @Override
    public JSONObject getPatchMgmtFileContent() {
        try {
            String fileLocation = com.adventnet.sym.server.util.SyMUtil.getInstallationDir() + File.separator + "conf" + File.separator + "patchmgmtupdates.json";
            JSONObject fileAsJsonObject = new JSONObject();
            if(!ApiFactoryProvider.getFileAccessAPI().isFileExists(fileLocation)){
                logger.log(Level.WARNING,"File patchmgmtupdates.json is not present in the file location: {0}",fileLocation);
                downloadPatchMgmtUpdates(true);
                fileAsJsonObject =  readPatchMgmtUpdatesFile();
            }
            else {
                logger.log(Level.INFO, "File patchmgmtupdates.json successful. Patch Tuesday Handling initiated.");
                String fileChecksumFromDB = PatchTuesdayUtil.getPatchMgmtUpdatesChecksum();
                String fileChecksum = ChecksumProvider.getInstance().GetSHA256CheckSum(fileLocation, true);
                if (fileChecksumFromDB != null && fileChecksumFromDB.equalsIgnoreCase(fileChecksum)) {
                    fileAsJsonObject = readPatchMgmtUpdatesFile();
                } else {
                    downloadPatchMgmtUpdates(true);
                    fileAsJsonObject = readPatchMgmtUpdatesFile();
                }
            }
            return fileAsJsonObject;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while retrieving and parsing patchmgmtupdates.json file", e);
            return null;
        }
    }

    /**
     * Joins TableDetails to SB_Applications on APPL_ID and returns TABLE_NAME for each row whose
     * APPL_NAME equals moduleName. No match gives an empty list. Exceptions are logged with their
     * stack trace and rethrown.
     */
    @Override
    public ArrayList<String> getTableList(String moduleName) throws Exception {
        try {
            logger.log(Level.INFO,"getTableList method called for module: "+moduleName);
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("TableDetails"));
            selectQuery.addSelectColumn(Column.getColumn("TableDetails", "*"));
            Join join = new Join("TableDetails", "SB_Applications", new String[]{"APPL_ID"}, new String[]{"APPL_ID"}, Join.INNER_JOIN);
            Criteria criteria = new Criteria(Column.getColumn("SB_Applications", "APPL_NAME"), moduleName, QueryConstants.EQUAL);
            selectQuery.addJoin(join);
            selectQuery.setCriteria(criteria);
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            Iterator iterator = dataObject.getRows("TableDetails");
            ArrayList<String> tableList = new ArrayList<String>();
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                String tableName = (String) row.get("TABLE_NAME");
                tableList.add(tableName);
            }
            return tableList;
        } catch (Exception e) {
            logger.log(Level.SEVERE,"Exception occurred while getting table list for module: {0} :: Exception: {1}",
                    new Object[]{moduleName,ExceptionUtils.getStackTrace(e)});
            throw e;
        }
    }

    /**
     * Acts only on "EnterprisePatchManager", matched case-sensitively, and any other name is just
     * logged. Tables with "AptMeta" in their name are cleared with a row delete, all others are
     * truncated, and DomainExceptionList is truncated last.
     */
    @Override
    public void deleteAllTablesInModule(String moduleName){
        try {
            logger.log(Level.INFO,"Going to deleteAllTablesInModule: "+ moduleName);
            if (moduleName.equals("EnterprisePatchManager")) {
                ArrayList<String> tableList = DCApiFactoryProvider.getPatchDBSyncApi().getTableList(moduleName);
                for (String tableName : tableList) {
                    if (!tableName.contains("AptMeta")) {
                        RelationalAPI.getInstance().truncateTable(tableName);
                    } else {
                        DataAccess.delete(tableName, (Criteria)null);
                    }
                }
                RelationalAPI.getInstance().truncateTable("DomainExceptionList");
                logger.log(Level.INFO,"deleteAllTablesInModule completed for: "+ moduleName);
            } else {
                logger.log(Level.INFO, "deleteAllTablesInModule Skipped for Module (Not PatchModule) : "+ moduleName);
            }
        }catch (Exception e){
            // On any failure the whole list is cleared again with row deletes, including tables
            // already truncated, and DomainExceptionList is matched ignoring case. Errors in this
            // fallback are logged and not thrown.
            logger.log(Level.SEVERE , "Error Occurred in deleteAllTablesInModule :  {0} , " +
                                        "Exception :: {1} \n Trying with Delete Query ",
                                        new Object[]{moduleName , ExceptionUtils.getStackTrace(e)});
            try{
                ArrayList<String> tableList = DCApiFactoryProvider.getPatchDBSyncApi().getTableList(moduleName);
                for (String tableName : tableList) {
                    DataAccess.delete(tableName, (Criteria)null);
                }
                if (moduleName.equalsIgnoreCase("EnterprisePatchManager")) {
                    DataAccess.delete("DomainExceptionList", (Criteria) null);
                }
                logger.log(Level.INFO , "deleteAllTablesInModule completed for: {0} with Delete Query", moduleName);
            }catch(Exception exp){
                logger.log(Level.SEVERE , "Exception while rolling back, while processing Patch Scan Diff JSON. " , exp);
            }
        }
    }
}
