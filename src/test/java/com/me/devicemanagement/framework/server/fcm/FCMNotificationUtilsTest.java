package com.me.devicemanagement.framework.server.fcm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.firebase.messaging.MulticastMessage;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class FCMNotificationUtilsTest {

    private static void answer(com.sun.net.httpserver.HttpExchange exchange, int code, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Test
    void devicesAreSplitBySendOutcome() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/token", exchange -> answer(exchange, 200, "{\"access_token\":\"t\",\"expires_in\":3600,\"token_type\":\"Bearer\"}"));
        server.createContext("/v1/projects/demo/messages:send", exchange -> {
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (request.contains("gone-token")) {
                answer(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"not registered\",\"status\":\"NOT_FOUND\",\"details\":[{\"@type\":\"type.googleapis.com/google.firebase.fcm.v1.FcmError\",\"errorCode\":\"UNREGISTERED\"}]}}");
            } else if (request.contains("other-sender-token")) {
                answer(exchange, 403, "{\"error\":{\"code\":403,\"message\":\"sender mismatch\",\"status\":\"PERMISSION_DENIED\"}}");
            } else {
                answer(exchange, 200, "{\"name\":\"projects/demo/messages/1\"}");
            }
        });
        server.start();
        System.setProperty("fcm.url", "http://127.0.0.1:" + server.getAddress().getPort());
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
        } finally {
            System.clearProperty("fcm.url");
            server.stop(0);
        }
    }
}
