/*
 * Maintains per package-and-customer feedback records: a settings row with the enabled flag, sync
 * status and remarks, and a summary row whose counts are recomputed from MdAppFeedback. Every
 * method selects its row with the same PACKAGE_ID and CUSTOMER_ID criteria, then fills either the
 * row it found or a new one. Saving settings logs and swallows errors, while the summary recount
 * and the status check throw to the caller.
 */
package com.me.mdm.server.apps.config.feedback;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DMDataSetWrapper;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.DBUtil;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Feedback that managed apps report from devices (MdAppFeedback), per package and customer its
 * settings (AppFeedbackSettings: enabled, SYNC_STATUS 0 none, 2 in progress, 3 done, 4 failed,
 * with the failure's remarks) and its summary (AppFeedbackSummary: feedback and device counts).
 */
public class AppFeedbackUtil {

    private static final Logger LOGGER = Logger.getLogger("MDMAppMgmtLogger");
    private static AppFeedbackUtil appFeedbackUtil = null;

    /**
     * Lazily creates the shared instance on the first call. The class has no instance fields, so
     * the instance carries no state.
     */
    public static AppFeedbackUtil getInstance() {
        if (appFeedbackUtil == null) {
            appFeedbackUtil = new AppFeedbackUtil();
        }
        return appFeedbackUtil;
    }

    /**
     * Builds PACKAGE_ID = packageId AND CUSTOMER_ID = customerId against the named table, because
     * all three tables are keyed this way.
     */
    private static Criteria packageCriteria(String table, Long packageId, Long customerId) {
        return new Criteria(Column.getColumn(table, "PACKAGE_ID"), packageId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn(table, "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
    }

    /** Adds or updates the package's feedback settings; a failure is logged. */
    public void addOrUpdateAppFeedbackSettingsInDO(Long packageId, Long customerId, Boolean isEnabled, int syncStatus, String remarks) {
        try {
            DataObject settings = DataAccess.get("AppFeedbackSettings", packageCriteria("AppFeedbackSettings", packageId, customerId));
            // Every column of an existing row is overwritten, so callers must pass all values;
            // null remarks set REMARKS to null.
            Row row = settings.isEmpty() ? new Row("AppFeedbackSettings") : settings.getFirstRow("AppFeedbackSettings");
            row.set("PACKAGE_ID", packageId);
            row.set("CUSTOMER_ID", customerId);
            row.set("IS_ENABLED", isEnabled);
            row.set("SYNC_STATUS", syncStatus);
            row.set("REMARKS", remarks);
            row.set("UPDATED_TIME", System.currentTimeMillis());
            DBUtil.addOrUpdateRow(settings, row);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while saving the feedback settings of package " + packageId, ex);
        }
    }

    /** Counts the package's feedback and the devices that sent it into its summary. */
    public void updateAppFeedbackSummaryCountForPackage(Long packageId, Long customerId) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("MdAppFeedback"));
        query.setCriteria(packageCriteria("MdAppFeedback", packageId, customerId));
        // Only RESOURCE_ID is selected: each returned row counts as one feedback, and its
        // RESOURCE_ID names the sending device.
        query.addSelectColumn(Column.getColumn("MdAppFeedback", "RESOURCE_ID"));
        int feedbackCount = 0;
        // The set removes repeated devices. For example, feedback from devices 10, 10 and 11 gives
        // FEEDBACK_COUNT 3 and DEVICE_COUNT 2.
        Set<Object> devices = new HashSet<>();
        DMDataSetWrapper dataSet = DMDataSetWrapper.executeQuery(query);
        while (dataSet.next()) {
            feedbackCount++;
            devices.add(dataSet.getValue("RESOURCE_ID"));
        }
        DataObject summary = DataAccess.get("AppFeedbackSummary", packageCriteria("AppFeedbackSummary", packageId, customerId));
        // Both counts are recomputed from scratch on each call, so repeating the call changes
        // nothing but UPDATED_TIME. With no feedback, both counts become 0 and the row is kept.
        Row row = summary.isEmpty() ? new Row("AppFeedbackSummary") : summary.getFirstRow("AppFeedbackSummary");
        row.set("PACKAGE_ID", packageId);
        row.set("CUSTOMER_ID", customerId);
        row.set("FEEDBACK_COUNT", feedbackCount);
        row.set("DEVICE_COUNT", devices.size());
        row.set("UPDATED_TIME", System.currentTimeMillis());
        DBUtil.addOrUpdateRow(summary, row);
    }

    /** Sets the sync status of the package's settings to the given one, unless the sync has failed (4) meanwhile. */
    public void checkAndUpdateSyncStatus(Long packageId, Long customerId, int syncStatus) throws Exception {
        DataObject settings = DataAccess.get("AppFeedbackSettings", packageCriteria("AppFeedbackSettings", packageId, customerId));
        // With no settings row there is nothing to change, and unlike
        // addOrUpdateAppFeedbackSettingsInDO, no row is created here.
        if (settings.isEmpty()) {
            return;
        }
        Row row = settings.getFirstRow("AppFeedbackSettings");
        // A stored status of 4 is kept, so a later status cannot overwrite a failure. REMARKS are
        // never touched by this method.
        if (!Integer.valueOf(4).equals(row.get("SYNC_STATUS"))) {
            row.set("SYNC_STATUS", syncStatus);
            row.set("UPDATED_TIME", System.currentTimeMillis());
            settings.updateRow(row);
            DataAccess.update(settings);
        }
    }
}
