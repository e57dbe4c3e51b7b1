/*
 * Installs and maintains an external download tool and a browser package under a lib/downloadTool
 * folder relative to the working directory, and resets their download state when installation
 * fails. A staged tool zip is checked against the checksum stored for the "external-downloader"
 * definition, then extracted into a folder named after the tool version kept in a static crawler
 * parameter. newDLLToBeLoaded sets that version, so it must run before checkAndInstallLatestDLL
 * for extraction to land in the new folder. Superseded version folders are gathered in a
 * comma-separated patch parameter and removed by cleanUpOldEDTool. Install flags live in crawler
 * parameters, and one of them is also held in an org-level cache.
 */
package com.adventnet.sym.server.patch.externalDownloadDLLUtil;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.crawler.DBCrawlerSyncUtil;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.patch.util.PatchDownloadRequestHandlerUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.cache.CacheAccess;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.zoho.security.validator.zip.ZSecZipSanitizer;
import com.zoho.security.validator.zip.ZipSanitizerRule;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ExternalDLLUtil {
    private static final Logger LOGGER = Logger.getLogger("ExternalDownloadToolLogger");
    /**
     * Relative path, so every location below depends on the server's working directory.
     */
    private final static String TOOL_DIR = ".."+File.separator+"lib"+File.separator+"downloadTool"; //No I18N
    private final static String TOOL_NEW_ZIP_FILE = TOOL_DIR + File.separator + "new" + File.separator + "ExternalDownloadTool.zip"; //No I18N
    private final static String CHROME_NEW_ZIP_FILE = TOOL_DIR + File.separator + "new" + File.separator + "chrome-package.zip"; //No I18N

    /**
     * Created on the first getInstance call and reused after that; only the instance methods for
     * the cache-backed flag and proxy lookup need it.
     */
    private static ExternalDLLUtil externalDLLUtil = null;
    public static String NEW_EXTERNAL_DOWNLOAD_TOOL_STATUS = "NEW_EXTERNAL_DOWNLOAD_TOOL_STATUS";
    public static final String EXTERNAL_DOWNLOAD_TOOL_VERSION = "externalDownloadToolVersion";
    public static final String OLD_ED_TOOL_DIRS = "OLD_ED_TOOL_DIRS"; //No I18N
    private static String EXTERNAL_DOWNLOAD_DLL;

    public static ExternalDLLUtil getInstance() {
        if (Objects.isNull(externalDLLUtil)) {
            externalDLLUtil = new ExternalDLLUtil();
        }
        return externalDLLUtil;
    }

    /**
     * Returns nothing: success is tracked in installStatus. Any path that leaves it false (missing
     * zip, checksum mismatch, or an exception before it is set) ends in
     * reintiateExternalToolDownload, so the next sync downloads both artifacts again. When no new
     * tool is flagged, the install counts as done and only the browser package step runs.
     */
    public static void checkAndInstallLatestDLL() {
        boolean installStatus = false;

        try {
            if (getInstance().getNewEDToolAvailableStatus()) {
                boolean fileExists = ApiFactory.getFileAccessAPI().isFileExists(TOOL_NEW_ZIP_FILE);
                if(fileExists) {
                    ZipSanitizerRule defaultRule = new ZipSanitizerRule();
                    // Copies the default rule's name, action, level and file-count limits, and
                    // passes -1 and an extension list in place of the other defaults for the tool
                    // archive.
                    ZipSanitizerRule zipSanitizerRule=new ZipSanitizerRule(defaultRule.getName(),defaultRule.getAction(),-1L,defaultRule.getMax_level(),defaultRule.getMax_files_count(),Arrays.asList("jar","exe","txt","conf","dll","json","h","7z"),null,null,null);

                    Boolean validExternalToolZip = false;
                    // The expected checksum and its algorithm come from the single
                    // DefinitionMetaData row for the external downloader; if that row is absent,
                    // the zip is treated as invalid.
                    Criteria defMetaCri = new Criteria(new Column("DefinitionMetaData", "DEFINITION_NAME"), "external-downloader", QueryConstants.EQUAL);
                    DataObject defMetaDO = DataAccess.get("DefinitionMetaData", defMetaCri);
                    if (defMetaDO != null && !defMetaDO.isEmpty()) {
                        Row defRow = defMetaDO.getRow("DefinitionMetaData");
                        String checksumInDB = (String) defRow.get("CHECKSUM");
                        String checksumTypeInDB = (String) defRow.get("CHECKSUM_TYPE");
                        String checksum = PatchUtil.getInstance().getCheckSumByType(TOOL_NEW_ZIP_FILE, checksumTypeInDB);

                        // Both values must be non-null and equal exactly; a null computed checksum
                        // counts as a mismatch.
                        if (checksum != null && checksumInDB != null && checksum.equals(checksumInDB)) {
                            validExternalToolZip = true;
                        }
                    }

                    if (validExternalToolZip) {
                        // The target folder name comes from the stored tool version, for example
                        // version "4" gives ../lib/downloadTool/4_Download_Tool.
                        String externalDownloadToolDir = getExternalDownloadToolDLLDir();
                        ApiFactoryProvider.getFileAccessAPI().createDirectory(externalDownloadToolDir);
                        ZSecZipSanitizer.extractToFolder(zipSanitizerRule, new File(TOOL_NEW_ZIP_FILE), new File(externalDownloadToolDir), true);
                        // The zip is deleted and the flag cleared only after extraction returns,
                        // so a failed extraction leaves both in place.
                        ApiFactory.getFileAccessAPI().deleteFile(TOOL_NEW_ZIP_FILE);
                        getInstance().setNewEDToolAvailableStatus(Boolean.FALSE);

                        String checksumType = PatchUtil.getInstance().getDefaultCheckSumType();
                        // The checksum is recorded for the architecture-specific DLL inside the
                        // freshly extracted folder, using the default algorithm and not the one
                        // stored in the database.
                        String checksum = PatchUtil.getInstance().getCheckSumByType(getEDToolFilePath(), checksumType);
                        DBCrawlerSyncUtil.updateStaticCrawlerParam("EXTERNAL_DOWNLOADER_DLL_CHECKSUM", checksum);
                        DBCrawlerSyncUtil.updateStaticCrawlerParam("EXTERNAL_DOWNLOADER_DLL_CHECKSUM_TYPE", checksumType);
                        installStatus = true;
                    }else{
                        LOGGER.log(Level.INFO, "External Tool Zip File checksum mismatch");
                    }
                } else{
                    LOGGER.log(Level.INFO, "Status for new external tool is true but files not available");
                }
            } else {
                installStatus = true;
            }

            // Runs whether or not a new tool was flagged; it catches its own exceptions and does
            // not change installStatus.
            checkAndInstallLatestChromePackage();

        }catch (Exception ex){
            LOGGER.log(Level.SEVERE,"Exception occurred in external Download Tool Extraction",ex);
        }
        if(!installStatus) {
            reintiateExternalToolDownload();
        }
    }

    /**
     * Defaults to true, so a missing or empty parameter, or a read failure, still reports that a
     * new tool is available; only a value other than "true" gives false.
     */
    public static boolean newExternalDownloadDLLAvailable() {
        LOGGER.log(Level.INFO, "Checking if there is any new external Download DLL and its active status");
        Boolean status = true;
        try {
            String downloadToolAvailable = DBCrawlerSyncUtil.getStaticCrawlerParam("NEW_EXTERNAL_DOWNLOAD_TOOL_STATUS");

            if (downloadToolAvailable != null && !downloadToolAvailable.isEmpty()) {
                status = downloadToolAvailable.equalsIgnoreCase("true");
                LOGGER.log(Level.INFO, "New Download Tool Available Status " + downloadToolAvailable);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in newExternalDownloadDLLAvailable", e);
        }
        return status;
    }

    /**
     * Compares the "version" field of downloadToolProp.json with the stored tool version and
     * returns true when they differ or nothing is stored yet. If the props file is missing, it
     * returns false and changes nothing.
     */
    public static boolean newDLLToBeLoaded() {
        Boolean status = false;
        String FILE_DIR = ".."+ File.separator +"lib"+ File.separator +"downloadTool"+ File.separator +"downloadToolProp.json"; //No I18N
        try {
            if (ApiFactoryProvider.getFileAccessAPI().isFileExists(FILE_DIR)) {
                LOGGER.log(Level.INFO,"External Tool Prop File available");
                JSONParser parser = new JSONParser();
                JSONObject obj;
                try (FileReader reader = new FileReader(FILE_DIR)) {
                    obj = (JSONObject) parser.parse(reader);
                }
                String newDownloadToolVersion = (String) obj.get("version"); //No I18N
                String downloadVersionInDB = DBCrawlerSyncUtil.getStaticCrawlerParam(EXTERNAL_DOWNLOAD_TOOL_VERSION);

                if (downloadVersionInDB != null && !downloadVersionInDB.isEmpty()) {
                    // The match ignores case, so "4A" and "4a" count as the same version.
                    status = !newDownloadToolVersion.equalsIgnoreCase(downloadVersionInDB);
                    if (status) {
                        // The folder of the outgoing version is recorded before the stored version
                        // is overwritten below, because getExternalDownloadToolDLLDir derives the
                        // folder from that stored value. For example, stored "3" and file "4" turn
                        // an empty list into "3_Download_Tool", and a list already holding
                        // "2_Download_Tool" becomes "2_Download_Tool,3_Download_Tool".
                        String oldEDToolDirs = PatchUtil.getPatchDBParameter(OLD_ED_TOOL_DIRS, "");
                        String oldDir = downloadVersionInDB+"_Download_Tool";
                        if (oldEDToolDirs.isEmpty()) {
                            oldEDToolDirs = oldDir;
                        } else {
                            oldEDToolDirs += ","+oldDir;
                        }
                        PatchUtil.getInstance().setPatchDBParam(OLD_ED_TOOL_DIRS, oldEDToolDirs);
                    }
                }else{
                    status = true;
                }

                if (status) {
                    LOGGER.log(Level.INFO, "Updating External Download Tool Version");
                    DBCrawlerSyncUtil.updateStaticCrawlerParam(EXTERNAL_DOWNLOAD_TOOL_VERSION, newDownloadToolVersion);
                } else if(!newExternalDownloadDLLAvailable()){
                    ApiFactory.getFileAccessAPI().deleteFile(TOOL_NEW_ZIP_FILE);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unable to load dll", e);
        }

        LOGGER.log(Level.INFO, "The status of External Download DLL is"+status);
        return status;
    }

    /**
     * Skips work only when no update is flagged and all expected executables already exist in
     * TOOL_DIR; otherwise it re-extracts, fetching the zip first if it is not staged. Returns true
     * only after extraction succeeds and the update flag has been cleared.
     */
    public static boolean checkAndInstallLatestChromePackage() {
        Boolean status = false;
        try {
            if (!newChromePackageAvailable() && validateExtractedChormePackageFiles()) {
                status = true;
            } else {
                boolean fileExists = ApiFactory.getFileAccessAPI().isFileExists(CHROME_NEW_ZIP_FILE);
                if(fileExists== false) {
                    LOGGER.log(Level.INFO, "Following file not avaiable while extract " + CHROME_NEW_ZIP_FILE + " .Hence download the file" );
                    fileExists = DBSyncHandler.getInstance().checkForNewChromePackageUpdate();
                    LOGGER.log(Level.INFO, "Following file download status " + CHROME_NEW_ZIP_FILE + " : "+fileExists);
                }

                if(fileExists) {
                    // Stops whatever is listening on the package's port before extraction
                    // overwrites its executables in TOOL_DIR.
                    deleteChromePackageUsedPorts();
                    ZipSanitizerRule defaultRule = new ZipSanitizerRule();
                    // Same default-derived limits as the tool archive, but the extension list is
                    // null here.
                    ZipSanitizerRule zipSanitizerRule=new ZipSanitizerRule(defaultRule.getName(),defaultRule.getAction(),-1L,defaultRule.getMax_level(),defaultRule.getMax_files_count(),null,null,null,null);
                    // Extracts straight into TOOL_DIR, not into a versioned subfolder, so each
                    // install replaces the previous package files in place.
                    ZSecZipSanitizer.extractToFolder(zipSanitizerRule, new File(CHROME_NEW_ZIP_FILE), new File(TOOL_DIR), true);
                    try {
                        // Clearing the flag is what lets a later call skip reinstalling; if that
                        // write fails, the flag is set back to true so the next call tries again.
                        DBCrawlerSyncUtil.updateStaticCrawlerParam("CHROME_PACKAGE_UPDATE_STATUS", "false");
                        status = true;
                    } catch (Exception ex) {
                        DBCrawlerSyncUtil.updateStaticCrawlerParam("CHROME_PACKAGE_UPDATE_STATUS", "true");
                        LOGGER.log(Level.INFO, "Exception in Chrome Package zip Cleanup " + ex.getMessage());
                    }
                }else{
                    LOGGER.log(Level.INFO, "Status for new chrome package tool is true but files not available");
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception occurred in installNewChromeOackge", ex);
        }
        return status;
    }

    /**
     * A missing parameter or a read error yields false, meaning no update is pending.
     */
    private static boolean newChromePackageAvailable() {
        Boolean status = false;
        try {
            String chromePackageStatus = DBCrawlerSyncUtil.getStaticCrawlerParam("CHROME_PACKAGE_UPDATE_STATUS");
            if(chromePackageStatus!=null ) {
                status = chromePackageStatus.equalsIgnoreCase("true");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.log(Level.SEVERE, "Exception in newChromePackageAvailable", e);
        }
        return status;
    }

    /**
     * Rolls back every stored version marker so the next sync treats both the tool and the browser
     * package as not yet downloaded. Errors are only logged, so a partial reset can remain.
     */
    public static void reintiateExternalToolDownload(){
        try{

            //reset the module and definition versions so the tool is downloaded again
            UpdateQuery updateLocalCrs = new UpdateQueryImpl("LocalCRSModuleData");
            Criteria localCRSCri = new Criteria(new Column("LocalCRSModuleData", "CRS_MODULE_ID"), 71, QueryConstants.EQUAL);
            updateLocalCrs.setCriteria(localCRSCri);
            // Module 71's local version is set to 0 and the definition version below to -1, which
            // makes the stored versions older than any served ones.
            updateLocalCrs.setUpdateColumn("CRS_MODULE_VERSION", 0);
            SyMUtil.getPersistence().update(updateLocalCrs);

            UpdateQuery updateDefMeta = new UpdateQueryImpl("DefinitionMetaData");
            Criteria defMetaCri = new Criteria(new Column("DefinitionMetaData", "DEFINITION_NAME"), "external-downloader", QueryConstants.EQUAL);
            updateDefMeta.setCriteria(defMetaCri);
            updateDefMeta.setUpdateColumn("DEFINITION_VERSION", -1);
            SyMUtil.getPersistence().update(updateDefMeta);

            DBCrawlerSyncUtil.updateStaticCrawlerParam("CHROME_PACKAGE_UPDATE_STATUS", "true");
            // Zeroing the last-download time together with the feature's version parameter lets
            // the browser package be fetched again on the next sync.
            DBCrawlerSyncUtil.updateStaticCrawlerParam("chrome_package_last_downloaded_time", "0");
            DBCrawlerSyncUtil.updateStaticCrawlerParam(EXTERNAL_DOWNLOAD_TOOL_VERSION, "0"); //No I18N
            String chromePackageVersion = PatchDownloadRequestHandlerUtil.getVersionNameForFeature("chrome-package");
            DBCrawlerSyncUtil.updateStaticCrawlerParam(chromePackageVersion, "0");
            DBCrawlerSyncUtil.updateStaticCrawlerParam(EXTERNAL_DOWNLOAD_TOOL_VERSION, "0"); //No I18N

        }catch(Exception e){
            e.printStackTrace();
            LOGGER.log(Level.SEVERE,"Unable to getDCArch", e);
        }
    }

    /**
     * Returns the "server.arch.bit" value from conf/serverOsArch.props under the server.home
     * system property, or an empty string when the file is absent or reading it fails.
     */
    public static String getDCArch(){
        String dcArchitecture = "";
        try{
            String homeDir = System.getProperty("server.home");
            String osArchFile =
                    homeDir + File.separator + "conf" + File.separator + "serverOsArch.props"; // No I18N
            if (new File(osArchFile).exists()) {
                Properties serverOsArchPro = FileAccessUtil.readProperties(osArchFile);
                dcArchitecture = serverOsArchPro.getProperty("server.arch.bit");
            }
        }catch(Exception e){
            LOGGER.log(Level.SEVERE,"Unable to getDCArch", e);
        }
        return dcArchitecture;
    }

    /**
     * Windows-only: through cmd.exe, takes the fifth netstat column (the PID) of each line
     * listening on ":8033 " and force-kills it with taskkill. It blocks until the shell exits and
     * ignores the exit code.
     */
    public static void deleteChromePackageUsedPorts() throws  Exception{
        String cmdToRun = "for /f \"tokens=5\" %a in ('netstat -ano ^| findstr /c:\":8033 \" ^| findstr \"LISTENING\"') do taskkill /PID %a /F";
        String key1 = "cmd.exe";
        String key2 = "/c";
        Process process = Runtime.getRuntime().exec(new String[]{key1, key2, cmdToRun});
        process.waitFor();
    }

    /**
     * Builds a Properties with proxyHost, proxyPort, proxyUser and proxyPass for reaching hostURL.
     * If any step throws, it returns whatever was filled in so far, which may be an empty set.
     */
    public Properties getProxySettings(String hostURL) {
        Properties proxyDetails = new Properties();
        try {
            // The returned instance is discarded; the call only has to complete before the static
            // proxyType field is read.
            DownloadManager.getInstance();
            int proxyType = DownloadManager.proxyType;
            Properties proxy = ApiFactoryProvider.getServerSettingsAPI().getProxyConfiguration();
            // With proxy type 4, the settings are resolved per host from the global configuration;
            // any other type copies the global values, with missing keys given as "".
            if (proxyType == 4) {
                Properties pacProps = ApiFactoryProvider.getServerSettingsAPI().getProxyConfiguration(hostURL, proxy);
                proxyDetails.put("proxyHost", pacProps.get("proxyHost")); // No I18N
                proxyDetails.put("proxyPort", pacProps.get("proxyPort")); // No I18N
                proxyDetails.put("proxyUser", pacProps.get("proxyUser")); // No I18N
                proxyDetails.put("proxyPass", pacProps.get("proxyPass")); // No I18N
            } else {
                proxyDetails.put("proxyHost", proxy.getProperty("proxyHost", ""));
                proxyDetails.put("proxyPort", proxy.getProperty("proxyPort", ""));
                proxyDetails.put("proxyUser", proxy.getProperty("proxyUser", ""));
                proxyDetails.put("proxyPass", proxy.getProperty("proxyPass", ""));
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Unable to fetch proxy details", ex);
        }
        return proxyDetails;
    }

    /**
     * All five executables must be present directly in TOOL_DIR; the first missing one returns
     * false, so a partly extracted package is reinstalled.
     */
    public static boolean validateExtractedChormePackageFiles() {

        ArrayList<String> chromePackageFiles = new ArrayList<String>();
        chromePackageFiles.add("chrome_proxy.exe"); // No I18N
        chromePackageFiles.add("chrome_pwa_launcher.exe"); // No I18N
        chromePackageFiles.add("chromedriver.exe"); // No I18N
        chromePackageFiles.add("notification_helper.exe"); // No I18N
        chromePackageFiles.add("UEM-chrome.exe"); // No I18N

        for (int i = 0; i < chromePackageFiles.size(); i++) {
            if (!ApiFactory.getFileAccessAPI().isFileExists(TOOL_DIR + File.separator + chromePackageFiles.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The folder name depends on the stored version, so its result changes once newDLLToBeLoaded
     * or reintiateExternalToolDownload updates that parameter.
     */
    public static String getExternalDownloadToolDLLDir(){
        String downloadVersionInDB=DBCrawlerSyncUtil.getStaticCrawlerParam(EXTERNAL_DOWNLOAD_TOOL_VERSION);
        return TOOL_DIR + File.separator + downloadVersionInDB + "_Download_Tool"; // No I18N
    }

    public static String getEDToolFilePath(){
        String dcArch = getDCArch();
        // Only an exact "32-bit" (ignoring case) selects the 32-bit DLL; any other value,
        // including the empty string from getDCArch, selects the 64-bit one.
        return getExternalDownloadToolDLLDir() + File.separator + ((dcArch.equalsIgnoreCase("32-bit")) ? "ExternalDownloader_32.dll" : "ExternalDownloader_64.dll");
    }

    /**
     * Reads through the org cache and, on a miss, loads the crawler parameter and caches it.
     * Boolean.valueOf turns anything but "true" (ignoring case), including null, into false.
     */
    public Boolean getNewEDToolAvailableStatus() {
        Boolean status = CacheAccess.getBooleanImpl().OrgCache.key(NEW_EXTERNAL_DOWNLOAD_TOOL_STATUS).get();
        if (status == null) {
            status = Boolean.valueOf(DBCrawlerSyncUtil.getCrawlerParam(NEW_EXTERNAL_DOWNLOAD_TOOL_STATUS));
            CacheAccess.getBooleanImpl().OrgCache.key(NEW_EXTERNAL_DOWNLOAD_TOOL_STATUS).set(status);
        }
        return status;
    }

    /**
     * Writes the cache first and then the crawler parameter, so readers of either one see the new
     * value.
     */
    public void setNewEDToolAvailableStatus(Boolean status) {
        CacheAccess.getBooleanImpl().OrgCache.key(NEW_EXTERNAL_DOWNLOAD_TOOL_STATUS).set(status);
        DBCrawlerSyncUtil.updateCrawlerParam(NEW_EXTERNAL_DOWNLOAD_TOOL_STATUS, String.valueOf(status));
        LOGGER.log(Level.INFO, "Update cache - NEW_EXTERNAL_DOWNLOAD_TOOL_STATUS - {0}", new Object[]{status});
    }

    /**
     * Deletes each recorded old version folder that still exists, then clears the list. An
     * exception stops the loop before the clear, so the remaining entries stay recorded for a
     * later run.
     */
    public void cleanUpOldEDTool() throws Exception {
        String oldEDToolDirs = PatchUtil.getPatchDBParameter(OLD_ED_TOOL_DIRS, "");
        if(!oldEDToolDirs.isEmpty()) {
            String[] dirs = oldEDToolDirs.split(",");
            for(String dir : dirs) {
                String path = TOOL_DIR + File.separator + dir;
                if(ApiFactoryProvider.getFileAccessAPI().isFileExists(path)) {
                    ApiFactoryProvider.getFileAccessAPI().deleteDirectory(path);
                    LOGGER.log(Level.INFO, "Deleted OLD EDToolDir - {0}", new Object[]{path});
                }
            }
            PatchUtil.getInstance().setPatchDBParam(OLD_ED_TOOL_DIRS, "");

        }
    }


}
