/*
 * Starts the full server once for the class on a new temporary home directory with a known admin
 * password, then checks the paged user listing against the database. The test counts the AaaLogin
 * rows itself, calls the listing endpoint over HTTP with Basic authentication and the versioned
 * Accept type, and expects status 200, an X-Total-Count header equal to that count, and the admin
 * user among the returned users.
 */
package com.me.dc.uac.api.v1.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.me.dconpremise.start.DCStarter;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Base64;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The users of a customer over HTTP: a request without X-Customer works for the default customer of this non-MSP server. */
class DCUserControllerTest {

    /**
     * The port that startServer returns; every request the test builds is sent to it.
     */
    private static int port;

    @BeforeAll
    static void start() throws Exception {
        // http.port is set to 0 and the real port is taken from what startServer returns; all
        // three properties are set before startServer runs.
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
    void everyUserOfThisNonMspServerIsPagedWithTheTotal() throws Exception {
        String total;
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement();
             java.sql.ResultSet count = statement.executeQuery("SELECT COUNT(*) FROM AaaLogin")) {
            // COUNT(*) yields exactly one row, so one next() moves onto it; getString keeps the
            // count as text for comparison with the header.
            count.next();
            total = count.getString(1);
        }
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/dcapi/uac/allusers?page=0&size=10"))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:Admin#test1".getBytes(StandardCharsets.UTF_8)))
                .header("Accept", "application/userDetails.v1+json").build();
        HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());

        assertEquals(200, response.statusCode());
        // orElse(null) makes a missing header fail the comparison instead of throwing.
        assertEquals(total, response.headers().firstValue("X-Total-Count").orElse(null));
        assertTrue(new JSONObject(response.body()).getJSONArray("users").toString().contains("\"userName\":\"admin\""));
    }
}
