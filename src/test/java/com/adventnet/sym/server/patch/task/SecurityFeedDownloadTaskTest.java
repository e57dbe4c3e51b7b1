/*
 * Checks that downloading the security-feeds file stores every feed and mails only items newer
 * than the file's previous time. A JSON array of three feeds is written: one item falls before the
 * file's modification time and two fall after. CrsStandIn publishes it as security-feeds, and
 * SmtpStandIn captures mail; both are reached through system properties. The first downloadFile
 * call must return 0, store three SecurityFeed rows and send two mails. A second file with a
 * fourth item dated 60000 ms later must add exactly one mail. The finally block clears the
 * properties and stops both servers.
 */
package com.adventnet.sym.server.patch.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.persistence.DataAccess;
import com.adventnet.ds.query.Criteria;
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
    void downloadedFeedsAreStoredAndTheNewsSinceTheFileTimeIsMailed(@TempDir Path dir) throws Exception {
        System.setProperty("server.home", dir.toString());
        // The SecurityFeed recipient is registered and enabled before any download, so alerts have
        // an address to go to.
        SyMUtil.addOrUpdateEmailAddr("SecurityFeed", true, "security@example.com");
        // A fresh server: no feed time kept yet. The file is dated Mon, 01 Jan 2024 10:00:00 GMT; two news items are newer.
        long fileTime = 1704103200000L;
        File repository = dir.resolve("repo").toFile();
        repository.mkdirs();
        File feedsFile = new File(repository, "security-feeds.json");
        // Feed 1 is 1000 ms older than fileTime, and feeds 2 and 3 are 1000 and 2000 ms newer, so
        // with fileTime as the cut-off exactly two items qualify.
        Files.write(feedsFile.toPath(), ("[{\"FEED_ID\":1,\"DESCRIPTION\":\"Old advisory\",\"PRODUCT\":\"EMS\",\"UPDATED_TIME\":" + (fileTime - 1000)
                + ",\"PUBLISHED_TIME\":" + (fileTime - 1000) + "},{\"FEED_ID\":2,\"DESCRIPTION\":\"Browser zero-day\",\"PRODUCT\":\"EMS\",\"UPDATED_TIME\":" + (fileTime + 1000)
                + ",\"PUBLISHED_TIME\":" + (fileTime + 1000) + "},{\"FEED_ID\":3,\"DESCRIPTION\":\"Mail server flaw\",\"PRODUCT\":\"EMS\",\"UPDATED_TIME\":" + (fileTime + 2000)
                + ",\"PUBLISHED_TIME\":" + (fileTime + 2000) + "}]").getBytes(StandardCharsets.UTF_8));
        // The modification time is set after the write, because writing the file would overwrite
        // it.
        feedsFile.setLastModified(fileTime);
        CrsStandIn crs = new CrsStandIn(repository, "/crs-standin");
        // publish maps the name security-feeds, which downloadFile asks for below, to the JSON
        // file in the repository folder.
        crs.publish("security-feeds", "security-feeds.json");
        SmtpStandIn smtp = new SmtpStandIn();
        System.setProperty("mail.host", "127.0.0.1");
        System.setProperty("mail.port", String.valueOf(smtp.start(0)));
        // crs.base.url joins the port that start returned with the same /crs-standin path given to
        // the constructor.
        System.setProperty("crs.base.url", "http://localhost:" + crs.start(0) + "/crs-standin");
        try {
            assertEquals(0, DBSyncDMSDownloadUtil.getInstance().downloadFile("security-feeds", dir.resolve("security-feeds.json").toString(), true, null, null).getStatusCode());
            // Waits until two mails arrive, at most about ten seconds.
            for (int i = 0; i < 100 && smtp.getMails().size() < 2; i++) {
                Thread.sleep(100);
            }
            // The extra 300 ms gives a wrongly mailed third item time to arrive, so the size check
            // below would catch it.
            Thread.sleep(300);
            // All three feeds are stored, including the old one; the (Criteria) cast picks the
            // DataAccess.get overload for a null criteria.
            assertEquals(3, DataAccess.get("SecurityFeed", (Criteria) null).size("SecurityFeed"));
            assertEquals(2, smtp.getMails().size());
            String mails = String.join("\n", smtp.getMails());
            assertTrue(mails.contains("Subject: Security News: Browser zero-day") && mails.contains("Subject: Security News: Mail server flaw"), mails);

            // a later file with one new item: only that item is mailed
            String feeds = new String(Files.readAllBytes(feedsFile.toPath()), StandardCharsets.UTF_8);
            // "}]" occurs only at the end of the array, because items are joined by "},{", so this
            // replace appends feed 4 as the last element.
            Files.write(feedsFile.toPath(), feeds.replace("}]", "},{\"FEED_ID\":4,\"DESCRIPTION\":\"VPN flaw\",\"PRODUCT\":\"EMS\",\"UPDATED_TIME\":" + (fileTime + 60000)
                    + ",\"PUBLISHED_TIME\":" + (fileTime + 60000) + "}]").getBytes(StandardCharsets.UTF_8));
            // The new modification time equals feed 4's time, fileTime + 60000.
            feedsFile.setLastModified(fileTime + 60000);
            assertEquals(0, DBSyncDMSDownloadUtil.getInstance().downloadFile("security-feeds", dir.resolve("security-feeds.json").toString(), true, null, null).getStatusCode());
            for (int i = 0; i < 100 && smtp.getMails().size() < 3; i++) {
                Thread.sleep(100);
            }
            // The longer pause lets any repeated mail for feeds 2 or 3 arrive before the count is
            // checked.
            Thread.sleep(500);
            assertEquals(3, smtp.getMails().size(), String.join("\n", smtp.getMails()));
            // Index 2 is the third mail, which must be the one for the new VPN item.
            assertTrue(smtp.getMails().get(2).contains("Subject: Security News: VPN flaw"));
        } finally {
            System.clearProperty("crs.base.url");
            System.clearProperty("mail.host");
            System.clearProperty("mail.port");
            crs.stop();
            smtp.stop();
        }
    }
}
