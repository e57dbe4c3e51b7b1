/*
 * Checks that downloading the crs-meta-data file stores a time under the LAST_CRS_DOWNLOAD_TIME
 * crawler parameter and sends it back as If-Modified-Since on the next download. A CrsStandIn
 * server serves the file from a temp repository on a free port. The crs.base.url system property
 * points the downloader at it until the finally block clears the property and stops the server.
 */
package com.adventnet.sym.server.patch.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.adventnet.sym.server.crawler.DBCrawlerSyncUtil;
import com.adventnet.sym.server.crawler.util.DBSyncDMSDownloadUtil;
import com.me.devicemanagement.framework.server.dms.DMSDownloadEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.crs.CrsStandIn;

class CRSMetaDataListenerTest {

    @Test
    void keepsTheRepositoryTimeAndAsksOnlyForNewerCopies(@TempDir Path dir) throws Exception {
        File repository = dir.resolve("repo").toFile();
        repository.mkdirs();
        Files.write(new File(repository, "crs-meta-data.xml").toPath(), "<crs-meta-data/>".getBytes(StandardCharsets.UTF_8));
        CrsStandIn crs = new CrsStandIn(repository, "/crs-standin");
        crs.publish("crs-meta-data", "crs-meta-data.xml");
        int port = crs.start(0);
        System.setProperty("crs.base.url", "http://localhost:" + port + "/crs-standin");
        try {
            // Removing the stored time first means the first download runs without one, so the
            // result does not depend on what an earlier run left behind.
            DBCrawlerSyncUtil.deleteStaticCrawlerParam("LAST_CRS_DOWNLOAD_TIME");
            String dest = dir.resolve("crs-meta-data.xml").toString();
            DMSDownloadEvent first = DBSyncDMSDownloadUtil.getInstance().downloadFile("crs-meta-data", dest, true, null, null);
            assertEquals(0, first.getStatusCode());
            String lastDownloadTime = DBCrawlerSyncUtil.getStaticCrawlerParam("LAST_CRS_DOWNLOAD_TIME");
            assertNotNull(lastDownloadTime);

            DMSDownloadEvent second = DBSyncDMSDownloadUtil.getInstance().downloadFile("crs-meta-data", dest, true, null, null);
            // The second call must carry exactly the time the first call stored, and the test
            // expects status code 10010 rather than the 0 of the first call.
            assertEquals(lastDownloadTime, second.getHeaders().getProperty("If-Modified-Since"));
            assertEquals(10010, second.getStatusCode());
        } finally {
            System.clearProperty("crs.base.url");
            crs.stop();
        }
    }
}
