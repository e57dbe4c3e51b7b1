package com.me.mdm.server.notification;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The push details of the devices (ManagedDeviceNotification): for each device and kind of
 * notification (2 the Android MDM agent's FCM token, 201 another app's ...), the token the push
 * service knows it by.
 */
public class PushNotificationHandler {

    private static PushNotificationHandler pushNotificationHandler;

    public static PushNotificationHandler getInstance() {
        if (pushNotificationHandler == null) {
            pushNotificationHandler = new PushNotificationHandler();
        }
        return pushNotificationHandler;
    }

    /** The device's details for the kind of notification, null when it has none. */
    public JSONObject getNotificationDetails(Long resourceId, int notificationType) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("ManagedDeviceNotification", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("ManagedDeviceNotification", "NOTIFICATION_TYPE"), notificationType, QueryConstants.EQUAL));
        Row row = MDMUtil.getPersistence().get("ManagedDeviceNotification", criteria).getRow("ManagedDeviceNotification");
        if (row == null) {
            return null;
        }
        JSONObject details = new JSONObject();
        for (String column : row.getColumns()) {
            details.put(column, row.get(column) == null ? JSONObject.NULL : row.get(column));
        }
        return details;
    }

    /**
     * Stores the push details of a TokenUpdate (DeviceToken, PushMagic, Topic of the map) as the
     * Apple push details (type 1) of the device.
     */
    public void cloneIOSCommunicationDetails(Long resourceId, String udid, HashMap details) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("ManagedDeviceNotification", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("ManagedDeviceNotification", "NOTIFICATION_TYPE"), 1, QueryConstants.EQUAL));
        DataObject dataObject = MDMUtil.getPersistence().get("ManagedDeviceNotification", criteria);
        Row row = dataObject.isEmpty() ? new Row("ManagedDeviceNotification") : dataObject.getRow("ManagedDeviceNotification");
        row.set("RESOURCE_ID", resourceId);
        row.set("NOTIFICATION_TYPE", 1);
        row.set("NOTIFICATION_TOKEN_ENCRYPTED", details.get("DeviceToken"));
        row.set("PUSH_MAGIC", details.get("PushMagic"));
        row.set("TOPIC", details.get("Topic"));
        if (dataObject.isEmpty()) {
            dataObject.addRow(row);
            MDMUtil.getPersistence().add(dataObject);
        } else {
            dataObject.updateRow(row);
            MDMUtil.getPersistence().update(dataObject);
        }
    }

    /**
     * Keeps the push details of a device that is enrolling (IOSEnrollmentTempData, by UDID) until
     * it is managed: DeviceToken, PushMagic, Topic, UnlockToken and firstWakeUpTime of the map.
     */
    public void updateiOSEnrollmentTempData(HashMap details) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("IOSEnrollmentTempData", "UDID"), details.get("UDID"), QueryConstants.EQUAL);
        DataObject dataObject = MDMUtil.getPersistence().get("IOSEnrollmentTempData", criteria);
        Row row = dataObject.isEmpty() ? new Row("IOSEnrollmentTempData") : dataObject.getRow("IOSEnrollmentTempData");
        row.set("UDID", details.get("UDID"));
        row.set("DEVICE_TOKEN", details.get("DeviceToken"));
        row.set("PUSH_MAGIC", details.get("PushMagic"));
        row.set("TOPIC", details.get("Topic"));
        row.set("UNLOCK_TOKEN", details.get("UnlockToken"));
        row.set("FIRST_WAKEUP_TIME", details.get("firstWakeUpTime"));
        if (dataObject.isEmpty()) {
            dataObject.addRow(row);
            MDMUtil.getPersistence().add(dataObject);
        } else {
            dataObject.updateRow(row);
            MDMUtil.getPersistence().update(dataObject);
        }
    }
}
