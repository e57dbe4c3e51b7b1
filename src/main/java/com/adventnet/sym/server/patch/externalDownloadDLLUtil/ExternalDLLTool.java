/*
 * Bridges Java callers to a native download helper library loaded through JNA, turning request
 * Properties into a JSON string, passing it to one native call and mapping the JSON reply back
 * into result Properties. Each of the three public operations first calls isDLLLoaded, which may
 * reinstall the library, verify its checksum against the stored value and bind the static DLLUtil
 * handle before any native call is made. A load-status flag is kept both in the org cache and in
 * the crawler parameters, so a successful load is remembered past a cache reset. If the library is
 * unavailable, or the call fails, each operation returns fallback Properties instead of throwing.
 */
package com.adventnet.sym.server.patch.externalDownloadDLLUtil;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.crawler.DBCrawlerSyncUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.me.devicemanagement.framework.server.cache.CacheAccess;
import com.sun.jna.Library;
import com.sun.jna.Native;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ExternalDLLTool{
    private static final Logger LOGGER = Logger.getLogger("ExternalDownloadToolLogger");
    public static final String DLL_LOAD_STATUS = "DLL_LOAD_STATUS";
    /**
     * Shared native binding for every instance; it is only assigned inside isDLLLoaded after a
     * checksum match, so the public methods reach it only when isDLLLoaded returns true.
     */
    static ExtDLLTool DLLUtil;

    /**
     * JNA maps each method to the native export of the same name; the single String argument
     * carries the whole JSON request built by the callers, and each return value is parsed as a
     * JSON object.
     */
    public interface ExtDLLTool extends Library {
        String validateNomination(String userName);
        String downloadRedHatPackage(String userName);

        String getWinDownloadPackageUrl(String userName);
    }

    public Properties downloadRHPackage(Properties downloadProps) {
        Properties downloadResults = new Properties();
        try {
            if (isDLLLoaded()) {
                LOGGER.log(Level.INFO, "Going to initiate RH Patch Download");
                String dloadProps = "";
                JSONObject downloadPropJSON = new JSONObject();
                // Credentials default to empty strings while the other fields default to "--", so
                // the native side always receives every request key.
                downloadPropJSON.put("userName", downloadProps.getProperty("redHatUser",""));
                downloadPropJSON.put("password", downloadProps.getProperty("redHatPass",""));
                downloadPropJSON.put("cookie", downloadProps.getProperty("cookie", "--"));
                downloadPropJSON.put("packageName", downloadProps.getProperty("patchName", "--"));
                downloadPropJSON.put("checksum", downloadProps.getProperty("DBCheckSum", "--"));
                downloadPropJSON.put("storePath", downloadProps.getProperty("storeFilePath", "--"));
                downloadPropJSON.put("isDependencyPatch", downloadProps.getProperty("isDependencyPatch", "--"));
                Properties proxyDetails = ExternalDLLUtil.getInstance().getProxySettings("https://access.redhat.com");
                // org.json drops a key whose value is null, so proxy fields missing from the proxy
                // settings are simply left out of the request.
                downloadPropJSON.put("proxyHost", proxyDetails.get("proxyHost"));
                downloadPropJSON.put("proxyPort", proxyDetails.get("proxyPort"));
                downloadPropJSON.put("proxyUser", proxyDetails.get("proxyUser"));
                downloadPropJSON.put("proxyPass", proxyDetails.get("proxyPass"));
                dloadProps = downloadPropJSON.toString();
                String downloadStatusData = DLLUtil.downloadRedHatPackage(dloadProps);
                JSONObject downloadStatus = new JSONObject(downloadStatusData);
                downloadResults.put("Remarks", (downloadStatus.get("RemarkMessage")));
                // Only a native status of "0" counts as success; any other value becomes 223. For
                // example, "0" gives 0 and "5" gives 223.
                downloadResults.put("DownloadStatus", (downloadStatus.get("Status").toString().equalsIgnoreCase("0") ? 0 : 223));
                // Properties rejects null values, so a JSON null here or a missing key
                // (JSONObject.get throws) ends in the catch block.
                downloadResults.put("Cookie", downloadStatus.get("Cookie"));
                downloadResults.put("CheckSum", downloadStatus.get("CheckSum"));
                downloadResults.put("CheckSumType", downloadStatus.get("CheckSumType"));
                downloadResults.put("LastModifiedTime", downloadStatus.get("LastModifiedTime"));
            }else{
                // The remark is returned as a message key, not resolved text, unlike the
                // nomination fallback.
                downloadResults.put("Remarks", "dc.patch.downloadtool_not_available_dbsync");
                downloadResults.put("DownloadStatus", 223);
                downloadResults.put("Cookie", "--");
                LOGGER.log(Level.SEVERE, "Unable to load DLL");
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "exception in externaldlltool.downloadRHPackage", e);
            // putIfAbsent keeps any values already copied from the native reply. If the reply has
            // RemarkMessage but no Status, the real remark stays and only DownloadStatus 223 is
            // added.
            downloadResults.putIfAbsent("Remarks", "dc.patch.downloadtool_not_available_dbsync");
            downloadResults.putIfAbsent("DownloadStatus", 223);
        }
        return downloadResults;
    }

    /**
     * Checks the supplied credentials through the native library. Status holds a boolean success
     * flag while errorCode keeps the raw native status for callers that need the exact code.
     */
    public Properties validateRHNomination(Properties downloadProps){
        String validationProps = "";
        Properties validationResults = new Properties();
        try {
            if (isDLLLoaded()) {
                LOGGER.log(Level.INFO, "Going to initiate RH Nomination");
                JSONObject validationPropsJSON = new JSONObject();
                validationPropsJSON.put("userName", downloadProps.getProperty("redHatUser", ""));
                validationPropsJSON.put("password", downloadProps.getProperty("redHatPass", ""));
                Properties proxyDetails = ExternalDLLUtil.getInstance().getProxySettings("https://access.redhat.com");
                validationPropsJSON.put("proxyHost", proxyDetails.get("proxyHost"));
                validationPropsJSON.put("proxyPort", proxyDetails.get("proxyPort"));
                validationPropsJSON.put("proxyUser", proxyDetails.get("proxyUser"));
                validationPropsJSON.put("proxyPass", proxyDetails.get("proxyPass"));
                validationProps = validationPropsJSON.toString();
                String validationStatus = DLLUtil.validateNomination(validationProps);
                JSONObject downloadStatus = new JSONObject(validationStatus);
                validationResults.put("Remarks", (downloadStatus.get("RemarkMessage")));
                validationResults.put("Status", (downloadStatus.get("Status").toString().equalsIgnoreCase("0")));
                validationResults.put("Cookie", downloadStatus.get("Cookie"));
                validationResults.put("errorCode", downloadStatus.get("Status"));
            }else{
                // Here the remark is resolved through I18N, so callers get display text rather
                // than a key.
                validationResults.put("Remarks", I18N.getMsg("dc.patch.downloadtool_not_available_dbsync"));
                validationResults.put("Status", false);
                validationResults.put("Cookie", "--");
            }
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE, "Exception in ExternalDLLTool.validateRHNomination",e);
            // Only Status gets a default; Remarks and Cookie may be absent when the failure
            // happens before they are set.
            validationResults.putIfAbsent("Status", false);
        }
        return validationResults;
    }

    /**
     * Asks the native library for a download URL for the named package. Unlike the other
     * operations, Status is copied unchanged from the reply rather than reduced to a boolean or
     * code.
     */
    public Properties getWinISOPackageDloadLink(Properties downloadProps) {
        Properties winISOProps = new Properties();
        String dloadProps = "";
        try {
            if (isDLLLoaded()) {
                LOGGER.log(Level.INFO, "Going to initiate Win ISO Link Generation");
                JSONObject downloadPropJSON = new JSONObject();
                // Uses get rather than getProperty, so a missing patchName is null and the key is
                // omitted from the JSON.
                downloadPropJSON.put("patchName", downloadProps.get("patchName"));
                Properties proxyDetails = ExternalDLLUtil.getInstance().getProxySettings("https://www.microsoft.com/en-in/");
                downloadPropJSON.put("proxyHost", proxyDetails.get("proxyHost"));
                downloadPropJSON.put("proxyPort", proxyDetails.get("proxyPort"));
                downloadPropJSON.put("proxyUser", proxyDetails.get("proxyUser"));
                downloadPropJSON.put("proxyPass", proxyDetails.get("proxyPass"));
                dloadProps = downloadPropJSON.toString();
                String winISOLinkStatus = DLLUtil.getWinDownloadPackageUrl(dloadProps);
                JSONObject winISOLink = new JSONObject(winISOLinkStatus);
                winISOProps.put("downloadPath", winISOLink.get("Path"));
                winISOProps.put("Status", winISOLink.get("Status"));
                winISOProps.put("Remarks", winISOLink.get("Remarks"));
            }else{
                winISOProps.put("Remarks", "dc.patch.downloadtool_not_available_dbsync");
                winISOProps.put("Status", false);
            }
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE, "Exception in ExternalDLLTool.getWinISOPackageDloadLink",e);
            winISOProps.putIfAbsent("Status", false);
        }
        return winISOProps;
    }

    /**
     * Loads, or reuses, the native binding and reports whether native calls may proceed. A reload
     * happens when a newer tool is flagged or the stored load status is false; otherwise the
     * earlier load is trusted without rechecking the file.
     */
    private boolean isDLLLoaded() {
        boolean isDLLLoaded = true;
        boolean newEDToolAvailable = ExternalDLLUtil.getInstance().getNewEDToolAvailableStatus();
        try {
            if (newEDToolAvailable || !getDLLLoadStatus()) {
                // Installing first makes the checksum below apply to the file that will actually
                // be loaded.
                ExternalDLLUtil.checkAndInstallLatestDLL();
                String downloadToolPath = ExternalDLLUtil.getEDToolFilePath();
                String checksumInDB = DBCrawlerSyncUtil.getStaticCrawlerParam("EXTERNAL_DOWNLOADER_DLL_CHECKSUM");
                String checksumType = DBCrawlerSyncUtil.getStaticCrawlerParam("EXTERNAL_DOWNLOADER_DLL_CHECKSUM_TYPE");
                String checksum = PatchUtil.getInstance().getCheckSumByType(downloadToolPath, checksumType);
                // Only load the native library when its checksum matches the one stored in the DB
                if (checksum != null && checksumInDB != null && checksum.equals(checksumInDB)) {
                    DLLUtil = Native.loadLibrary(downloadToolPath, ExtDLLTool.class);
                    // Records the success in cache and DB so later calls take the already-loaded
                    // branch.
                    setDLLLoadStatus(Boolean.TRUE);
                } else {
                    isDLLLoaded = false;
                    LOGGER.log(Level.INFO, "Checksum Mismatch while loading the DLL");
                }
            }else{
                LOGGER.log(Level.INFO, "DLL already loaded");
            }
        }
        catch(Exception e){
            isDLLLoaded = false;
            LOGGER.log(Level.SEVERE, "Exception in isDLLLoaded",e);
        }
        // Every failure path, whether checksum mismatch or exception, triggers a fresh tool
        // download before false is returned.
        if (isDLLLoaded != true) {
            ExternalDLLUtil.reintiateExternalToolDownload();
        }
        return isDLLLoaded;
    }
    
    /**
     * Reads the flag from the org cache first and falls back to the crawler parameter on a miss.
     * Boolean.valueOf yields false for null or any text other than "true" (case-insensitive), so
     * an unset parameter counts as not loaded. The value read is written back to the cache.
     */
    public Boolean getDLLLoadStatus(){
        Boolean status = CacheAccess.getBooleanImpl().OrgCache.key(DLL_LOAD_STATUS).get();
        if(status == null){
            status = Boolean.valueOf(DBCrawlerSyncUtil.getCrawlerParam(DLL_LOAD_STATUS));
            CacheAccess.getBooleanImpl().OrgCache.key(DLL_LOAD_STATUS).set(status);
            LOGGER.log(Level.INFO, "Update cache - DLL_LOAD_STATUS- {0}",status);
        }
        return status;
    }
    
    /**
     * Writes the cache before the static crawler parameter, so the cache reflects the new status
     * even if the DB update fails.
     */
    public void setDLLLoadStatus(Boolean status){
        CacheAccess.getBooleanImpl().OrgCache.key(DLL_LOAD_STATUS).set(status);
        DBCrawlerSyncUtil.updateStaticCrawlerParam(DLL_LOAD_STATUS, String.valueOf(status));
        LOGGER.log(Level.INFO, "Update cache - DLL_LOAD_STATUS- {0}",status);
    }
}
