/*
 * Keeps PushNotificationDetails rows that hold which user ids get push notifications, found either
 * by module name or by notification id, and points AlertSettings rows to a notification id. Reads
 * go through getUsers, which returns the USER_IDS text only for an enabled first match and ""
 * otherwise. Writes go through save, which adds the row when the lookup found nothing and updates
 * the fetched row otherwise. Every public method catches and logs its exceptions, so callers get
 * "", null or no change instead of an error.
 */
package com.adventnet.sym.server.alerts;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The users (comma-separated user ids) that get mobile push notifications, per module (SIEM,
 * SecurityFeed ...) or per notification id that an alert setting points to.
 */
public class DCPushNotificationUtil {
    private static Logger logger = Logger.getLogger(DCPushNotificationUtil.class.getName());
    private static DCPushNotificationUtil pushNotificationUtil = null;

    /**
     * Creates the shared instance on first use; synchronized so that two first callers can't each
     * build one.
     */
    public static synchronized DCPushNotificationUtil getInstance() {
        if (pushNotificationUtil == null) {
            pushNotificationUtil = new DCPushNotificationUtil();
        }
        return pushNotificationUtil;
    }

    private Criteria moduleCriteria(String moduleName) {
        // The trailing false makes the match case-insensitive, so "siem" and "SIEM" find the same
        // row.
        return new Criteria(Column.getColumn("PushNotificationDetails", "MODULE_NAME"), moduleName, QueryConstants.EQUAL, false);
    }

    private Criteria idCriteria(Long notificationId) {
        return new Criteria(Column.getColumn("PushNotificationDetails", "PUSH_NOTIFICATION_ID"), notificationId, QueryConstants.EQUAL);
    }

    private String getUsers(Criteria criteria) {
        try {
            DataObject dataObject = DataAccess.get("PushNotificationDetails", criteria);
            // A row whose IS_ENABLED is false or null gives "", the same as no row;
            // Boolean.TRUE.equals also avoids unboxing a null.
            if (!dataObject.isEmpty() && Boolean.TRUE.equals(dataObject.getFirstValue("PushNotificationDetails", "IS_ENABLED"))) {
                Object users = dataObject.getFirstValue("PushNotificationDetails", "USER_IDS");
                // A null user list is reported as empty text.
                return users == null ? "" : (String) users;
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while getting push notification users", ex);
        }
        return "";
    }

    /** The user ids of the module, "" when none. */
    public String getPushNotifyUsersByModuleName(String moduleName) {
        return getUsers(moduleCriteria(moduleName));
    }

    public String getPushNotifyUsersByNotificationId(Long notificationId) {
        return getUsers(idCriteria(notificationId));
    }

    public void updatePushNotifyUsersByModuleName(String userIds, String moduleName) {
        try {
            DataObject dataObject = DataAccess.get("PushNotificationDetails", moduleCriteria(moduleName));
            // Only the module's first row is edited; a new row is built when there is none.
            Row row = dataObject.isEmpty() ? new Row("PushNotificationDetails") : dataObject.getFirstRow("PushNotificationDetails");
            row.set("MODULE_NAME", moduleName);
            row.set("USER_IDS", userIds);
            // Saving always turns the module's notification on, whatever IS_ENABLED held before.
            row.set("IS_ENABLED", Boolean.TRUE);
            save(dataObject, row);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while updating push notification users of " + moduleName, ex);
        }
    }

    public void deletePushNotifyUsersByModuleName(String moduleName) {
        try {
            // Removes every row of that module name, whatever its case.
            DataAccess.delete(moduleCriteria(moduleName));
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while deleting push notification users of " + moduleName, ex);
        }
    }

    public void deletePushNotifyUsersByNotificationId(Long notificationId) {
        try {
            DataAccess.delete(idCriteria(notificationId));
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while deleting push notification " + notificationId, ex);
        }
    }

    /**
     * Adds the notification (or updates the one of notificationId) for the module and returns its
     * id; the users are those chosen when the creator is an administrator, else the creator.
     */
    public Long addOrUpdatePushNotifyUsers(Object notificationId, String userIds, String isEnabled, String createdBy, boolean isAdmin, String moduleName) {
        try {
            // With no id the lookup asks for id -1, so unless a row has that id the result is
            // empty and a new row is added; otherwise the row of the given id is edited, and an id
            // that is not a Long fails the cast and is logged.
            DataObject dataObject = notificationId == null ? DataAccess.get("PushNotificationDetails", idCriteria(-1L)) : DataAccess.get("PushNotificationDetails", idCriteria((Long) notificationId));
            Row row = dataObject.isEmpty() ? new Row("PushNotificationDetails") : dataObject.getFirstRow("PushNotificationDetails");
            row.set("MODULE_NAME", moduleName);
            // A notification made by a non-administrator goes only to its creator: createdBy "5"
            // with userIds "5,7" stores "5" unless isAdmin is true.
            row.set("USER_IDS", isAdmin ? userIds : createdBy);
            // Boolean.valueOf gives true only for "true" in any case; null or any other text gives
            // false.
            row.set("IS_ENABLED", Boolean.valueOf(isEnabled));
            // createdBy must be number text; otherwise the NumberFormatException is logged and
            // null is returned.
            row.set("CREATED_BY", Long.valueOf(createdBy));
            // The id is read from the row in the DataObject that the add or update returns.
            return (Long) save(dataObject, row).getFirstValue("PushNotificationDetails", "PUSH_NOTIFICATION_ID");
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while saving push notification of " + moduleName, ex);
        }
        return null;
    }

    /** Points the collection's alert setting of that name to the notification. */
    public void updatePushNotifyUsersByCollectionId(long collectionId, String alertName, Long notificationId) {
        try {
            Criteria criteria = new Criteria(Column.getColumn("AlertSettings", "ALERT_PARAM_ID"), collectionId, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("AlertSettings", "ALERT_NAME"), alertName, QueryConstants.EQUAL, false));
            DataObject dataObject = DataAccess.get("AlertSettings", criteria);
            // When no setting matches, nothing is written and nothing is logged; when several
            // match, only the first gets the id.
            if (!dataObject.isEmpty()) {
                Row row = dataObject.getFirstRow("AlertSettings");
                row.set("PUSH_NOTIFICATION_ID", notificationId);
                dataObject.updateRow(row);
                DataAccess.update(dataObject);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while linking push notification of collection " + collectionId, ex);
        }
    }

    private DataObject save(DataObject dataObject, Row row) throws Exception {
        // A row the lookup did not find is added through a DataObject of its own; a fetched row is
        // marked updated in its DataObject and written back.
        if (dataObject.isEmpty()) {
            WritableDataObject newDO = new WritableDataObject();
            newDO.addRow(row);
            return DataAccess.add(newDO);
        }
        dataObject.updateRow(row);
        return DataAccess.update(dataObject);
    }
}
