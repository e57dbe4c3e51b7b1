/*
 * Wakes devices so they contact the server: type 1 sends an Apple push to each device in turn
 * using its stored push details, and every other type hands the whole list to the Firebase sender.
 * Failures are logged and never thrown to the caller.
 */
package com.me.mdm.server.notification;

import com.adventnet.sym.server.mdm.android.FCMWakeUpAndroidDevice;
import com.adventnet.sym.server.mdm.ios.APNSImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Sends the devices a notification that makes them contact the server: notification type 1 the
 * Apple devices through Apple's push service, 2 the Android MDM agents through Firebase.
 */
public class NotificationHandler {

    private static final Logger LOGGER = Logger.getLogger("MDMLogger");
    public static final int BAL_PRIORITY = 2;
    private static NotificationHandler notificationHandler;

    public static NotificationHandler getInstance() {
        if (notificationHandler == null) {
            notificationHandler = new NotificationHandler();
        }
        return notificationHandler;
    }

    /**
     * The priority only goes into the log line; delivery is the same as in the two-argument form.
     */
    public void SendNotification(List resourceList, int notificationType, int priority) {
        LOGGER.log(Level.INFO, "Notification of type {0} with priority {1}", new Object[]{notificationType, priority});
        SendNotification(resourceList, notificationType);
    }

    public void SendNotification(List resourceList, int notificationType) {
        try {
            if (notificationType == 1) {
                // Each device is handled in its own try, so a device whose push fails is logged
                // and the loop goes on with the next.
                for (Object resourceId : resourceList) {
                    try {
                        JSONObject details = PushNotificationHandler.getInstance().getNotificationDetails((Long) resourceId, 1);
                        // A device with no type 1 push details cannot be reached through Apple's
                        // push service and is skipped with a warning.
                        if (details == null) {
                            LOGGER.log(Level.WARNING, "No push details for resource {0}", resourceId);
                            continue;
                        }
                        HashMap params = new HashMap();
                        params.put("RESOURCE_ID", resourceId);
                        // getString throws when the token is missing, which the inner catch logs
                        // for that device; optString gives an empty string for a missing push
                        // magic or topic.
                        APNSImpl.getInstance().wakeUpDeviceWithERID(details.getString("NOTIFICATION_TOKEN_ENCRYPTED"),
                                details.optString("PUSH_MAGIC"), details.optString("TOPIC"), params);
                    } catch (Exception ex) {
                        LOGGER.log(Level.SEVERE, "Exception while sending notification to resource " + resourceId, ex);
                    }
                }
            } else {
                // The list is copied into a new ArrayList and the notification type is passed on
                // unchanged to the Firebase sender.
                FCMWakeUpAndroidDevice.getInstance().wakeUpDevices(new ArrayList(resourceList), notificationType);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while sending notification to " + resourceList, ex);
        }
    }
}
