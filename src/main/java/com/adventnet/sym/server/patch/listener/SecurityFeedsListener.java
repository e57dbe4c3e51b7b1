/*
 * Handles the security-feeds.json download. preFileDownload adds tracking form data and, when the
 * crawler parameter feed_last_modified_time is set, an If-Modified-Since header. When the status
 * is 0, postDownloadEvent hands the event to SecurityFeedDownloadTask on the patch pool.
 */
package com.adventnet.sym.server.patch.listener;

import com.adventnet.sym.server.crawler.DBCrawlerSyncUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.dms.DMSDownloadEvent;
import com.me.devicemanagement.framework.server.dms.DefaultDMSDownloadListener;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SecurityFeedsListener extends DefaultDMSDownloadListener {

    static Logger logger = Logger.getLogger("PatchManagementLogger");

    @Override
    public DMSDownloadEvent preFileDownload(DMSDownloadEvent event) {
        Properties formData = (DCApiFactoryProvider.getDCUtilAccessAPI()).getTrackingProps();
        // Null headers mean an unconditional request when no time has been stored.
        Properties headers = null;
        String lastModifiedTime = DBCrawlerSyncUtil.getStaticCrawlerParam("feed_last_modified_time");
        if (lastModifiedTime != null) {
            headers = new Properties();
            headers.setProperty("If-Modified-Since", lastModifiedTime);
        }
        event.setFormData(formData);
        event.setHeaders(headers);
        return event;
    }

    @Override
    public DMSDownloadEvent postDownloadEvent(DMSDownloadEvent dmsDownloadEvent) {
        int eventCode = dmsDownloadEvent.getStatusCode();
        // Only status 0 schedules work. Every other code, including 10110, which the other
        // listeners log separately, goes to the warning branch.
        if (0 == eventCode) {
            logger.log(Level.INFO, "File security-feeds.json downloaded successfully");
            HashMap taskMapInfo = new HashMap();
            taskMapInfo.put("taskName", "SecurityFeedDownloadTask");
            taskMapInfo.put("poolName", "patchPool");
            taskMapInfo.put("schedulerTime", System.currentTimeMillis());
            Properties taskProperties = new Properties();
            // The task gets the full event through this property; this class does not itself
            // update feed_last_modified_time.
            taskProperties.put("downloadEvent", dmsDownloadEvent);
            logger.log(Level.INFO, "Initiated SecurityFeedDownloadTask on successful download of Security Feeds file.");
            ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.patch.task.SecurityFeedDownloadTask", taskMapInfo, taskProperties, "patchPool");
        }
        else {
            logger.log(Level.WARNING, "Downloading security feeds JSON file failed with status:{0} ", eventCode);
        }
        return dmsDownloadEvent;
    }
}
