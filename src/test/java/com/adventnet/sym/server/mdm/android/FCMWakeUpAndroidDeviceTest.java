package com.adventnet.sym.server.mdm.android;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.certificates.CertificateUtil;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class FCMWakeUpAndroidDeviceTest {

    private static void answer(com.sun.net.httpserver.HttpExchange exchange, int code, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void androidDevice(Long resourceId, String token) throws Exception {
        add("ManagedDevice", "RESOURCE_ID", resourceId, "UDID", "udid-" + resourceId, "PLATFORM_TYPE", 2, "MANAGED_STATUS", 2, "MGMT_TYPE", 10);
        add("ManagedDeviceNotification", "RESOURCE_ID", resourceId, "NOTIFICATION_TYPE", 2, "NOTIFICATION_TOKEN_ENCRYPTED", token);
    }

    @Test
    void devicesAreWokenThroughTheAgentsFcmProjectAndUnknownTokensReRegistered() throws Exception {
        List<String> woken = new CopyOnWriteArrayList<>();
        HttpServer fcm = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fcm.createContext("/token", exchange -> answer(exchange, 200, "{\"access_token\":\"t\",\"expires_in\":3600,\"token_type\":\"Bearer\"}"));
        fcm.createContext("/v1/projects/android-agent/messages:send", exchange -> {
            JSONObject message = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("message");
            if ("gone-token".equals(message.getString("token"))) {
                answer(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"not registered\",\"status\":\"NOT_FOUND\",\"details\":[{\"@type\":\"type.googleapis.com/google.firebase.fcm.v1.FcmError\",\"errorCode\":\"UNREGISTERED\"}]}}");
                return;
            }
            woken.add(message.getString("token") + ":" + message.getJSONObject("android").getString("collapse_key") + ":" + message.getJSONObject("data").has("WakeupTimestamp"));
            answer(exchange, 200, "{\"name\":\"projects/android-agent/messages/1\"}");
        });
        fcm.start();
        System.setProperty("fcm.url", "http://127.0.0.1:" + fcm.getAddress().getPort());
        try {
            Row project = add("FCMProjectDetails", "FCM_PROJECT_ID", "android-agent", "PRIVATE_KEY_ID", "k2", "CLIENT_EMAIL", "agent@android-agent.iam.gserviceaccount.com", "CLIENT_ID", "8",
                    "PRIVATE_KEY", "-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder().encodeToString(CertificateUtil.createRsaKeyPair(2048).getPrivate().getEncoded()) + "\n-----END PRIVATE KEY-----\n");
            add("UEMSAppToFCMProjectRel", "UEMS_APP_CODE", 201, "FCM_PROJECT_DETAILS_ID", project.get("FCM_PROJECT_DETAILS_ID"));
            androidDevice(8201L, "live-token");
            androidDevice(8202L, "gone-token");
            androidDevice(8203L, "--");

            List<Long> devices = new ArrayList<>(List.of(8201L, 8202L, 8203L));
            FCMWakeUpAndroidDevice.getInstance().wakeUpDevices(devices, 2);

            assertEquals(List.of("live-token:dc_mdm_android:true"), woken);
            assertEquals(List.of(8201L, 8202L), devices);
            Object commandId = DataAccess.get("MdCommands", new Criteria(Column.getColumn("MdCommands", "COMMAND_UUID"), "ReregisterNotificationToken", QueryConstants.EQUAL)).getFirstValue("MdCommands", "COMMAND_ID");
            Criteria thisTestsDevices = new Criteria(Column.getColumn("MdCommandsToDevice", "RESOURCE_ID"), new Long[]{8201L, 8202L, 8203L}, QueryConstants.IN);
            DataObject queued = DataAccess.get("MdCommandsToDevice", new Criteria(Column.getColumn("MdCommandsToDevice", "COMMAND_ID"), commandId, QueryConstants.EQUAL).and(thisTestsDevices));
            assertEquals(1, queued.size("MdCommandsToDevice"));
            assertEquals(8202L, queued.getFirstValue("MdCommandsToDevice", "RESOURCE_ID"));
            assertEquals(1, queued.getFirstValue("MdCommandsToDevice", "COMMAND_REPOSITORY_TYPE"));
        } finally {
            fcm.stop(0);
            System.clearProperty("fcm.url");
        }
    }
}
