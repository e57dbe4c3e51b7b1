package com.adventnet.sym.server.patch.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.persistence.DataAccess;
import com.adventnet.ds.query.Criteria;
import com.adventnet.sym.server.crawler.DBCrawlerSyncUtil;
import com.adventnet.sym.server.crawler.util.DBSyncDMSDownloadUtil;
import com.adventnet.sym.server.util.SyMUtil;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.crs.CrsStandIn;
import standin.mail.SmtpStandIn;

class SecurityFeedDownloadTaskTest {

    @Test
    void downloadedFeedsAreStoredAndOnlyNewsSinceTheLastDownloadIsMailed(@TempDir Path dir) throws Exception {
        System.setProperty("server.home", dir.toString());
        DBCrawlerSyncUtil.updateStaticCrawlerParam("feed_last_modified_time", "Mon, 01 Jan 2024 10:00:00 GMT");
        SyMUtil.addOrUpdateEmailAddr("SecurityFeed", true, "security@example.com");
        long lastDownload = 1704103200000L;
        File repository = dir.resolve("repo").toFile();
        repository.mkdirs();
        Files.write(new File(repository, "security-feeds.json").toPath(), ("[{\"FEED_ID\":1,\"DESCRIPTION\":\"Old advisory\",\"PRODUCT\":\"EMS\",\"UPDATED_TIME\":" + (lastDownload - 1000)
                + ",\"PUBLISHED_TIME\":" + (lastDownload - 1000) + "},{\"FEED_ID\":2,\"DESCRIPTION\":\"Browser zero-day\",\"PRODUCT\":\"EMS\",\"UPDATED_TIME\":" + (lastDownload + 1000)
                + ",\"PUBLISHED_TIME\":" + (lastDownload + 1000) + "}]").getBytes(StandardCharsets.UTF_8));
        CrsStandIn crs = new CrsStandIn(repository, "/crs-standin");
        crs.publish("security-feeds", "security-feeds.json");
        SmtpStandIn smtp = new SmtpStandIn();
        System.setProperty("mail.host", "127.0.0.1");
        System.setProperty("mail.port", String.valueOf(smtp.start(0)));
        System.setProperty("crs.base.url", "http://localhost:" + crs.start(0) + "/crs-standin");
        try {
            assertEquals(0, DBSyncDMSDownloadUtil.getInstance().downloadFile("security-feeds", dir.resolve("security-feeds.json").toString(), true, null, null).getStatusCode());
            for (int i = 0; i < 100 && smtp.getMails().isEmpty(); i++) {
                Thread.sleep(100);
            }
            Thread.sleep(300);
            assertEquals(2, DataAccess.get("SecurityFeed", (Criteria) null).size("SecurityFeed"));
            assertEquals(1, smtp.getMails().size());
            assertTrue(smtp.getMails().get(0).contains("Subject: Security News: Browser zero-day"), smtp.getMails().get(0));
        } finally {
            System.clearProperty("crs.base.url");
            System.clearProperty("mail.host");
            System.clearProperty("mail.port");
            crs.stop();
            smtp.stop();
        }
    }
}
