/*
 * Sends security-feed alerts when a SecurityFeed email address is configured; otherwise it does
 * nothing. It loads the latest feed rows for a product and sends one email per feed ID. It then
 * pushes one mobile notification per feed row and records the newest UPDATED_TIME as a crawler
 * parameter. A failed push is only logged and does not stop that timestamp update. getInstance
 * returns a new instance on each call, and no state is kept between calls.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.alerts.DCPushNotificationUtil;
import com.adventnet.sym.server.crawler.DBCrawlerSyncUtil;
import com.adventnet.sym.server.patch.alerts.SecurityFeedEmailAlerts;
import com.adventnet.sym.server.patch.task.SecurityFeedDownloadTask;
import com.me.devicemanagement.framework.server.alerts.DCEMailAlertsHandler;
import com.me.devicemanagement.framework.server.mailmanager.EMailAddressHandler;
import com.me.devicemanagement.framework.server.pushnotification.PushNotificationUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class SecurityFeedsNotificationUtil {

    /**
     * The logger is named after SecurityFeedDownloadTask, so these messages appear in that task's
     * log.
     */
    private static Logger logger = Logger.getLogger(SecurityFeedDownloadTask.class.getName());

    public static SecurityFeedsNotificationUtil getInstance() {
        return new SecurityFeedsNotificationUtil();
    }

    public void sendSecurityFeedEmailAlert(String product) throws Exception {
        String email = null;
        try {
            // A failed lookup leaves email null, which skips the whole alert.
            email = EMailAddressHandler.getInstance().getEMailAddress("SecurityFeed");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        if (email != null && !email.isEmpty()) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Email", email);
            ArrayList feedIds = new ArrayList();
            SecurityFeedEmailAlerts sfea = new SecurityFeedEmailAlerts();
            DataObject emailNotificationDetails = sfea.getLatestDBData(jsonObject, product);
            Iterator feedIdIter = emailNotificationDetails.getRows("SecurityFeed");
            Row feedIdRow;
            // Starting at -1 means that with no rows the value stays non-positive and the
            // parameter is left unchanged. Example: rows updated at 1000 and 1500 store 1500.
            long newestTime = -1;
            while (feedIdIter.hasNext()) {
                feedIdRow = (Row)feedIdIter.next();
                feedIds.add(feedIdRow.get("FEED_ID"));
                newestTime = Math.max(newestTime, (Long)feedIdRow.get("UPDATED_TIME"));
            }
            for (int iter = 0; iter < feedIds.size(); ++iter) {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("FeedId", feedIds.get(iter));
                jsonObj.put("Email", email);
                // Each email alert carries a single feed ID together with the address.
                DCEMailAlertsHandler.getInstance().sendEMailAlerts("security-feed-alert", "SecurityFeed", jsonObj);
            }
            // Only the object holding the email goes to the push step; createEmailAlertDO builds
            // the feed rows again there.
            sendMobileNotification(jsonObject);
            // The newest news sent; the next alert sends only news updated after it.
            if (newestTime > 0) {
                DBCrawlerSyncUtil.updateStaticCrawlerParam("sec_feed_last_updated_time", String.valueOf(newestTime));
            }
        }
    }

    private void sendMobileNotification(JSONObject jsonObj) {
        JSONObject messageObject = new JSONObject();
        JSONObject customPayLoad = new JSONObject();
        try {
            logger.log(Level.INFO, "SecurityFeedDownloadTask - Started sendMobileNotification ");
            String userIds = DCPushNotificationUtil.getInstance().getPushNotifyUsersByModuleName("SecurityFeed");
            // The comma list is split, empty entries are dropped and the rest are parsed. Example:
            // "3,,7" gives [3, 7]. A non-numeric entry or a null list throws, is logged, and no
            // push is sent.
            List<Long> userIdList = Stream.of(userIds.split(",")).filter(StringUtils::isNotEmpty).map(Long::parseLong).collect(Collectors.toList());
            this.updateCustomPayLoadAndPushNotification(customPayLoad, jsonObj, messageObject, userIdList);
            logger.log(Level.INFO, "SecurityFeedDownloadTask - Completed sendMobileNotification ");
        }
        catch (Exception e) {
            logger.log(Level.WARNING, "SecurityFeedDownloadTask - Exception in sending mobile Notification ", e);
        }
    }

    /**
     * The same message and payload objects are reused, each row overwriting their keys before its
     * own push. An exception on any row stops the remaining rows and is only logged.
     */
    private void updateCustomPayLoadAndPushNotification(JSONObject customPayLoad, JSONObject jsonObj, JSONObject messageObject, List<Long> userIdList) throws DataAccessException {
        try {
            SecurityFeedEmailAlerts sfea = new SecurityFeedEmailAlerts();
            DataObject dataObject = null;
            dataObject = sfea.createEmailAlertDO(jsonObj, dataObject);
            Iterator iterator = dataObject.getRows("SecurityFeed");
            while (iterator.hasNext()) {
                Row row = (Row)iterator.next();
                String desc = row.get("DESCRIPTION").toString();
                String pubTime = row.get("PUBLISHED_TIME").toString();
                String link = row.get("LINK").toString();
                String severity = row.get("SEVERITY").toString();
                messageObject.put("title", "Security News ");
                // The push title is fixed, and the message body is the feed's published time.
                messageObject.put("message", pubTime);
                customPayLoad.put("n_type", "prod");
                customPayLoad.put("moduleId", 13);
                customPayLoad.put("Description", desc);
                customPayLoad.put("Link", link);
                customPayLoad.put("Severity", severity);
                PushNotificationUtil.getInstance().sendPushNotification(userIdList, messageObject, customPayLoad);
            }
        }
        catch (Exception e) {
            logger.log(Level.WARNING, "SecurityFeedDownloadTask - Exception in updateCustomPayLoadAndPushNotification " + e);
        }
    }
}
