/*
 * Runs the UpdateDB task end to end against a folder of module files served by a CrsStandIn
 * server, then checks the report parameters, crawler parameters and Patch rows left behind.
 * writeRepository lays out crs-meta-data.xml and one folder per patch module. writeModule rewrites
 * one module's version and full SQL in place, and syncFrom serves the folder, points crs.base.url
 * at it and runs the task. The tests run in method-name order because they share the database and
 * the server home set by the first one. The full-resync tests switch the download manager's proxy
 * type and set it back to 0 in finally.
 */
package com.adventnet.sym.server.patch.standalone.task;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.crawler.DBCrawlerSyncUtil;
import com.adventnet.sym.server.crawler.DBSyncDownloadUtil;
import com.adventnet.sym.server.crawler.util.SyncModule;
import com.adventnet.sym.server.patch.task.UpdateDBTask;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import standin.crs.CrsStandIn;

// The tests share the database and the first sync's server home (the download util is made once): the first test sets it.
@TestMethodOrder(MethodOrderer.MethodName.class)
class PatchDBSyncTaskImplTest {

    /** Runs the UpdateDB task against the repository stand-in and returns LAST_UPDATE_REPORT. */
    private String syncFrom(File repository, boolean publishMetaData) throws Exception {
        // When crs-meta-data is not published the server has no meta data to serve. The first test
        // expects FAILURE then, while the proxy type 3 run takes its meta data from the
        // CRSData/updatedb copy.
        CrsStandIn crs = new CrsStandIn(repository, "/crs-standin");
        if (publishMetaData) {
            crs.publish("crs-meta-data", "crs-meta-data.xml");
        }
        // start(0) returns the port actually bound. The property is cleared and the server stopped
        // in finally even if the task throws.
        System.setProperty("crs.base.url", "http://localhost:" + crs.start(0) + "/crs-standin");
        try {
            Properties props = new Properties();
            props.put("userName", "admin");
            props.put("taskId", 1L);
            new UpdateDBTask().executeTask(props);
            // The result comes from the LAST_UPDATE_REPORT patch report parameter, not from
            // executeTask.
            return PatchUtil.getInstance().getPatchReportParameter("LAST_UPDATE_REPORT");
        } finally {
            System.clearProperty("crs.base.url");
            crs.stop();
        }
    }

    /** Every patch module of the repository at version 0 (schema version 1) with its module XML (the SQL modules with an empty full SQL), but windows-details, at the version given with its full SQL. */
    private static void writeRepository(File repository, int windowsVersion, String sql) throws Exception {
        // Each module that DBSyncDownloadUtil lists as a PatchDBUpdate, non-production module gets
        // a CRSMetaData entry at schema version 1. That entry has version 0, or windowsVersion for
        // windows-details, and the module also gets a folder with an empty definitions file.
        StringBuilder metaData = new StringBuilder("<crs-meta-data>");
        for (SyncModule module : DBSyncDownloadUtil.syncModulesSupplier.get()) {
            if (module.getUpdateType().equals(DBSyncDownloadUtil.PatchDBUpdate) && !module.isProductionModule()) {
                metaData.append("<CRSMetaData CRS_META_DATA_KEY=\"" + module.getModuleName() + "\" SCHEMA_VERSION=\"1\" CRS_META_DATA_VERSION=\""
                        + (module.getModuleName().equals("windows-details") ? windowsVersion : 0) + "\" CRS_META_DATA_FILE_NAME=\"" + module.getModuleName() + ".xml\" CRS_META_DATA_FILE_PATH=\"" + module.getModuleName() + "\"/>");
                new File(repository, module.getModuleName()).mkdirs();
                Files.write(new File(repository, module.getModuleName() + "/" + module.getModuleName() + ".xml").toPath(), "<definitions></definitions>".getBytes(StandardCharsets.UTF_8));
            }
        }
        Files.write(new File(repository, "crs-meta-data.xml").toPath(), (metaData + "</crs-meta-data>").getBytes(StandardCharsets.UTF_8));
        // These four modules and then windows-details are rewritten to carry a DefinitionMetaData
        // entry and a .sql file. For the four at version 0 the meta data version stays as written.
        for (String module : new String[] {"mac-details", "linux-details", "softwaremgmt-details", "ncm-details"}) {
            writeModule(repository, module, 0, "");
        }
        writeModule(repository, "windows-details", windowsVersion, sql);
    }

    /** Publishes the module at the version given, with its module XML and its full SQL. */
    private static void writeModule(File repository, String module, int version, String sql) throws Exception {
        Path metaData = new File(repository, "crs-meta-data.xml").toPath();
        // The regex captures the module key, schema version 1 and the version attribute up to its
        // digits, and $1 keeps that prefix so only the digits change. For example, writeModule
        // with mac-details and 3 turns that entry's CRS_META_DATA_VERSION="0" into "3".
        Files.write(metaData, new String(Files.readAllBytes(metaData), StandardCharsets.UTF_8).replaceAll("(\"" + module + "\" SCHEMA_VERSION=\"1\" CRS_META_DATA_VERSION=\")\\d+", "$1" + version).getBytes(StandardCharsets.UTF_8));
        // The definition names module-version.sql, for example windows-details-8.sql, and sets
        // IS_DIFF_SQL to false.
        Files.write(new File(repository, module + "/" + module + ".xml").toPath(), ("<definitions><DefinitionMetaData DEFINITION_NAME=\"" + module + "\" DEFINITION_VERSION=\"" + version + "\""
                + " IS_DIFF_SQL=\"false\" DEFINITION_FILE_NAME=\"" + module + "-" + version + ".sql\" DEFINITION_FILE_PATH=\"" + module + "\"/></definitions>").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(repository, module + "/" + module + "-" + version + ".sql").toPath(), sql.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void aChangedModuleIsDownloadedAndAppliedAndAnUnreachableRepositoryFails(@TempDir Path dir) throws Exception {
        System.setProperty("server.home", dir.toString());
        // The windows-details SQL below replaces 1000 with 2000, so reading 2000 afterwards shows
        // that the SQL was applied.
        DBCrawlerSyncUtil.updateStaticCrawlerParam("WINDOWS_LAST_RELEASE_TIME", "1000");
        // Every patch module starts at version 0 (schema version 1); the repository publishes windows-details at 8.
        WritableDataObject modules = new WritableDataObject();
        // An installed patch that the repository has superseded.
        Row superseded = new Row("Patch");
        superseded.set("PATCHID", 9301L);
        superseded.set("ISSUPERCEDED", 1);
        modules.addRow(superseded);
        Row installed = new Row("InstallPatchStatus");
        installed.set("RESOURCE_ID", 9302L);
        installed.set("PATCH_ID", 9301L);
        installed.set("DEPLOY_STATUS_ID", 2);
        modules.addRow(installed);
        DataAccess.add(modules);
        File repository = dir.resolve("repo").toFile();
        // This entry marks patch 9301 as superseded and installed on resource 9302 with deploy
        // status 2.
        writeRepository(repository, 8, "UPDATE StaticCrawlerParams SET PARAM_VALUE = '2000' WHERE PARAM_NAME = 'WINDOWS_LAST_RELEASE_TIME';\n");

        syncFrom(repository, true);
        assertEquals("dc.common.SUCCESS", PatchUtil.getInstance().getPatchReportParameter("LAST_UPDATE_STATUS"));
        assertEquals("2000", DBCrawlerSyncUtil.getStaticCrawlerParam("WINDOWS_LAST_RELEASE_TIME"));
        // The customer sync keeps the installed status of superseded patches aside.
        Criteria supersededPatch = new Criteria(Column.getColumn("InstallPatchStatus", "PATCH_ID"), 9301L, QueryConstants.EQUAL);
        // After the sync, the 9301 row is expected to be gone from InstallPatchStatus and present
        // in SupercededInstallPatchStatus with the same deploy status 2.
        assertTrue(DataAccess.get("InstallPatchStatus", supersededPatch).isEmpty());
        assertEquals(2, DataAccess.get("SupercededInstallPatchStatus", new Criteria(Column.getColumn("SupercededInstallPatchStatus", "PATCH_ID"), 9301L, QueryConstants.EQUAL))
                .getFirstValue("SupercededInstallPatchStatus", "DEPLOY_STATUS_ID"));

        // This run uses the same repository without crs-meta-data published and is expected to
        // record FAILURE.
        syncFrom(repository, false);
        assertEquals("dc.common.FAILURE", PatchUtil.getInstance().getPatchReportParameter("LAST_UPDATE_STATUS"));
    }

    @Test
    void aFullResyncLeavesTheRepositorysNewPatchRowsAndTheServersOwnRows(@TempDir Path dir) throws Exception {
        // With a proxy type set and fewer than 100 patches, each sync is a full one (StaticDBSyncTask.isFullSyncRequired).
        Properties proxy = new Properties();
        proxy.put("proxyType", "1");
        DownloadManager.getInstance().setProxyConfiguration(proxy);
        try {
            File repository = dir.resolve("repo").toFile();
            // The first sync inserts patches 9401 and 9402. The test then ties 9401 to a customer
            // status and a collection, rows that the repository files do not hold.
            writeRepository(repository, 1, "INSERT INTO Patch (PATCHID, SEVERITYID) VALUES (9401, 2), (9402, 3);\n");
            syncFrom(repository, true);
            add("CustomerPatchStatus", "CUSTOMER_ID", 1L, "PATCH_ID", 9401L, "STATUS_ID", 211);
            add("CollectionToPatch", "COLLECTION_ID", 7401L, "PATCHID", 9401L);
            // A closed-network re-sync (proxy type 3): the admin's copy of the repository in CRSData/updatedb, whose full files drop 9401 and change 9402.
            File updateDB = new File(System.getProperty("server.home"), "conf/CRSData/updatedb");
            writeRepository(updateDB, 2, "INSERT INTO Patch (PATCHID, SEVERITYID) VALUES (9402, 4), (9403, 1);\n");
            new File(updateDB, "dc-crs").mkdirs();
            // The meta data file moves into a dc-crs subfolder of updatedb, while the module
            // folders stay at the updatedb root.
            Files.move(new File(updateDB, "crs-meta-data.xml").toPath(), new File(updateDB, "dc-crs/crs-meta-data.xml").toPath());
            proxy.put("proxyType", "3");
            DownloadManager.getInstance().setProxyConfiguration(proxy);

            syncFrom(repository, false);
            assertEquals("dc.common.SUCCESS", PatchUtil.getInstance().getPatchReportParameter("LAST_UPDATE_STATUS"));
            Map<Long, Integer> patches = new TreeMap<>();
            DataAccess.get("Patch", (Criteria) null).getRows("Patch").forEachRemaining(row -> patches.put((Long) row.get("PATCHID"), (Integer) row.get("SEVERITYID")));
            // Patch holds 9402 at severity 4 and 9403, and 9401 is gone. The server's own
            // CustomerPatchStatus and CollectionToPatch rows for 9401 each still count 1.
            assertEquals(Map.of(9402L, 4, 9403L, 1), patches);
            assertEquals(1, DataAccess.get("CustomerPatchStatus", new Criteria(Column.getColumn("CustomerPatchStatus", "PATCH_ID"), 9401L, QueryConstants.EQUAL)).size("CustomerPatchStatus"));
            assertEquals(1, DataAccess.get("CollectionToPatch", new Criteria(Column.getColumn("CollectionToPatch", "PATCHID"), 9401L, QueryConstants.EQUAL)).size("CollectionToPatch"));
        } finally {
            // Resetting to proxy type 0 keeps the later tests clear of the full-sync condition.
            proxy.put("proxyType", "0");
            DownloadManager.getInstance().setProxyConfiguration(proxy);
        }
    }

    @Test
    void aFullResyncAppliesAgainTheFullFileOfAModuleThatDidNotChange(@TempDir Path dir) throws Exception {
        File repository = dir.resolve("repo").toFile();
        // Each full SQL records its definition version, and windows-details its release time, as the repository's files do.
        String version = "MERGE INTO DefinitionMetaData (DEFINITION_NAME, DEFINITION_VERSION, IS_DIFF_SQL) KEY (DEFINITION_NAME) VALUES ('%s', %d, FALSE);\n";
        // The %s and %d take the module name and version. The windows template adds a release time
        // before them and a Patch insert after, as in String.format(windows, 1000,
        // "windows-details", 8, 9501).
        String windows = "MERGE INTO StaticCrawlerParams (PARAM_NAME, PARAM_VALUE) KEY (PARAM_NAME) VALUES ('WINDOWS_LAST_RELEASE_TIME', '%d');\n" + version + "INSERT INTO Patch (PATCHID, SEVERITYID) VALUES (%d, 2);\n";
        String mac = String.format(version, "mac-details", 3) + "INSERT INTO Patch (PATCHID, SEVERITYID) VALUES (9601, 2);\n";
        writeRepository(repository, 8, String.format(windows, 1000, "windows-details", 8, 9501));
        writeModule(repository, "mac-details", 3, mac);
        syncFrom(repository, true);
        // A second sync with nothing changed is expected to report PATCH_DB_IN_SYNC.
        assertEquals("[i18n]dc.patch.PATCH_DB_IN_SYNC[/i18n]", syncFrom(repository, true));
        // A full re-sync (proxy type set, fewer than 100 patches) whose repository changes windows-details alone.
        Properties proxy = new Properties();
        proxy.put("proxyType", "1");
        DownloadManager.getInstance().setProxyConfiguration(proxy);
        try {
            // Only windows-details moves, to version 10 with patch 9502, while mac-details stays
            // at 3 with patch 9601.
            writeRepository(repository, 10, String.format(windows, 2000, "windows-details", 10, 9502));
            writeModule(repository, "mac-details", 3, mac);
            syncFrom(repository, true);
            assertEquals("dc.common.SUCCESS", PatchUtil.getInstance().getPatchReportParameter("LAST_UPDATE_STATUS"));
            Map<Long, Integer> patches = new TreeMap<>();
            DataAccess.get("Patch", (Criteria) null).getRows("Patch").forEachRemaining(row -> patches.put((Long) row.get("PATCHID"), (Integer) row.get("SEVERITYID")));
            // The expected rows 9502 and 9601, without 9501, show that windows-details was
            // replaced and mac-details' unchanged full file was applied again.
            assertEquals(Map.of(9502L, 2, 9601L, 2), patches);
        } finally {
            proxy.put("proxyType", "0");
            DownloadManager.getInstance().setProxyConfiguration(proxy);
        }
    }
}
