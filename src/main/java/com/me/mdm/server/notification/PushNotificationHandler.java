package com.me.mdm.server.notification;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;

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
}
