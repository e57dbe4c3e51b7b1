/*
 * Sends an Android push notification as one Firebase multicast message to every token on the
 * notification. sendToFCM loads the decrypted project details and builds the message from the
 * notification's title, body, priority, sound, collapse id and data. It sends the message with the
 * device ids and tokens, then passes the returned success, failure and re-register lists to the
 * tracking callbacks. Any exception along the way is logged and swallowed, so neither direct nor
 * scheduled delivery sees it.
 */
package com.me.devicemanagement.onpremise.server.pushnotification.notifiers.android.fcm;

import com.google.firebase.messaging.AndroidConfig;
import com.google.firebase.messaging.AndroidNotification;
import com.google.firebase.messaging.MulticastMessage;
import com.me.devicemanagement.framework.server.fcm.FCMNotificationUtils;
import com.me.devicemanagement.framework.server.pushnotification.common.NotificationPriority;
import com.me.devicemanagement.framework.server.pushnotification.notification.Notification;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;
import com.me.devicemanagement.framework.winaccess.WinAccessProvider;
import com.me.devicemanagement.onpremise.server.pushnotification.notifiers.android.AndroidNotifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import org.json.JSONObject;

public class AndroidFCMNotifier implements AndroidNotifier {

    @Override
    public void sendToFCM(Notification notification) {
        try {
            // A null or empty token list sends nothing and fires no callback.
            if (notification.getAndroidDeviceTokens() != null && notification.getAndroidDeviceTokens().size() > 0) {
                // The project details are null if the lookup or decryption failed, and they are
                // passed on as returned.
                FCMNotificationUtils fcmNotificationUtils = new FCMNotificationUtils(ProductUrlLoader.getInstance().getValue("productcode"), getFcmProjectDetails());
                MulticastMessage multicastNotificationMessage = buildAndroidNotificationMessage(notification, notification.getAndroidDeviceTokens());
                HashMap result = fcmNotificationUtils.sendNotificationToApp(multicastNotificationMessage, notification.getAndroidDeviceIds(), notification.getAndroidDeviceTokens());
                processResult(notification, result);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "[FCMAndroidNotifier] Exception while sending notification to FCM:", e);
        }
    }

    /**
     * Calls a callback only for a non-empty list. For example, 5 successes, 0 failures and 1
     * unregistered device call onNotificationSuccess with 5 devices and onReRegisterDevice with 1.
     * A missing key gives a null list, and its size call throws; sendToFCM catches and logs that
     * exception.
     */
    private void processResult(Notification notification, HashMap results) {
        ArrayList<String> success = (ArrayList) results.get("NotificationSuccessList");
        ArrayList<String> failure = (ArrayList) results.get("NotificationFailureList");
        ArrayList<String> notRegistered = (ArrayList) results.get("NotificationReRegisterList");
        if (success.size() > 0) {
            onNotificationSuccess(notification, success);
        }

        if (failure.size() > 0) {
            onNotificationFailed(notification, failure);
        }

        if (notRegistered.size() > 0) {
            onReRegisterDevice(notification, notRegistered);
        }
    }

    private MulticastMessage buildAndroidNotificationMessage(Notification notification, List<String> androidDeviceTokens) {
        //Build notification message with general info, platform specific info and data
        AndroidNotification.Builder androidNotification = AndroidNotification.builder();
        androidNotification.setTitle(notification.getInfo().getTitle());
        androidNotification.setBody(notification.getInfo().getMessage());
        // Only HIGH maps to the Android high priority; any other value, including null, becomes
        // DEFAULT.
        if (notification.getPriority() == NotificationPriority.HIGH) {
            androidNotification.setPriority(AndroidNotification.Priority.HIGH);
        } else {
            androidNotification.setPriority(AndroidNotification.Priority.DEFAULT);
        }
        if (notification.getInfo().getSound() != null) {
            androidNotification.setSound(notification.getInfo().getSound());
        }
        AndroidConfig.Builder androidConfig = AndroidConfig.builder();
        if (notification.getInfo().getCollapseID() != null) {
            androidConfig.setCollapseKey(notification.getInfo().getCollapseID());
        }

        // The time is always sent as a decimal string, for example 42 becomes "42", because
        // putData takes only string values.
        androidConfig.putData("time", Long.toString(notification.getTime()));

        // The extra data and a copy of the message text are added to the data map only when a
        // payload exists, and the payload is sent in its toString form.
        if (notification.getInfo().getPayload() != null) {
            androidConfig.putData("addinfo", notification.getInfo().getPayload().toString());

            androidConfig.putData("msg", notification.getInfo().getMessage());
        }

        // The notification is set on the Android config rather than on the message itself, so it
        // applies only to Android delivery.
        androidConfig.setNotification(androidNotification.build());

        MulticastMessage message = MulticastMessage.builder().setAndroidConfig(androidConfig.build())
                .addAllTokens(androidDeviceTokens).build();

        return message;
    }

    /**
     * Reads the product code, fetches the encrypted project details from the native access API,
     * decrypts them and parses the result as JSON. Returns null when the product code is null or
     * when any step throws, including on JSON that cannot be parsed.
     */
    private JSONObject getFcmProjectDetails() {
        try {
            String productCode = ProductUrlLoader.getInstance().getValue("productcode");
            if (productCode != null) {
                logger.log(Level.FINE, "[FCMAndroidNotifier] The product code for which FCM key is fetched: {0}", new Object[]{productCode});
                String encryptedFcmProjectDetails = WinAccessProvider.getWinAccessAPI().nativeGetFCMProjectDetails(productCode);
                String fcmProjectDetails = com.me.devicemanagement.onpremise.winaccess.WinAccessProvider.getInstance().getDecryptedString(encryptedFcmProjectDetails, null, null);
                return new JSONObject(fcmProjectDetails);
            }
            logger.log(Level.WARNING, "[FCMAndroidNotifier] ProductUrlLoader returned null for 'productcode' in getFcmProjectDetails method");
        } catch (Exception e) {
            logger.log(Level.WARNING, "[FCMAndroidNotifier] Exception while fetching FCM project Details from DC Native:", e);
        }

        return null;
    }
}
