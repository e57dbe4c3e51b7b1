package com.me.devicemanagement.framework.server.fcm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.firebase.messaging.MulticastMessage;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import standin.google.FcmStandIn;

class FCMNotificationUtilsTest {

    @Test
    void devicesAreSplitBySendOutcome() throws Exception {
        FcmStandIn fcm = new FcmStandIn();
        fcm.registerDevice("demo", "good-token");
        fcm.registerDevice("other-project", "other-sender-token");
        System.setProperty("fcm.url", "http://127.0.0.1:" + fcm.start(0));
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            String key = Base64.getMimeEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded());
            JSONObject project = new JSONObject();
            project.put("project_id", "demo");
            project.put("private_key_id", "k1");
            project.put("private_key", "-----BEGIN PRIVATE KEY-----\n" + key + "\n-----END PRIVATE KEY-----\n");
            project.put("client_email", "push@demo.iam.gserviceaccount.com");
            project.put("client_id", "1");
            FCMNotificationUtils utils = new FCMNotificationUtils("FCM_TEST", project);
            List<String> tokens = List.of("good-token", "gone-token", "other-sender-token");
            MulticastMessage message = MulticastMessage.builder().putData("msg", "hello").addAllTokens(tokens).build();
            HashMap result = utils.sendNotificationToApp(message, List.of(11L, 12L, 13L), tokens);
            assertEquals(List.of(11L), result.get("NotificationSuccessList"));
            assertEquals(List.of(12L), result.get("NotificationReRegisterList"));
            assertEquals(List.of(13L), result.get("NotificationFailureList"));
            assertEquals("hello", fcm.getDeliveredMessages().get(0).getJSONObject("data").getString("msg"));
        } finally {
            System.clearProperty("fcm.url");
            fcm.stop();
        }
    }
}
