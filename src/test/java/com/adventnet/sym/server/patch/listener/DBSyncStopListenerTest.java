/*
 * Checks that downloading the dbsync-stop notice through PatchDBSyncApi ends with the notice's
 * status_update_time stored as the stop_sync_time force-sync parameter. A CrsStandIn server serves
 * the JSON from a temp server home, and crs.base.url is set only while the test runs.
 */
package com.adventnet.sym.server.patch.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.dc.server.factory.PatchDBSyncApi;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import standin.crs.CrsStandIn;

class DBSyncStopListenerTest {

    @Test
    void aDownloadedStopNoticeHaltsTheSyncThroughTheForceStopTask() throws Exception {
        Path dir = Files.createTempDirectory("server-home");
        System.setProperty("server.home", dir.toString());
        File repository = dir.resolve("repo").toFile();
        repository.mkdirs();
        Files.write(new File(repository, "dbsync-details.json").toPath(), ("{\"dbsyncstop\":{\"stop_sync_status\":\"true\",\"status_update_time\":\"1700000000000\","
                + "\"message\":\"Sync halted\",\"kb_url\":\"kb\"}}").getBytes(StandardCharsets.UTF_8));
        CrsStandIn crs = new CrsStandIn(repository, "/crs-standin");
        crs.publish("dbsync-stop", "dbsync-details.json");
        System.setProperty("crs.base.url", "http://localhost:" + crs.start(0) + "/crs-standin");
        try {
            PatchDBSyncApi api = DCApiFactoryProvider.getPatchDBSyncApi();
            assertEquals(0, api.downloadSyncStopFile(true));
            // The stop time appears some time after downloadSyncStopFile returns. The loop
            // therefore polls every 100 ms, up to 100 times or about 10 seconds, before the final
            // assertion.
            for (int i = 0; i < 100 && !"1700000000000".equals(api.getForceSyncParams("stop_sync_time", "0")); i++) {
                Thread.sleep(100);
            }
            assertEquals("1700000000000", api.getForceSyncParams("stop_sync_time", "0"));
        } finally {
            System.clearProperty("crs.base.url");
            crs.stop();
        }
    }
}
