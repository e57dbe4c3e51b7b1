/*
 * Gathers push notification usage figures as JSON. One method copies six delivery-outcome
 * counters, for Android and iOS, from FcmMETrackerUtil and keeps only those that hold data. The
 * other groups the PushNotificationDetails table by module and counts the notifications for each
 * module. Both methods build and return a fresh JSONObject on each call, and only the query method
 * writes to the shared static logger.
 */
package com.adventnet.sym.server.pushnotification;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DMDataSetWrapper;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.me.devicemanagement.onpremise.server.pushnotification.FcmMETrackerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class NotificationMETracking {
    /**
     * Set once in the static initializer at the end of the class, and used only by getModuleData.
     */
    private static final Logger logger;
    
    /**
     * Fetches all six categories first, then copies each non-empty one under its own key, so a
     * missing key means no data rather than zero. If every fetch is empty, the result is {}. For
     * example, when only Android success data exists, the result holds the single key
     * FCM_ANDROID_SUCCESS.
     */
    public static JSONObject getNotificationUserCount() {
        final JSONObject notificationUserData = new JSONObject();
        final JSONObject androidSuccessMeTrackingData = FcmMETrackerUtil.fetchMeTrackingData("FCM_ANDROID_SUCCESS");
        final JSONObject iosSuccessMeTrackingData = FcmMETrackerUtil.fetchMeTrackingData("FCM_IOS_SUCCESS");
        final JSONObject androidFailureMeTrackingData = FcmMETrackerUtil.fetchMeTrackingData("FCM_ANDROID_FAILURE");
        final JSONObject iosFailureMeTrackingData = FcmMETrackerUtil.fetchMeTrackingData("FCM_IOS_FAILURE");
        final JSONObject androidNotRegisteredMeTrackingData = FcmMETrackerUtil.fetchMeTrackingData("FCM_ANDROID_NOT_REGISTERED");
        final JSONObject iosNotRegisteredMeTrackingData = FcmMETrackerUtil.fetchMeTrackingData("FCM_IOS_NOT_REGISTERED");
        // length() counts keys, so a category that has any key is kept, even when its values are
        // zero.
        if (androidSuccessMeTrackingData.length() != 0) {
            notificationUserData.put("FCM_ANDROID_SUCCESS", androidSuccessMeTrackingData);
        }
        if (iosSuccessMeTrackingData.length() != 0) {
            notificationUserData.put("FCM_IOS_SUCCESS", iosSuccessMeTrackingData);
        }
        if (androidFailureMeTrackingData.length() != 0) {
            notificationUserData.put("FCM_ANDROID_FAILURE", androidFailureMeTrackingData);
        }
        if (iosFailureMeTrackingData.length() != 0) {
            notificationUserData.put("FCM_IOS_FAILURE", iosFailureMeTrackingData);
        }
        if (androidNotRegisteredMeTrackingData.length() != 0) {
            notificationUserData.put("FCM_ANDROID_NOT_REGISTERED", androidNotRegisteredMeTrackingData);
        }
        if (iosNotRegisteredMeTrackingData.length() != 0) {
            notificationUserData.put("FCM_IOS_NOT_REGISTERED", iosNotRegisteredMeTrackingData);
        }
        return notificationUserData;
    }
    
    /**
     * Runs the equivalent of SELECT MODULE_NAME, COUNT(PUSH_NOTIFICATION_ID) AS ActionCount GROUP
     * BY MODULE_NAME and maps each module name to its count. For example, three rows for module A
     * and one row for module B give {"A":3,"B":1}. Any Exception is logged, and whatever was added
     * before it is returned, so a caller may receive a partial or empty object instead of a thrown
     * Exception.
     */
    public static JSONObject getModuleData() {
        final JSONObject moduleData = new JSONObject();
        try {
            final SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PushNotificationDetails"));
            selectQuery.addSelectColumn(Column.getColumn("PushNotificationDetails", "MODULE_NAME"));
            Column userCount = new Column("PushNotificationDetails", "PUSH_NOTIFICATION_ID");
            userCount = userCount.count();
            // The loop below reads the count back through this alias, so renaming the alias means
            // changing the getValue key to match.
            userCount.setColumnAlias("ActionCount");
            selectQuery.addSelectColumn(userCount);
            final List list = new ArrayList<>();
            // Grouping by the selected column lists each module only once, so put never overwrites
            // a module added earlier.
            final Column groupByCol = new Column("PushNotificationDetails", "MODULE_NAME");
            list.add(groupByCol);
            final GroupByClause memberGroupBy = new GroupByClause(list);
            selectQuery.setGroupByClause(memberGroupBy);
            final DMDataSetWrapper ds = DMDataSetWrapper.executeQuery(selectQuery);
            // A null dataset is handled like a result with no rows and leaves the object empty.
            while (ds != null && ds.next()) {
                final String moduleName = (String)ds.getValue("MODULE_NAME");
                // The count is cast to Integer. A value of another numeric type would throw
                // ClassCastException, which the catch block below logs.
                final int moduleUserCount = (Integer)ds.getValue("ActionCount");
                moduleData.put(moduleName, moduleUserCount);
            }
        }
        catch (final Exception e) {
            NotificationMETracking.logger.log(Level.WARNING, "Exception thrown while updating the notification module specific ME Tracking data: ", e);
        }
        return moduleData;
    }
    
    static {
        // Runs once when the class loads, before either static method can run.
        logger = Logger.getLogger("PushNotificationLogger");
    }
}
