package com.me.dc.patch.api.v1.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.sym.server.crawler.DBCrawlerSyncUtil;
import com.adventnet.sym.server.crawler.DBSyncDownloadUtil;
import com.adventnet.sym.server.crawler.util.SyncModule;
import com.adventnet.sym.server.patch.task.StaticDBSyncTask;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.me.dconpremise.start.DCStarter;
import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.crs.CrsStandIn;

/** The on-demand patch database update over HTTP, from a fresh start, against the repository stand-in. */
class PatchSyncControllerTest {

    private static int port;
    private static CrsStandIn crs;
    private static final List<Throwable> logged = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        // The repository: every patch module at version 0 but windows-details at 1 (a full SQL), and a schema diff for it.
        File repository = Files.createTempDirectory("crs").toFile();
        StringBuilder metaData = new StringBuilder("<crs-meta-data>");
        for (SyncModule module : DBSyncDownloadUtil.syncModulesSupplier.get()) {
            String name = module.getModuleName();
            if (module.getUpdateType().equals(DBSyncDownloadUtil.PatchDBUpdate) && !module.isProductionModule()) {
                metaData.append("<CRSMetaData CRS_META_DATA_KEY=\"" + name + "\" SCHEMA_VERSION=\"1\" CRS_META_DATA_VERSION=\"" + (name.equals("windows-details") ? 1 : 0)
                        + "\" CRS_META_DATA_FILE_NAME=\"" + name + ".xml\" CRS_META_DATA_FILE_PATH=\"" + name + "\"/>");
                boolean sqlModule = List.of("windows-details", "mac-details", "linux-details", "softwaremgmt-details", "ncm-details").contains(name);
                write(repository, name + "/" + name + ".xml", "<definitions>" + (sqlModule ? "<DefinitionMetaData DEFINITION_NAME=\"" + name
                        + "\" DEFINITION_VERSION=\"1\" IS_DIFF_SQL=\"false\" DEFINITION_FILE_NAME=\"" + name + ".sql\" DEFINITION_FILE_PATH=\"" + name + "\"/>" : "") + "</definitions>");
                write(repository, name + "/" + name + ".sql", name.equals("windows-details") ? "MERGE INTO StaticCrawlerParams (PARAM_NAME, PARAM_VALUE) KEY (PARAM_NAME) VALUES ('WINDOWS_LAST_RELEASE_TIME', '2000');\n"
                        + "INSERT INTO DefinitionMetaData (DEFINITION_NAME, DEFINITION_VERSION, IS_DIFF_SQL) VALUES ('windows-details', 1, FALSE);\n" : "");
            }
        }
        metaData.append("<CRSMetaData CRS_META_DATA_KEY=\"windows-details-schema-diff\" SCHEMA_VERSION=\"1\" CRS_META_DATA_VERSION=\"1\" CRS_META_DATA_FILE_NAME=\"diff.xml\" CRS_META_DATA_FILE_PATH=\"schema\"/>");
        write(repository, "crs-meta-data.xml", metaData + "</crs-meta-data>");
        write(repository, "schema/diff.xml", "<definitions><DefinitionMetaData DEFINITION_NAME=\"windows-details\" DEFINITION_VERSION=\"1\" IS_DIFF_SQL=\"true\""
                + " DEFINITION_FILE_NAME=\"1.sql.enc\" DEFINITION_FILE_PATH=\"schema\"/></definitions>");
        write(repository, "schema/1.sql.enc", "\u0001\u0002");
        crs = new CrsStandIn(repository, "/crs-standin");
        crs.publish("crs-meta-data", "crs-meta-data.xml");
        System.setProperty("crs.base.url", "http://localhost:" + crs.start(0) + "/crs-standin");
        Logger.getLogger("CRSLogger").addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (record.getThrown() != null) {
                    logged.add(record.getThrown());
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        System.setProperty("http.port", "0");
        System.setProperty("admin.password", "Admin#test1");
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        port = DCStarter.startServer();
    }

    private static void write(File folder, String path, String text) throws Exception {
        File file = new File(folder, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @AfterAll
    static void stop() {
        DCStarter.stopServer();
        crs.stop();
        System.clearProperty("crs.base.url");
        new File("1.sql.enc_decrypted").delete();
    }

    private static JSONObject updateDB() throws Exception {
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/dcapi/patch/sync/updateDB"))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:Admin#test1".getBytes(StandardCharsets.UTF_8)))
                .POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, response.statusCode(), response.body());
        return new JSONObject(response.body());
    }

    @Test
    void updateSyncsTheModulesFromAFreshStartAndAgainUnlessASyncIsRunning() throws Exception {
        StaticDBSyncTask.isSyncRunning = true;
        assertEquals("inProgress", updateDB().getString("status"));
        StaticDBSyncTask.isSyncRunning = false;
        // The first sync from the start and the next one (the repository's files unchanged) both succeed.
        for (int run = 1; run <= 2; run++) {
            PatchUtil.getInstance().deletePatchReportParam("LAST_UPDATE_STATUS");
            assertEquals("initiated", updateDB().getString("status"));
            for (int i = 0; i < 300 && PatchUtil.getInstance().getPatchReportParameter("LAST_UPDATE_STATUS") == null; i++) {
                Thread.sleep(100);
            }
            assertEquals("dc.common.SUCCESS", PatchUtil.getInstance().getPatchReportParameter("LAST_UPDATE_STATUS"), "run " + run);
            for (int i = 0; i < 300 && StaticDBSyncTask.isSyncRunning; i++) {
                Thread.sleep(100);
            }
        }
        assertEquals("2000", DBCrawlerSyncUtil.getStaticCrawlerParam("WINDOWS_LAST_RELEASE_TIME"));
        // Each sync reports to a task of its own (operation 5).
        assertEquals(2, DataAccess.get("TaskDetails", new Criteria(Column.getColumn("TaskDetails", "TYPE"), "5", QueryConstants.EQUAL)).size("TaskDetails"));
        // The schema diff is downloaded and stops at the refused cipher; the sync goes on.
        assertTrue(logged.stream().anyMatch(e -> {
            while (e.getCause() != null) {
                e = e.getCause();
            }
            return String.valueOf(e.getMessage()).contains("nothing is decoded");
        }), String.valueOf(logged));
    }
}
