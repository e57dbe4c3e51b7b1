/*
 * Fetches the feed file named by the download event into a temporary file, parses it as a JSON
 * array and upserts each element into SecurityFeed keyed by FEED_ID. It then saves the download's
 * Last-Modified time and triggers the email alert for the product code. Storing and alerting sit
 * in separate try blocks, so an alert failure is logged on its own and never undoes stored rows.
 */
package com.adventnet.sym.server.patch.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.crawler.DBCrawlerSyncUtil;
import com.adventnet.sym.server.patch.util.SecurityFeedsNotificationUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.me.devicemanagement.framework.server.dms.DMSDownloadEvent;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stores the security news of a downloaded security-feeds.json (a JSON array of SecurityFeed
 * rows, read again from the repository path of the download event), keeps the file's
 * Last-Modified time (feed_last_modified_time: the next conditional download, and the news time
 * the alert reads when it first loads), then mails and pushes the news newer than it and than
 * the newest news mailed before (sec_feed_last_updated_time).
 */
public class SecurityFeedDownloadTask implements SchedulerExecutionInterface {
    private static Logger logger = Logger.getLogger("PatchManagementLogger");
    /**
     * Names ending in _TIME and FEED_ID are stored as longs, and all others as strings.
     */
    private static final String[] COLUMNS = {"FEED_ID", "DESCRIPTION", "LINK", "SEVERITY", "PRODUCT", "PUBLISHED_TIME", "UPDATED_TIME"};

    @Override
    public void executeTask(Properties props) {
        try {
            DMSDownloadEvent downloadEvent = (DMSDownloadEvent) props.get("downloadEvent");
            // The file is deleted in the finally block, after parsing, so a failed download or bad
            // JSON still leaves no temporary file behind.
            File feedsFile = File.createTempFile("security-feeds", ".json");
            JSONArray feeds;
            try {
                DownloadManager.getInstance().downloadFile(downloadEvent.getCrsFilePath(), feedsFile.getAbsolutePath(), null);
                feeds = new JSONArray(new String(Files.readAllBytes(feedsFile.toPath()), StandardCharsets.UTF_8));
            } finally {
                feedsFile.delete();
            }
            for (int i = 0; i < feeds.length(); i++) {
                JSONObject feed = feeds.getJSONObject(i);
                // getLong throws if FEED_ID is missing or not numeric, which ends the loop through
                // the outer catch; rows already stored stay stored.
                DataObject feedDO = DataAccess.get("SecurityFeed", new Criteria(Column.getColumn("SecurityFeed", "FEED_ID"), feed.getLong("FEED_ID"), QueryConstants.EQUAL));
                // Reusing the existing row makes the loop an upsert, so processing the same file
                // twice updates rows instead of duplicating them.
                Row row = feedDO.isEmpty() ? new Row("SecurityFeed") : feedDO.getFirstRow("SecurityFeed");
                for (String column : COLUMNS) {
                    // optLong yields 0 for a missing time column, and optString yields null for a
                    // missing text column, so absent fields overwrite old values rather than being
                    // skipped.
                    row.set(column, column.endsWith("_TIME") || column.equals("FEED_ID") ? (Object) feed.optLong(column) : feed.optString(column, null));
                }
                DBUtil.addOrUpdateRow(feedDO, row);
            }
            logger.log(Level.INFO, "{0} security news feeds stored", feeds.length());
            // The time is saved only when both the status and its Last-Modified value exist; the
            // feeds are stored either way.
            if (downloadEvent.getDownloadStatus() != null && downloadEvent.getDownloadStatus().getLastModifiedTime() != null) {
                DBCrawlerSyncUtil.updateStaticCrawlerParam("feed_last_modified_time", downloadEvent.getDownloadStatus().getLastModifiedTime());
            }
            // This runs only after every feed is stored, so the alert sees the new rows.
            try {
                SecurityFeedsNotificationUtil.getInstance().sendSecurityFeedEmailAlert(ProductUrlLoader.getInstance().getValue("productcode"));
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Exception while sending the security news alerts", ex);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while storing the security news feeds", ex);
        }
    }
}
