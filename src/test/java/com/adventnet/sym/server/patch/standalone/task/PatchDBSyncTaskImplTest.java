package com.adventnet.sym.server.patch.standalone.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.crawler.DBCrawlerSyncUtil;
import com.adventnet.sym.server.crawler.DBSyncDownloadUtil;
import com.adventnet.sym.server.crawler.util.SyncModule;
import com.adventnet.sym.server.patch.task.UpdateDBTask;
import com.adventnet.sym.server.patch.util.PatchUtil;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.crs.CrsStandIn;

class PatchDBSyncTaskImplTest {

    /** Runs the UpdateDB task against the repository stand-in and returns LAST_UPDATE_REPORT. */
    private String syncFrom(File repository, boolean publishMetaData) throws Exception {
        CrsStandIn crs = new CrsStandIn(repository, "/crs-standin");
        if (publishMetaData) {
            crs.publish("crs-meta-data", "crs-meta-data.xml");
        }
        System.setProperty("crs.base.url", "http://localhost:" + crs.start(0) + "/crs-standin");
        try {
            Properties props = new Properties();
            props.put("userName", "admin");
            props.put("taskId", 1L);
            new UpdateDBTask().executeTask(props);
            return PatchUtil.getInstance().getPatchReportParameter("LAST_UPDATE_REPORT");
        } finally {
            System.clearProperty("crs.base.url");
            crs.stop();
        }
    }

    @Test
    void aChangedModuleIsDownloadedAndAppliedAndAnUnreachableRepositoryFails(@TempDir Path dir) throws Exception {
        System.setProperty("server.home", dir.toString());
        DBCrawlerSyncUtil.updateStaticCrawlerParam("WINDOWS_LAST_RELEASE_TIME", "1000");
        // Every patch module starts at version 0 (schema version 1); the repository publishes windows-details at 8.
        WritableDataObject modules = new WritableDataObject();
        StringBuilder metaData = new StringBuilder("<crs-meta-data>");
        for (SyncModule module : DBSyncDownloadUtil.syncModulesSupplier.get()) {
            if (module.getUpdateType().equals(DBSyncDownloadUtil.PatchDBUpdate) && !module.isProductionModule()) {
                metaData.append("<CRSMetaData CRS_META_DATA_KEY=\"" + module.getModuleName() + "\" SCHEMA_VERSION=\"1\" CRS_META_DATA_VERSION=\""
                        + (module.getModuleName().equals("windows-details") ? 8 : 0) + "\" CRS_META_DATA_FILE_NAME=\"" + module.getModuleName() + ".xml\" CRS_META_DATA_FILE_PATH=\"" + module.getModuleName() + "\"/>");
            }
        }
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
        new File(repository, "windows-details").mkdirs();
        Files.write(new File(repository, "crs-meta-data.xml").toPath(), (metaData + "</crs-meta-data>").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(repository, "windows-details/windows-details.xml").toPath(), ("<definitions><DefinitionMetaData DEFINITION_NAME=\"windows-details\" DEFINITION_VERSION=\"8\""
                + " IS_DIFF_SQL=\"false\" DEFINITION_FILE_NAME=\"windows-8.sql\" DEFINITION_FILE_PATH=\"windows-details\"/></definitions>").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(repository, "windows-details/windows-8.sql").toPath(),
                "UPDATE StaticCrawlerParams SET PARAM_VALUE = '2000' WHERE PARAM_NAME = 'WINDOWS_LAST_RELEASE_TIME';\n".getBytes(StandardCharsets.UTF_8));

        syncFrom(repository, true);
        assertEquals("dc.common.SUCCESS", PatchUtil.getInstance().getPatchReportParameter("LAST_UPDATE_STATUS"));
        assertEquals("2000", DBCrawlerSyncUtil.getStaticCrawlerParam("WINDOWS_LAST_RELEASE_TIME"));
        // The customer sync keeps the installed status of superseded patches aside.
        Criteria supersededPatch = new Criteria(Column.getColumn("InstallPatchStatus", "PATCH_ID"), 9301L, 0);
        assertTrue(DataAccess.get("InstallPatchStatus", supersededPatch).isEmpty());
        assertEquals(2, DataAccess.get("SupercededInstallPatchStatus", new Criteria(Column.getColumn("SupercededInstallPatchStatus", "PATCH_ID"), 9301L, 0))
                .getFirstValue("SupercededInstallPatchStatus", "DEPLOY_STATUS_ID"));

        syncFrom(repository, false);
        assertEquals("dc.common.FAILURE", PatchUtil.getInstance().getPatchReportParameter("LAST_UPDATE_STATUS"));
    }
}
