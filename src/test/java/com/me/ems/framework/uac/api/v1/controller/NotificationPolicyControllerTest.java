/*
 * Starts the server with a known admin password in a temporary server home, then calls the
 * notification policy endpoint over HTTP with basic auth. A save fails with SMTP002 when there is
 * no mail host, and with 400 for a mail address that is not an administrator's. A save with the
 * admin address succeeds with 202, after which a GET returns the saved mails, events and the one
 * app notify user.
 */
package com.me.ems.framework.uac.api.v1.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.me.dconpremise.start.DCStarter;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class NotificationPolicyControllerTest {

    private static int port;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 is requested; the port actually used comes back from startServer and goes into
        // every request URL.
        System.setProperty("http.port", "0");
        System.setProperty("admin.password", "Admin#test1");
        // Each run gets a fresh temporary server home.
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        port = DCStarter.startServer();
    }

    @AfterAll
    static void stop() {
        DCStarter.stopServer();
    }

    private static HttpResponse<String> call(String method, String body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/emsapi/notificationPolicy"))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:Admin#test1".getBytes(StandardCharsets.UTF_8)));
        // A null body makes a GET with the response media type; otherwise the given method sends
        // the body with the save media type.
        request = body == null ? request.header("Accept", "application/notificationPolicyResponse.v1+json").GET()
                : request.header("Content-Type", "application/saveNotificationPolicy.v1+json").method(method, HttpRequest.BodyPublishers.ofString(body));
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private static String policy(String mail) {
        // Looks up the admin login id and then its user id, which becomes the only app notify
        // user.
        Long adminUser = DMUserHandler.getUserIdForLoginId(DMUserHandler.getLoginIdForUser("admin", null));
        return new JSONObject().put("notificationMails", List.of(mail)).put("appNotifyUserIDs", List.of(adminUser))
                .put("notificationEvents", Map.of("LOGIN_FAILURE", "true", "ACCOUNT_LOCKED", "false")).toString();
    }

    @Test
    void policyNeedsAMailServerAndAdministratorsAndIsThenSavedAndRead() throws Exception {
        // mail.host is cleared first, so the save fails with the mail server error.
        System.clearProperty("mail.host");
        assertEquals("SMTP002", new JSONObject(call("POST", policy("admin@localhost")).body()).getString("error_code"));

        System.setProperty("mail.host", "localhost");
        try {
            assertEquals(400, call("POST", policy("guest@localhost")).statusCode());
            // the starting admin has the mail address of the setting admin.mail
            HttpResponse<String> saved = call("POST", policy("admin@localhost"));
            assertEquals(202, saved.statusCode(), saved.body());
            JSONObject read = new JSONObject(call("GET", null).body());
            assertEquals(List.of("admin@localhost"), read.getJSONArray("notificationMails").toList());
            assertEquals(Map.of("LOGIN_FAILURE", "true", "ACCOUNT_LOCKED", "false"), read.getJSONObject("notificationEvents").toMap());
            assertEquals(1, read.getJSONArray("appNotifyUserIDs").length());
        } finally {
            // Cleared again in finally, so later tests see no mail host even when an assertion
            // fails.
            System.clearProperty("mail.host");
        }
    }
}
