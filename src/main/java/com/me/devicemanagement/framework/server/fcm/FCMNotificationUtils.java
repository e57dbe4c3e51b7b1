package com.me.devicemanagement.framework.server.fcm;

import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.auth.oauth2.GoogleCredentials;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.BatchResponse;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.MessagingErrorCode;
import com.google.firebase.messaging.MulticastMessage;
import com.google.firebase.messaging.SendResponse;
import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * Sends notifications to the devices of an app through Firebase Cloud Messaging (HTTP v1), with
 * the service account of the app's FCM project. The FCM and token endpoints are reached at the
 * address of the server property fcm.url (a server on this machine).
 */
public class FCMNotificationUtils {
    private static final Logger LOGGER = Logger.getLogger("PushNotificationLogger");
    private FirebaseApp firebaseApp = null;

    public FCMNotificationUtils() {
    }

    /**
     * appName names the Firebase app instance; projectDetails is the service account of the FCM
     * project (project_id, private_key_id, private_key, client_email, client_id).
     */
    public FCMNotificationUtils(String appName, JSONObject projectDetails) throws Exception {
        if (projectDetails == null) {
            throw new IllegalArgumentException("FCM project details are not available for " + appName);
        }
        synchronized (FCMNotificationUtils.class) {
            // an app of that name may be sending on another thread: it is used, not replaced
            for (FirebaseApp app : FirebaseApp.getApps()) {
                if (app.getName().equals(appName)) {
                    firebaseApp = app;
                    return;
                }
            }
            JSONObject serviceAccount = new JSONObject(projectDetails.toString());
            serviceAccount.put("type", "service_account");
            NetHttpTransport transport = new NetHttpTransport.Builder().setConnectionFactory(FCMNotificationUtils::openConnection).build();
            GoogleCredentials credentials = GoogleCredentials.fromStream(new ByteArrayInputStream(serviceAccount.toString().getBytes(StandardCharsets.UTF_8)), () -> transport)
                    .createScoped("https://www.googleapis.com/auth/firebase.messaging");
            FirebaseOptions options = FirebaseOptions.builder().setCredentials(credentials).setHttpTransport(transport)
                    .setProjectId(serviceAccount.optString("project_id", null)).build();
            firebaseApp = FirebaseApp.initializeApp(options, appName);
        }
    }

    /** Id of the FCM project details row the app uses, null when the app has none. */
    public String getProjectDetailsID(int appCode) throws Exception {
        Row relRow = DataAccess.get("UEMSAppToFCMProjectRel", new Criteria(Column.getColumn("UEMSAppToFCMProjectRel", "UEMS_APP_CODE"), appCode, QueryConstants.EQUAL))
                .getRow("UEMSAppToFCMProjectRel");
        return relRow == null ? null : String.valueOf(relRow.get("FCM_PROJECT_DETAILS_ID"));
    }

    /** Every https request of the Firebase client goes to the fcm.url address, path kept. */
    private static HttpURLConnection openConnection(URL url) throws java.io.IOException {
        String base = SyMUtil.getProductSettingsProperty("fcm.url", "http://127.0.0.1:8021");
        String file = url.getFile();
        return (HttpURLConnection) new URL(base.replaceAll("/+$", "") + file).openConnection();
    }

    /**
     * Sends the message to every token; deviceIds lines up with tokens. Returns the ids in
     * NotificationSuccessList, NotificationFailureList and NotificationReRegisterList (tokens FCM
     * no longer knows).
     */
    public HashMap sendNotificationToApp(MulticastMessage message, List deviceIds, List<String> tokens) {
        ArrayList successList = new ArrayList();
        ArrayList failureList = new ArrayList();
        ArrayList reRegisterList = new ArrayList();
        try {
            BatchResponse response = FirebaseMessaging.getInstance(firebaseApp).sendEachForMulticast(message);
            List<SendResponse> responses = response.getResponses();
            for (int index = 0; index < responses.size(); index++) {
                Object deviceId = deviceIds != null && index < deviceIds.size() ? deviceIds.get(index) : tokens.get(index);
                SendResponse sendResponse = responses.get(index);
                if (sendResponse.isSuccessful()) {
                    successList.add(deviceId);
                } else if (sendResponse.getException() != null && (sendResponse.getException().getMessagingErrorCode() == MessagingErrorCode.UNREGISTERED
                        || sendResponse.getException().getMessagingErrorCode() == MessagingErrorCode.INVALID_ARGUMENT)) {
                    reRegisterList.add(deviceId);
                } else {
                    failureList.add(deviceId);
                }
            }
            LOGGER.log(Level.INFO, "FCM send: {0} success, {1} failed, {2} to re-register", new Object[]{successList.size(), failureList.size(), reRegisterList.size()});
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "FCM send failed for all devices", ex);
            failureList.clear();
            successList.clear();
            reRegisterList.clear();
            if (deviceIds != null) {
                failureList.addAll(deviceIds);
            } else if (tokens != null) {
                failureList.addAll(tokens);
            }
        }
        HashMap result = new HashMap();
        result.put("NotificationSuccessList", successList);
        result.put("NotificationFailureList", failureList);
        result.put("NotificationReRegisterList", reRegisterList);
        return result;
    }
}
