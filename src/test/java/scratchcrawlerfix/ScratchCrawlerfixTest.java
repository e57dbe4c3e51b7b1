package scratchcrawlerfix;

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
import java.util.logging.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.crs.CrsStandIn;

class ScratchCrawlerfixTest {
    @Test
    void changed(@TempDir Path dir) throws Exception {
        Handler h = new Handler() {
            public void publish(LogRecord r) { System.out.println("SCRATCH " + r.getLoggerName() + " " + r.getMessage() + " " + java.util.Arrays.toString(r.getParameters())); if (r.getThrown() != null) r.getThrown().printStackTrace(System.out); }
            public void flush() {}
            public void close() {}
        };
        Logger.getLogger("CRSLogger").addHandler(h);
        Logger.getLogger("PatchManagementLogger").addHandler(h);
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
        new File(repository, "windows").mkdirs();
        Files.write(new File(repository, "crs-meta-data.xml").toPath(), ("<crs-meta-data><CRSMetaData CRS_META_DATA_KEY=\"windows-details\" SCHEMA_VERSION=\"1\""
                + " CRS_META_DATA_VERSION=\"8\" CRS_META_DATA_FILE_NAME=\"windows.xml\" CRS_META_DATA_FILE_PATH=\"windows\"/></crs-meta-data>").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(repository, "windows/windows.xml").toPath(), ("<defs><DefinitionMetaData DEFINITION_NAME=\"windows-details\" DEFINITION_VERSION=\"8\" IS_DIFF_SQL=\"false\" DEFINITION_FILE_NAME=\"full.sql\" DEFINITION_FILE_PATH=\"windows-details\"/></defs>").getBytes(StandardCharsets.UTF_8));
        new File(repository, "windows-details").mkdirs();
        Files.write(new File(repository, "windows-details/full.sql").toPath(), "CREATE TABLE IF NOT EXISTS ScratchCrawlerfix (ID BIGINT);\n".getBytes(StandardCharsets.UTF_8));
        CrsStandIn crs = new CrsStandIn(repository, "/crs-standin");
        crs.publish("crs-meta-data", "crs-meta-data.xml");
        System.setProperty("crs.base.url", "http://localhost:" + crs.start(0) + "/crs-standin");
        try {
            Properties props = new Properties();
            props.put("userName", "admin");
            props.put("taskId", 1L);
            com.adventnet.sym.server.crawler.util.SyncModule.setDownloadsFolder("PatchDBUpdate");
            Object v = com.adventnet.sym.server.util.SyMUtil.convertXMLToDO(new File(repository, "crs-meta-data.xml").getPath()).getFirstRow("CRSMetaData").get("CRS_META_DATA_VERSION");
            System.out.println("SCRATCH XMLTYPE " + v.getClass());
            com.adventnet.sym.server.patch.task.PatchDBSyncBean bean = new com.adventnet.sym.server.patch.task.PatchDBSyncBean();
            bean.setTaskID(1L); bean.setUserName("admin");
            int st = new com.adventnet.sym.server.crawler.DBSyncDownloadUtil().downloadAllRequiredFiles("PatchDBUpdate", 0, bean);
            System.out.println("SCRATCH STATUS " + st + " " + PatchUtil.getInstance().getPatchReportParameter("LAST_UPDATE_REPORT"));
            new UpdateDBTask().executeTask(props);
            System.out.println("SCRATCH REPORT " + PatchUtil.getInstance().getPatchReportParameter("LAST_UPDATE_REPORT") + " " + PatchUtil.getInstance().getPatchReportParameter("LAST_UPDATE_STATUS"));
        } finally {
            System.clearProperty("crs.base.url");
            crs.stop();
        }
    }
}
