/*
 * Keeps one StatusNotificationInfo row per collection with its latest status, and starts a daemon
 * thread that runs NotificationTaskUtil.updateStatus. The URL and connection methods hold no state
 * of their own and forward to the singleton of the same-named class in the com.adventnet.sym
 * package.
 */
package com.me.dconpremise.server.mesolutions.notification;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mesolutions.notification.NotificationTaskUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The help desk's notifications of the on-premise server: the status of each configuration
 * (collection) that a help-desk request deployed waits in StatusNotificationInfo until the
 * notification task (NotificationTaskUtil) sends it; the help desk is reached as the server's
 * help-desk settings say.
 */
public class SDPNotificationUtil {
    private static Logger logger = Logger.getLogger("SDPIntegrationLog");
    /**
     * Lazily created shared instance, handed out by getInstance.
     */
    private static SDPNotificationUtil sdpNotificationUtil = null;

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized SDPNotificationUtil getInstance() {
        if (sdpNotificationUtil == null) {
            sdpNotificationUtil = new SDPNotificationUtil();
        }
        return sdpNotificationUtil;
    }

    /** Queues the configuration's new status for the help desk. */
    public static void updateNotificationStatusInDB(Long collectionID, int collectionStatus) throws SyMException {
        try {
            DataObject notificationDO = SyMUtil.getPersistence().get("StatusNotificationInfo", new Criteria(Column.getColumn("StatusNotificationInfo", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL));
            // Reusing the existing row keeps one row per collection: a second call for the same
            // collection overwrites STATUS instead of adding a duplicate.
            Row row = notificationDO.isEmpty() ? new Row("StatusNotificationInfo") : notificationDO.getFirstRow("StatusNotificationInfo");
            row.set("COLLECTION_ID", collectionID);
            row.set("STATUS", collectionStatus);
            // A new Row must be added to the data object and an existing one marked updated, so
            // that the single persistence update writes either case.
            if (notificationDO.isEmpty()) {
                notificationDO.addRow(row);
            } else {
                notificationDO.updateRow(row);
            }
            SyMUtil.getPersistence().update(notificationDO);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while queueing the status of collection " + collectionID, ex);
            // Every failure is logged and rethrown as SyMException code 1002, so callers see one
            // exception type.
            throw new SyMException(1002, ex);
        }
    }

    /** Sends the queued statuses to the help desk in the background. */
    public void createNotificationTask() {
        // Each call starts a new thread, so two calls run two updateStatus passes at the same
        // time.
        Thread notificationTask = new Thread(NotificationTaskUtil::updateStatus, "SDPNotificationTask");
        // As a daemon thread it does not keep the JVM running at shutdown.
        notificationTask.setDaemon(true);
        notificationTask.start();
    }

    public String getServiceDeskBaseURL() {
        // Fully qualified because that class has the same simple name as this one.
        return com.adventnet.sym.server.mesolutions.notification.SDPNotificationUtil.getInstance().getServiceDeskBaseURL();
    }

    public static String getAssetExplorerBaseURL() {
        return com.adventnet.sym.server.mesolutions.notification.SDPNotificationUtil.getInstance().getAssetExplorerBaseURL();
    }

    public URLConnection createSDPURLConnection(URL url, String contentType, boolean doInput, boolean doOutput, boolean isItForDataPost) throws IOException {
        return com.adventnet.sym.server.mesolutions.notification.SDPNotificationUtil.getInstance().createSDPURLConnection(url, contentType, doInput, doOutput, isItForDataPost);
    }
}
