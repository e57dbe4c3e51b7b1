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

    @Test
    void upToDateRepositoryEndsTheSyncAsInSync(@TempDir Path dir) throws Exception {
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
        Files.write(new File(repository, "crs-meta-data.xml").toPath(), ("<crs-meta-data><CRSMetaData CRS_META_DATA_KEY=\"windows-details\" SCHEMA_VERSION=\"1\" CRS_META_DATA_VERSION=\"7\""
                + " CRS_META_DATA_FILE_NAME=\"windows.zip\" CRS_META_DATA_FILE_PATH=\"windows\"/></crs-meta-data>").getBytes(StandardCharsets.UTF_8));
        CrsStandIn crs = new CrsStandIn(repository, "/crs-standin");
        crs.publish("crs-meta-data", "crs-meta-data.xml");
        System.setProperty("crs.base.url", "http://localhost:" + crs.start(0) + "/crs-standin");
        try {
            Properties props = new Properties();
            props.put("userName", "admin");
            new UpdateDBTask().executeTask(props);
            for (String p : new String[]{"LAST_UPDATE_STATUS", "LAST_UPDATE_REPORT", "LAST_UPDATE_ERROR_CODE", "LAST_DB_UPDATE_ERROR_MSG_KEY", "LATEST_DB_UPDATED_TIME"}) System.out.println("XX " + p + "=" + PatchUtil.getInstance().getPatchReportParameter(p));
        } finally {
            System.clearProperty("crs.base.url");
            crs.stop();
        }
    }
}
