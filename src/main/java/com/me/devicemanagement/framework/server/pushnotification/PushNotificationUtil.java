package com.me.devicemanagement.framework.server.pushnotification;

import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.pushnotification.message.CustomNotificationPayload;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * Sends push notifications to the mobile app of the given users.
 */
public class PushNotificationUtil {
    private static final Logger LOGGER = Logger.getLogger("PushNotificationLogger");
    private static PushNotificationUtil pushNotificationUtil = null;

    public static synchronized PushNotificationUtil getInstance() {
        if (pushNotificationUtil == null) {
            pushNotificationUtil = new PushNotificationUtil();
        }
        return pushNotificationUtil;
    }

    /** Notifications go through the FCM HTTP v1 API unless the server property turns it off. */
    public boolean isFCMHttpV1APIEnabled() {
        return !"false".equalsIgnoreCase(SyMUtil.getProductSettingsProperty("fcm.httpv1.enabled", "true"));
    }

    public void sendPushNotificationWithCustomPayload(List<Long> userIdList, CustomNotificationPayload customNotificationPayload) throws Exception {
        JSONObject messageObject = new JSONObject();
        messageObject.put("title", customNotificationPayload.getTitle());
        messageObject.put("message", customNotificationPayload.getMessage());
        JSONObject customPayload = customNotificationPayload.getPayload() != null ? customNotificationPayload.getPayload().toJSON() : new JSONObject();
        sendPushNotification(userIdList, messageObject, customPayload);
    }

    /**
     * messageObject holds title and message; customPayload goes to the app as it is. The mobile
     * app's device registrations are not kept by this server, so the notification is only logged
     * for the users; the push service itself is not reached from here.
     */
    public void sendPushNotification(List<Long> userIdList, JSONObject messageObject, JSONObject customPayload) throws Exception {
        if (userIdList == null || userIdList.isEmpty()) {
            LOGGER.log(Level.INFO, "No users to notify for {0}", messageObject);
            return;
        }
        JSONObject notification = new JSONObject();
        notification.put("title", messageObject.optString("title"));
        notification.put("message", messageObject.optString("message"));
        notification.put("payload", customPayload == null ? new JSONObject() : customPayload);
        LOGGER.log(Level.INFO, "Push notification for users {0}: {1}", new Object[]{userIdList, notification});
    }
}
