package com.me.devicemanagement.onpremise.server.pushnotification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.pushnotification.common.NotificationPlatform;
import com.me.devicemanagement.framework.server.pushnotification.common.NotificationPriority;
import com.me.devicemanagement.framework.server.pushnotification.notification.Notification;
import com.me.devicemanagement.framework.server.pushnotification.notification.NotificationInfo;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.util.Base64;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.google.FcmStandIn;

class PushNotificationServiceTest {

    @TempDir
    Path store;

    @Test
    void notificationReachesTheAndroidAndIOSDevicesThroughTheScheduler() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        String key = Base64.getMimeEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded());
        JSONObject project = new JSONObject();
        project.put("project_id", "ems-app");
        project.put("private_key_id", "k1");
        project.put("private_key", "-----BEGIN PRIVATE KEY-----\n" + key + "\n-----END PRIVATE KEY-----\n");
        project.put("client_email", "push@ems-app.iam.gserviceaccount.com");
        project.put("client_id", "1");
        Files.write(store.resolve("fcm_EMS.enc"), ApiFactoryProvider.getCryptoAPI().encrypt(project.toString(), null).getBytes(StandardCharsets.UTF_8));

        FcmStandIn fcm = new FcmStandIn();
        fcm.registerDevice("ems-app", "android-token");
        fcm.registerDevice("ems-app", "ios-token");
        System.setProperty("fcm.url", "http://127.0.0.1:" + fcm.start(0));
        System.setProperty("winaccess.store.dir", store.toString());
        try {
            Notification notification = new Notification(new NotificationInfo("Patch", "3 patches missing", null, null, new JSONObject().put("view", "patches")), NotificationPriority.HIGH);
            notification.addDevice(NotificationPlatform.ANDROID, 21L, "android-token");
            notification.addDevice(NotificationPlatform.IOS, 22L, "ios-token");
            PushNotificationService.getInstance().pushNotifyAsync(notification);
            for (int i = 0; i < 100 && fcm.getDeliveredMessages().size() < 2; i++) {
                Thread.sleep(100);
            }
            assertEquals(2, fcm.getDeliveredMessages().size());
            String delivered = fcm.getDeliveredMessages().toString();
            assertTrue(delivered.contains("\"title\":\"Patch\"") && delivered.contains("{\\\"view\\\":\\\"patches\\\"}"), delivered);
        } finally {
            System.clearProperty("fcm.url");
            System.clearProperty("winaccess.store.dir");
            fcm.stop();
        }
    }
}
