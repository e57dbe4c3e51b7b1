package com.me.mdm.server.ios.pushNotification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.mdm.certificates.CertificateUtil;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class FCMIOSPushNotificationProcessorTest {

    private static void answer(com.sun.net.httpserver.HttpExchange exchange, int code, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void add(Row row) throws Exception {
        DataObject dataObject = new WritableDataObject();
        dataObject.addRow(row);
        DataAccess.add(dataObject);
    }

    @Test
    void messageGoesThroughTheIosAppsFcmProjectToEachDevice() throws Exception {
        Map<String, String> sent = new ConcurrentHashMap<>();
        HttpServer fcm = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fcm.createContext("/token", exchange -> answer(exchange, 200, "{\"access_token\":\"t\",\"expires_in\":3600,\"token_type\":\"Bearer\"}"));
        fcm.createContext("/v1/projects/ios-app/messages:send", exchange -> {
            JSONObject message = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("message");
            sent.put(message.getString("token"), message.toString());
            answer(exchange, 200, "{\"name\":\"projects/ios-app/messages/1\"}");
        });
        fcm.start();
        System.setProperty("fcm.url", "http://127.0.0.1:" + fcm.getAddress().getPort());
        try {
            FCMIOSPushNotificationProcessor processor = new FCMIOSPushNotificationProcessor();
            processor.buildMessage(new JSONObject().put("MESSAGE_TYPE", 1).put("I18N_TITLE", "mdm.title").put("I18N_MESSAGE", "mdm.msg")
                    .put("I18N_MESSAGE_ARGS", new org.json.JSONArray().put("Acme")).put("AppNotificationMessageCustomDetails", new JSONObject().put("k", "v")));
            HashMap devices = new HashMap();
            devices.put(901L, "token-901");
            devices.put(902L, "token-902");
            HashMap notRegistered = processor.pushMessageNotification(devices);
            assertEquals(List.of(901L, 902L), ((List) notRegistered.get("NotificationFailureList")).stream().sorted().toList());

            Row project = new Row("FCMProjectDetails");
            project.set("FCM_PROJECT_ID", "ios-app");
            project.set("PRIVATE_KEY_ID", "k1");
            project.set("PRIVATE_KEY", "-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder().encodeToString(CertificateUtil.createRsaKeyPair(2048).getPrivate().getEncoded()) + "\n-----END PRIVATE KEY-----\n");
            project.set("CLIENT_EMAIL", "push@ios-app.iam.gserviceaccount.com");
            project.set("CLIENT_ID", "7");
            add(project);
            Row rel = new Row("UEMSAppToFCMProjectRel");
            rel.set("UEMS_APP_CODE", 101);
            rel.set("FCM_PROJECT_DETAILS_ID", project.get("FCM_PROJECT_DETAILS_ID"));
            add(rel);

            HashMap result = processor.pushMessageNotification(devices);
            assertEquals(List.of(901L, 902L), ((List) result.get("NotificationSuccessList")).stream().sorted().toList());
            JSONObject alert = new JSONObject(sent.get("token-902")).getJSONObject("apns").getJSONObject("payload").getJSONObject("aps").getJSONObject("alert");
            assertEquals("mdm.title", alert.getString("title-loc-key"));
            assertEquals("mdm.msg", alert.getString("loc-key"));
            assertEquals("Acme", alert.getJSONArray("loc-args").getString(0));
            assertTrue(new JSONObject(sent.get("token-901")).getJSONObject("data").getString("payload").contains("\"k\""));
        } finally {
            fcm.stop(0);
            System.clearProperty("fcm.url");
        }
    }
}
