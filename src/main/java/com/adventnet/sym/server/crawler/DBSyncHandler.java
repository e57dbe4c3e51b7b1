package com.adventnet.sym.server.crawler;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.crawler.util.DBSyncDMSDownloadUtil;
import com.adventnet.sym.server.crawler.util.SyncModule;
import com.adventnet.sym.server.patch.task.PatchDBSyncBean;
import com.adventnet.sym.server.patch.util.PatchPPMHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.dms.DMSDownloadEvent;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Applies the module data of a patch-database sync. Each module's downloaded SQL files lie in
 * {@code <server home>/conf/CRSData/<sync folder>/<module>}; they are run in name order and the module
 * counts as changed (0) when a file was applied, in sync (1) when there was nothing to apply, and
 * failed (10008) when a file could not be applied. Listeners follow the status of the sync.
 */
public class DBSyncHandler {
    private static Logger logger = Logger.getLogger("CRSLogger");
    private static DBSyncHandler dbSyncHandler = null;
    private static final String CHROME_NEW_ZIP_FILE = ".." + File.separator + "lib" + File.separator + "downloadTool" + File.separator + "new" + File.separator + "chrome-package.zip";
    public HashMap<String, Integer> moduleSyncStatusCollector = new HashMap<String, Integer>();
    private List<CRSStatusListener> listeners = new ArrayList<CRSStatusListener>();
    private HashMap<String, Properties> moduleSyncResults = new HashMap<String, Properties>();
    private String updateType = null;

    public static DBSyncHandler getInstance() {
        if (dbSyncHandler == null) {
            dbSyncHandler = new DBSyncHandler();
        }
        return dbSyncHandler;
    }

    public void initSynchHnd(String updateType) {
        this.updateType = updateType;
        logger.log(Level.INFO, "DB sync handler initialised for " + updateType);
    }

    public void addListner(CRSStatusListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListner(CRSStatusListener listener) {
        listeners.remove(listener);
    }

    public void sendStatus(int status) {
        logger.log(Level.INFO, "DB sync status for " + updateType + " : " + status);
        for (CRSStatusListener listener : new ArrayList<CRSStatusListener>(listeners)) {
            listener.statusChanged(status);
        }
    }

    public int synchorinizeModule(String moduleName, String syncFolder) {
        int status = 1;
        Properties syncResult = new Properties();
        File moduleDir = new File(getCRSDataDir() + File.separator + syncFolder + File.separator + moduleName);
        copyDownloadedFiles(moduleName, syncFolder, moduleDir);
        File[] sqlFiles = moduleDir.listFiles((dir, name) -> name.toLowerCase().endsWith(".sql"));
        if (sqlFiles != null && sqlFiles.length > 0) {
            Arrays.sort(sqlFiles);
            Connection conn = null;
            try {
                conn = RelationalAPI.getInstance().getConnection();
                for (File sqlFile : sqlFiles) {
                    String script = new String(Files.readAllBytes(sqlFile.toPath()), StandardCharsets.UTF_8);
                    try (Statement stmt = conn.createStatement()) {
                        for (String sql : script.split(";\\s*(\\r?\\n|$)")) {
                            if (!sql.trim().isEmpty()) {
                                stmt.execute(sql.trim());
                            }
                        }
                    }
                    logger.log(Level.INFO, "Applied " + sqlFile.getName() + " of module " + moduleName);
                }
                status = 0;
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Exception while synchronizing module " + moduleName, e);
                status = 10008;
            } finally {
                try {
                    if (conn != null) {
                        conn.close();
                    }
                } catch (Exception e) {
                    logger.log(Level.WARNING, "Exception while closing connection", e);
                }
            }
        }
        syncResult.setProperty("LAST_UPDATE_STATUS", status == 0 || status == 1 ? "dc.common.SUCCESS" : "dc.common.FAILURE");
        syncResult.setProperty("LAST_UPDATE_REPORT", status == 0 ? "dc.patch.updatedb.Patch_info_update_success" : status == 1 ? "dc.patch.PATCH_DB_IN_SYNC" : "dc.patch.common.PATCH_VUL_DB_UPDATE_FAILED");
        moduleSyncResults.put(moduleName, syncResult);
        moduleSyncStatusCollector.put(moduleName, status);
        sendStatus(status);
        return status;
    }

    /**
     * Copies what the download util fetched for the module into its folder of the sync: the
     * module XML named in the sync folder's crs-meta-data.xml and the definition files it lists.
     * Files that were not downloaded are left out.
     */
    private void copyDownloadedFiles(String moduleName, String syncFolder, File moduleDir) {
        try {
            File metaXML = new File(getCRSDataDir() + File.separator + syncFolder + File.separator + DCApiFactoryProvider.getPatchDBSyncApi().getCRSMetaXMLStorePath());
            Row metaRow = metaXML.exists() ? SyMUtil.convertXMLToDO(metaXML.getPath()).getRow("CRSMetaData", new Criteria(new Column("CRSMetaData", "CRS_META_DATA_KEY"), moduleName, QueryConstants.EQUAL)) : null;
            if (metaRow == null) {
                return;
            }
            DBSyncDownloadUtil downloadUtil = new DBSyncDownloadUtil();
            File moduleXML = new File(moduleDir, (String) metaRow.get("CRS_META_DATA_FILE_NAME"));
            if (downloadUtil.getDownloadedFile(moduleXML.getPath(), metaRow.get("CRS_META_DATA_FILE_PATH") + "/" + moduleXML.getName(), (String) metaRow.get("CHECKSUM"), (String) metaRow.get("CHECKSUM_TYPE")) != 0) {
                return;
            }
            Iterator rows = SyMUtil.convertXMLToDO(moduleXML.getPath()).getRows("DefinitionMetaData");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                String fileName = (String) row.get("DEFINITION_FILE_NAME");
                downloadUtil.getDownloadedFile(new File(moduleDir, fileName).getPath(), row.get("DEFINITION_FILE_PATH") + "/" + fileName, (String) row.get("CHECKSUM"), (String) row.get("CHECKSUM_TYPE"));
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while copying the downloaded files of module " + moduleName, e);
        }
    }

    public Properties getModuleSyncResult(String moduleName) {
        Properties syncResult = moduleSyncResults.get(moduleName);
        return syncResult != null ? syncResult : new Properties();
    }

    /**
     * Applies the schema diffs of the patch modules (SchemaDiffSyncHandler; a failure is logged and
     * the sync goes on), then the production-only modules of the sync. Without such a module the
     * outcome is that of the platform modules already applied: changed when the sync list holds
     * one, else in sync.
     */
    public int syncForProductionServer(String syncFolder, PatchDBSyncBean dbSyncProps) {
        int status = (dbSyncProps.getSyncList() != null && !dbSyncProps.getSyncList().isEmpty()) ? 0 : 1;
        try {
            SchemaDiffSyncHandler.getInstance().performSchemaDiffSync(getModuleNames("PatchDBUpdate", false).toArray(new String[0]), syncFolder);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while synchronizing the schema diffs of the patch modules", e);
        }
        for (SyncModule module : getSyncModules()) {
            if (module.isProductionModule()) {
                int moduleStatus = synchorinizeModule(module.getModuleName(), syncFolder);
                if (moduleStatus != 1 && status != 10008) {
                    status = moduleStatus;
                }
            }
        }
        return status;
    }

    public void updateDBVersionForModules() {
        resetModuleVersions(getModuleNames("PatchDBUpdate", false));
    }

    public void updateDBVersionForScanModules() {
        resetModuleVersions(getModuleNames("PatchDBUpdate", true));
    }

    public void updateDBVersionForCISModules() {
        resetModuleVersions(getModuleNames("CISDBUpdate", null));
    }

    public void deleteTempFolder(String folderName) {
        if (folderName == null || folderName.isEmpty()) {
            return;
        }
        deleteDir(new File(getCRSDataDir() + File.separator + folderName));
    }

    /**
     * Deletes the patch modules' folders of this sync's temp folder. A closed-network sync (proxy
     * type 3) keeps them: its temp folder, updatedb, holds the files the administrator placed there.
     */
    public void deletePatchDataFolder() {
        String syncFolder = SyncModule.getTempFolder();
        if (syncFolder == null || DownloadManager.proxyType == 3) {
            return;
        }
        for (String moduleName : getModuleNames("PatchDBUpdate", false)) {
            deleteDir(new File(getCRSDataDir() + File.separator + syncFolder + File.separator + moduleName));
        }
    }

    public static void deleteCrawlerParameter(String paramName) {
        DBCrawlerSyncUtil.deleteParam("PatchCrawlerParams", paramName);
    }

    public boolean checkForNewChromePackageUpdate() {
        try {
            DMSDownloadEvent event = DBSyncDMSDownloadUtil.getInstance().downloadFile("chrome-package", CHROME_NEW_ZIP_FILE, true, null, null);
            return event != null && event.getStatusCode() == 0 && new File(CHROME_NEW_ZIP_FILE).exists();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while downloading the chrome package", e);
        }
        return false;
    }

    private static List<String> getModuleNames(String updateType, Boolean scanModules) {
        return getSyncModules().stream()
                .filter(module -> module.getUpdateType().equals(updateType))
                .filter(module -> scanModules == null || module.getModuleName().contains("scan") == scanModules)
                .map(SyncModule::getModuleName).collect(Collectors.toList());
    }

    /**
     * The sync modules as the download util lists them (DBSyncDownloadUtil.syncModulesSupplier),
     * looked up by name like the patch factories look up their classes; none when it cannot be
     * loaded.
     */
    private static List<SyncModule> getSyncModules() {
        try {
            Object supplier = Class.forName("com.adventnet.sym.server.crawler.DBSyncDownloadUtil").getField("syncModulesSupplier").get(null);
            return (List<SyncModule>) ((java.util.function.Supplier) supplier).get();
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Sync modules not available", e);
        }
        return new ArrayList<SyncModule>();
    }

    /**
     * Sets the modules' local versions and definition versions to -1, as the other version resets
     * do, so that the next download fetches each module's XML and full files.
     */
    private static void resetModuleVersions(List<String> moduleNames) {
        String[] names = moduleNames.toArray(new String[0]);
        PatchPPMHandler.updateVersionForSync(names, names);
    }

    private static String getCRSDataDir() {
        return ApiFactoryProvider.getUtilAccessAPI().getServerHome() + File.separator + "conf" + File.separator + "CRSData";
    }

    private static void deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        dir.delete();
    }
}
