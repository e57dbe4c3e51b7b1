package com.adventnet.sym.server.patch.standalone.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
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
    void repositoryWithTheLocalVersionsEndsInSyncAndAnUnreachableOneFails(@TempDir Path dir) throws Exception {
        System.setProperty("server.home", dir.toString());
        WritableDataObject modules = new WritableDataObject();
        Row version = new Row("CRSModuleVersions");
        version.set("CRS_MODULE_ID", 1L);
        version.set("MODULE_NAME", "windows-details");
        version.set("SCHEMA_VERSION", "1");
        modules.addRow(version);
        Row local = new Row("LocalCRSModuleData");
        local.set("CRS_MODULE_ID", 1L);
        local.set("CRS_MODULE_VERSION", 7L);
        modules.addRow(local);
        DataAccess.add(modules);
        File repository = dir.resolve("repo").toFile();
        repository.mkdirs();
        Files.write(new File(repository, "crs-meta-data.xml").toPath(), ("<crs-meta-data><CRSMetaData CRS_META_DATA_KEY=\"windows-details\" SCHEMA_VERSION=\"1\""
                + " CRS_META_DATA_VERSION=\"7\" CRS_META_DATA_FILE_NAME=\"windows.xml\" CRS_META_DATA_FILE_PATH=\"windows\"/></crs-meta-data>").getBytes(StandardCharsets.UTF_8));

        assertEquals("[i18n]dc.patch.PATCH_DB_IN_SYNC[/i18n]", syncFrom(repository, true));
        assertEquals("dc.common.SUCCESS", PatchUtil.getInstance().getPatchReportParameter("LAST_UPDATE_STATUS"));

        syncFrom(repository, false);
        assertEquals("dc.common.FAILURE", PatchUtil.getInstance().getPatchReportParameter("LAST_UPDATE_STATUS"));
    }
}
