/*
 * Sends push notifications to iOS devices through Firebase Cloud Messaging. sendToFCM first loads
 * the FCM project details: an encrypted string is fetched from the native layer by product code,
 * then decrypted and parsed as JSON. It then builds one APNs multicast message carrying the
 * notification's text, sound and custom data for all of the notification's iOS tokens. That
 * message goes to FCMNotificationUtils together with the device ids and tokens. The returned map
 * of success, failure and re-register lists is passed to the matching callbacks.
 */
package com.me.devicemanagement.onpremise.server.pushnotification.notifiers.ios.fcm;

import com.google.firebase.messaging.ApnsConfig;
import com.google.firebase.messaging.Aps;
import com.google.firebase.messaging.ApsAlert;
import com.google.firebase.messaging.MulticastMessage;
import com.me.devicemanagement.framework.server.fcm.FCMNotificationUtils;
import com.me.devicemanagement.framework.server.pushnotification.notification.Notification;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;
import com.me.devicemanagement.framework.winaccess.WinAccessProvider;
import com.me.devicemanagement.onpremise.server.pushnotification.notifiers.ios.iOSNotifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import org.json.JSONObject;

public class IOSFCMNotifier implements iOSNotifier {

    /**
     * Title, body and sound are set only when they are non-null, so absent fields stay unset on
     * the alert; every token in the list receives the same message.
     */
    private MulticastMessage buildIOSNotification(Notification notification, List<String> iosDeviceTokens) {
        Aps.Builder aps = Aps.builder();
        ApsAlert.Builder apsAlert = ApsAlert.builder();

        if (notification.getInfo().getTitle() != null) {
            apsAlert.setTitle(notification.getInfo().getTitle());
        }
        if (notification.getInfo().getMessage() != null) {
            apsAlert.setBody(notification.getInfo().getMessage());
        }

        aps.setAlert(apsAlert.build());
        // Both APNs flags are always set, which marks every message for background wake-up and
        // lets the app modify it before display.
        aps.setContentAvailable(true);
        aps.setMutableContent(true);
        if (notification.getInfo().getSound() != null) {
            aps.setSound(notification.getInfo().getSound());
        }

        ApnsConfig apnsConfig = ApnsConfig.builder().setAps(aps.build())
                .build();

        // The send time and the string form of the payload travel as data entries beside the APNs
        // alert, so getPayload() must not be null here.
        return MulticastMessage.builder()
                .setApnsConfig(apnsConfig)
                //Custom data sent along with the notification
                .putData("time", Long.toString(notification.getTime()))
                .putData("addinfo", notification.getInfo().getPayload().toString())
                .addAllTokens(iosDeviceTokens)
                .build();
    }

    @Override
    public void sendToFCM(Notification notification) {
        try {
            // Nothing is built or sent when the token list is null or empty; any exception below,
            // including one from processResult, is only logged.
            if(notification.getIOSDeviceTokens()!=null && notification.getIOSDeviceTokens().size()>0) {
                FCMNotificationUtils fcmNotificationUtils = new FCMNotificationUtils(ProductUrlLoader.getInstance().getValue("productcode"), getFcmProjectDetails());
                //Build the notification
                MulticastMessage multicastNotificationMessage = buildIOSNotification(notification, notification.getIOSDeviceTokens());
                //Send notification
                HashMap result = fcmNotificationUtils.sendNotificationToApp(multicastNotificationMessage, notification.getIOSDeviceIds(), notification.getIOSDeviceTokens());
                //Share Notification sending result
                processResult(notification, result);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "[FCMIOSNotifier] Error occurred while sending message to FCM: ", ex);
        }
    }

    /**
     * Reads three lists from the send result by fixed keys and calls each callback only when its
     * list is non-empty. All three keys must be present, because a missing one throws and ends in
     * the catch block of sendToFCM.
     */
    private void processResult(Notification notification, HashMap results) {
        ArrayList<String> success = (ArrayList<String>) results.get("NotificationSuccessList");
        ArrayList<String> failure = (ArrayList<String>) results.get("NotificationFailureList");
        ArrayList<String> notRegistered = (ArrayList<String>) results.get("NotificationReRegisterList");

        if (success.size() > 0) {
            onNotificationSuccess(notification, success);
        }

        if (failure.size() > 0) {
            onNotificationFailed(notification, failure);
        }

        if (notRegistered.size() > 0){
            onReRegisterDevice(notification, notRegistered);
        }
    }

    /**
     * Returns null after logging when the product code is missing or when fetching, decrypting or
     * parsing fails, so the caller receives null project details instead of an exception.
     */
    private JSONObject getFcmProjectDetails() {
        try {
            String productCode = ProductUrlLoader.getInstance().getValue("productcode");
            if (productCode != null) {
                logger.log(Level.FINE, "[FCMIOSNotifier] The product code for which FCM key is fetched: {0}", new Object[]{productCode});
                String encryptedFcmProjectDetails = WinAccessProvider.getWinAccessAPI().nativeGetFCMProjectDetails(productCode);
                String fcmProjectDetails = com.me.devicemanagement.onpremise.winaccess.WinAccessProvider.getInstance().getDecryptedString(encryptedFcmProjectDetails, null, null);
                return new JSONObject(fcmProjectDetails);
            }
            logger.log(Level.WARNING, "[FCMIOSNotifier] ProductUrlLoader returned null for 'productcode' in getFcmProjectDetails method");
        } catch (Exception e) {
            logger.log(Level.WARNING, "[FCMIOSNotifier] Exception while fetching FCM project Details from DC Native:", e);
        }
        return null;
    }

}
