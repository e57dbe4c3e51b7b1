/*
 * Sends iOS push notifications through Firebase Cloud Messaging's HTTP v1 multicast API.
 * buildMessage only stores the message JSON. pushMessageNotification later pairs that JSON with
 * the device tokens from its map, builds a MulticastMessage into a field, and hands it to
 * FCMNotificationUtils together with the resource ids. buildMessage must run first: with no stored
 * JSON, the build step throws and every resource is reported as failed. Both fields are
 * overwritten per send, so sends on one instance depend on call order.
 */
package com.me.mdm.server.ios.pushNotification;

import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.google.firebase.messaging.ApnsConfig;
import com.google.firebase.messaging.Aps;
import com.google.firebase.messaging.ApsAlert;
import com.google.firebase.messaging.MulticastMessage;
import com.me.devicemanagement.framework.server.fcm.FCMNotificationUtils;
import com.me.mdm.server.factory.MDMApiFactoryProvider;
import com.me.mdm.server.notification.pushnotification.PushNotificationProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import org.json.JSONObject;

public class FCMIOSPushNotificationProcessor extends PushNotificationProcessor {
    /**
     * Rebuilt on every send by buildIOSNotificationMessage and read right afterwards by
     * pushMessageNotification.
     */
    protected MulticastMessage iosFCMHttpV1NotificationMessage;
    private JSONObject messageJSON;
    @Override
    public String getNotificationServerKey() throws Exception {
        return null;
    }

    @Override
    public void buildMessage(JSONObject paramJSONObject) {
        // Only stores the JSON, because the tokens needed to build the multicast message are known
        // only at send time.
        messageJSON=paramJSONObject;
    }

    /**
     * MESSAGE_TYPE 3 gives a silent content-available push with no alert and no data. Type 1 gives
     * an alert made of localization keys with optional arguments. Any other value uses literal
     * TITLE and BODY. getInt throws JSONException when MESSAGE_TYPE is absent, and
     * pushMessageNotification catches it.
     */
    public void buildIOSNotificationMessage(JSONObject iosMessageJSON, List<String> reglist){
        ApnsConfig apnsConfig;
        ApsAlert.Builder apsAlertBuilder = ApsAlert.builder();
        int messageType = iosMessageJSON.getInt("MESSAGE_TYPE");
         // Type 3: content-available only, no alert
         if (messageType == 3) {
             apnsConfig = ApnsConfig.builder().setAps(Aps.builder().setContentAvailable(true).build()).build();
             iosFCMHttpV1NotificationMessage = MulticastMessage.builder().setApnsConfig(apnsConfig).addAllTokens(reglist).build();

        } else {
            // Type 1: alert text given as localization keys
            if (messageType == 1) {
                apsAlertBuilder.setTitleLocalizationKey((String) iosMessageJSON.get("I18N_TITLE"));
                apsAlertBuilder.setLocalizationKey((String) iosMessageJSON.get("I18N_MESSAGE"));
                // optJSONArray returns null when the key is missing or not an array, so the
                // argument lists are optional.
                if (iosMessageJSON.optJSONArray("I18N_TITLE_ARGS") != null) {
                    List titleLocArgs = JSONUtil.convertJSONArrayToList(iosMessageJSON.getJSONArray("I18N_TITLE_ARGS"));
                    apsAlertBuilder.addAllTitleLocArgs(titleLocArgs);
                }
                if (iosMessageJSON.optJSONArray("I18N_MESSAGE_ARGS") != null) {
                    List locArgs = JSONUtil.convertJSONArrayToList(iosMessageJSON.getJSONArray("I18N_MESSAGE_ARGS"));
                    apsAlertBuilder.addAllLocalizationArgs(locArgs);
                }
            } else {
                apsAlertBuilder.setTitle((String) iosMessageJSON.get("TITLE"));
                apsAlertBuilder.setBody((String) iosMessageJSON.get("BODY"));

            }
            // The badge is set to 0, and mutable-content lets a notification service extension on
            // the device change the alert before it is shown.
            apnsConfig = ApnsConfig.builder().setAps(Aps.builder().setAlert(apsAlertBuilder.build()).setBadge(0).setMutableContent(true).build()).build();
            // optJSONObject returns null when the key is absent, and customData.toString() below
            // then throws, so every alert message needs AppNotificationMessageCustomDetails.
            JSONObject customData = iosMessageJSON.optJSONObject("AppNotificationMessageCustomDetails");
            // Data values must be strings, so the send time in milliseconds and the custom details
            // are both turned into text.
            iosFCMHttpV1NotificationMessage = MulticastMessage.builder()
                    .setApnsConfig(apnsConfig)
                    .addAllTokens(reglist)
                    .putData("time", Long.toString(System.currentTimeMillis()))
                    .putData("payload", customData.toString())
                    .build();
        }
    }
    @Override
    public HashMap pushMessageNotification(HashMap notificationMap) {
        try {
            // Tokens and resource ids are read from the same unmodified HashMap, whose values and
            // keySet iterate in the same order, so index i of one list matches index i of the
            // other.
            List<String> deviceTokenList = new ArrayList<>(notificationMap.values());
            List<Long> resourceList = new ArrayList<>(notificationMap.keySet());
            logger.log(Level.INFO, "Going to send message to resourceId:{0}", new Object[]{resourceList});
            JSONObject gJSON = MDMApiFactoryProvider.getSecureKeyProviderAPI().getFCMProjectDetails(101);
            buildIOSNotificationMessage(messageJSON, deviceTokenList);
            FCMNotificationUtils fcmNotificationUtils = new FCMNotificationUtils("FCM_IOS", gJSON);
            return fcmNotificationUtils.sendNotificationToApp(iosFCMHttpV1NotificationMessage, resourceList, deviceTokenList);
        } catch (Exception ex) {
            // Any failure, whether in reading project details, building or sending, marks every
            // resource in the map under NotificationFailureList.
            logger.log(Level.SEVERE, "Exception while sending iOS FCM notification", ex);
			HashMap returnMap = new HashMap();
            returnMap.put("NotificationFailureList", new ArrayList(notificationMap.keySet()));
            return returnMap;
        }
    }

}
