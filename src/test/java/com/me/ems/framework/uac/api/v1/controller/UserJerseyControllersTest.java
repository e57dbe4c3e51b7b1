/*
 * Starts the server on port 0 with a known admin password in a new temporary server home and sends
 * one authenticated GET to the notification policy endpoint. A 200 shows the controller is reached
 * through the running server. The server is stopped after all tests.
 */
package com.me.ems.framework.uac.api.v1.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.me.dconpremise.start.DCStarter;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UserJerseyControllersTest {

    private static int port;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("http.port", "0");
        System.setProperty("admin.password", "Admin#test1");
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        port = DCStarter.startServer();
    }

    @AfterAll
    static void stop() {
        DCStarter.stopServer();
    }

    @Test
    void theUserControllersAreServedThroughTheirRegistry() throws Exception {
        // Basic auth uses the admin password set before start, and the Accept header names the v1
        // response media type.
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/emsapi/notificationPolicy"))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:Admin#test1".getBytes(StandardCharsets.UTF_8)))
                .header("Accept", "application/notificationPolicyResponse.v1+json").GET().build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, response.statusCode());
    }
}
