package com.me.dc.patch.api.v1.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.me.dconpremise.start.DCStarter;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The patch download window and settings over HTTP. */
class DownloadWindowControllerTest {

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

    private static HttpResponse<String> call(String type, String json) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/dcapi/patch/downloadWindow"))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:Admin#test1".getBytes(StandardCharsets.UTF_8)))
                .header("Accept", "application/" + type + ".v1+json");
        if (json != null) {
            request.header("Content-Type", "application/" + type + ".v1+json").PUT(HttpRequest.BodyPublishers.ofString(json));
        }
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void savedWindowAndFailureAlertAreReadBack() throws Exception {
        // the full window of the schema's starting row counts as no window
        assertEquals("false", new JSONObject(call("downloadWindowEnabled", null).body()).getString("isWindowConfigured"));

        assertEquals(204, call("downloadSettings", "{\"downloadApprovedMissingPatches\":true,\"downloadAllMissingPatches\":false,"
                + "\"notifyDownloadFailure\":true,\"timeToNotifyDownloadFailure\":6,\"email\":\"admin@localhost\","
                + "\"downloadWindows\":[{\"dayOfWeek\":\"1,2\",\"startTime\":\"20:00\",\"endTime\":\"23:00\"}]}").statusCode());

        JSONObject settings = new JSONObject(call("downloadSettings", null).body());
        assertEquals(6, settings.getInt("timeToNotifyDownloadFailure"));
        assertEquals("admin@localhost", settings.getString("email"));
        assertEquals("20:00", settings.getJSONArray("downloadWindows").getJSONObject(0).getString("startTime"));
        assertEquals("true", new JSONObject(call("downloadWindowEnabled", null).body()).getString("isWindowConfigured"));
    }

    @Test
    void aFullWindowStartsTheLinuxDependencyDownload() throws Exception {
        // a window of the whole week downloads now: the pending patches, then the Linux dependencies of each flavour
        assertEquals(204, call("downloadSettings", "{\"downloadApprovedMissingPatches\":false,\"downloadAllMissingPatches\":false,\"notifyDownloadFailure\":false,"
                + "\"downloadWindows\":[{\"dayOfWeek\":\"1,2,3,4,5,6,7\",\"startTime\":\"00:00\",\"endTime\":\"23:59\"}]}").statusCode());
        for (int i = 0; i < 100 && com.adventnet.sym.server.patch.util.PatchUtil.getInstance().getPatchDBParameter("LINUX_DEP_DOWNLOAD_STARTTIME") == null; i++) {
            Thread.sleep(100);
        }
        assertNotNull(com.adventnet.sym.server.patch.util.PatchUtil.getInstance().getPatchDBParameter("LINUX_DEP_DOWNLOAD_STARTTIME"));
    }
}
