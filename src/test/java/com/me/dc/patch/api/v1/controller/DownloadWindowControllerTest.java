/*
 * Tests the download window and download settings over HTTP, and checks that saving a window
 * covering the whole week starts pending downloads. Each test serves files from a temporary folder
 * on a local HTTP site, inserts patch or package rows whose URLs point there, and then saves
 * settings with a PUT. It then polls the database and the store folder until the files are in or
 * ten seconds pass. Every call goes to the same path and picks its view through the versioned
 * media type in Accept and Content-Type.
 */
package com.me.dc.patch.api.v1.controller;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.me.dconpremise.start.DCStarter;
import com.me.devicemanagement.framework.server.util.DCMetaDataUtil;
import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Base64;
import java.util.Calendar;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.crs.CrsStandIn;

/** The patch download window and settings over HTTP. */
class DownloadWindowControllerTest {

    /**
     * The port the server bound to; http.port is set to 0 before start, and startServer returns
     * the port actually used.
     */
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

    /**
     * type names the view, such as downloadSettings or downloadWindowEnabled, as
     * application/<type>.v1+json; a non-null json makes the call a PUT with that media type,
     * otherwise it is a GET.
     */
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

        // The save answers 204 with no body; dayOfWeek is a comma-separated list of day numbers.
        assertEquals(204, call("downloadSettings", "{\"downloadApprovedMissingPatches\":true,\"downloadAllMissingPatches\":false,"
                + "\"notifyDownloadFailure\":true,\"timeToNotifyDownloadFailure\":6,\"email\":\"admin@localhost\","
                + "\"downloadWindows\":[{\"dayOfWeek\":\"1,2\",\"startTime\":\"20:00\",\"endTime\":\"23:00\"}]}").statusCode());

        JSONObject settings = new JSONObject(call("downloadSettings", null).body());
        assertEquals(6, settings.getInt("timeToNotifyDownloadFailure"));
        assertEquals("admin@localhost", settings.getString("email"));
        assertEquals("20:00", settings.getJSONArray("downloadWindows").getJSONObject(0).getString("startTime"));
        // After a 20:00 to 23:00 window is saved, the configured flag turns to "true".
        assertEquals("true", new JSONObject(call("downloadWindowEnabled", null).body()).getString("isWindowConfigured"));
    }

    @Test
    void aFullWindowStartsTheLinuxDependencyDownload() throws Exception {
        // the vendor sites of two waiting patches and an Ubuntu dependency; the fresh server has its default store folder
        File vendor = Files.createTempDirectory("vendor").toFile();
        // Each file is 20 × 1024 = 20480 bytes, the PATCH_SIZE given to the patches below.
        for (String file : new String[]{"windows-kb9401-x64.msu", "windows-kb9402-x64.msu", "libssl3_3.0.2_amd64.deb"}) {
            Files.write(new File(vendor, file).toPath(), new byte[20 * 1024]);
        }
        CrsStandIn site = new CrsStandIn(vendor, "/download");
        String url = "http://localhost:" + site.start(0) + "/download/";
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            // Patch 9410 has no details or location; it exists only so PatchToPackageRel can tie
            // package 9411 to a patch. Both patches and the package start at status 246, waiting.
            statement.executeUpdate("INSERT INTO Patch (PATCHID, ISSUPERCEDED, SEVERITYID) VALUES (9401, 0, 3), (9402, 0, 3), (9410, 0, 3)");
            statement.executeUpdate("INSERT INTO PatchDetails (PATCHID, PATCHNAME, PRODUCTID, PATCH_SIZE) VALUES (9401, 'KB9401', 71, 20480), (9402, 'KB9402', 71, 20480)");
            statement.executeUpdate("INSERT INTO PMPatchType (PATCHID, PLATFORM_ID) VALUES (9401, 1), (9402, 1)");
            statement.executeUpdate("INSERT INTO PMPatchLocation (PATCHID, LANGUAGEID, TYPE, FILE_NAME, DOWNLOAD_URL) VALUES (9401, 0, 1, 'windows-kb9401-x64.msu', '"
                    + url + "windows-kb9401-x64.msu'), (9402, 0, 1, 'windows-kb9402-x64.msu', '" + url + "windows-kb9402-x64.msu')");
            statement.executeUpdate("INSERT INTO PatchStoreLocation (PATCHID, LANGUAGEID, STATUS_ID) VALUES (9401, 0, 246), (9402, 0, 246)");
            statement.executeUpdate("INSERT INTO PackageInfo (PACKAGE_ID, PACKAGE_NAME, FLAVOR_ID) VALUES (9411, 'libssl3_3.0.2_amd64.deb', 4)");
            statement.executeUpdate("INSERT INTO PackageDownloadStatus (PACKAGE_ID, STATUS_ID) VALUES (9411, 246)");
            statement.executeUpdate("INSERT INTO PatchToPackageRel (PATCH_ID, PACKAGE_ID) VALUES (9410, 9411)");
            statement.executeUpdate("INSERT INTO PackageInfoFromAgent (PACKAGE_ID, URL) VALUES (9411, '" + url + "libssl3_3.0.2_amd64.deb')");
        }
        File store = new File(DCMetaDataUtil.getInstance().getClientDataParentDir(), "store");
        File dependency = new File(store, "linux/ubuntu-dependencies/libssl3_3.0.2_amd64.deb");
        try {
            // a window of the whole week downloads now: the pending patches, then the Linux dependencies of each flavour
            assertEquals(204, call("downloadSettings", "{\"downloadApprovedMissingPatches\":false,\"downloadAllMissingPatches\":false,\"notifyDownloadFailure\":false,"
                    + "\"downloadWindows\":[{\"dayOfWeek\":\"1,2,3,4,5,6,7\",\"startTime\":\"00:00\",\"endTime\":\"23:59\"}]}").statusCode());
            // Polls at most 100 times 100 ms, about ten seconds, until both patches are available
            // and the dependency file exists; the asserts that follow then show which part did not
            // finish.
            for (int i = 0; i < 100 && (available() < 2 || !dependency.isFile()); i++) {
                Thread.sleep(100);
            }
            assertEquals(2, available());
            assertTrue(new File(store, "9401-windows-kb9401-x64.msu").isFile() && new File(store, "9402-windows-kb9402-x64.msu").isFile());
            assertTrue(dependency.isFile());
        } finally {
            // Stops the local site even when an assertion fails.
            site.stop();
        }
    }

    @Test
    void aPatchDeployedOutsideThePartialWindowIsDownloadedWhenAFullWindowIsSaved() throws Exception {
        File vendor = Files.createTempDirectory("vendor").toFile();
        Files.write(new File(vendor, "windows-kb9501-x64.msu").toPath(), new byte[20 * 1024]);
        CrsStandIn site = new CrsStandIn(vendor, "/download");
        String url = "http://localhost:" + site.start(0) + "/download/";
        add("Patch", "PATCHID", 9501L, "ISSUPERCEDED", 0, "SEVERITYID", 3);
        add("PatchDetails", "PATCHID", 9501L, "PATCHNAME", "KB9501", "PRODUCTID", 71, "PATCH_SIZE", 20480L);
        add("PMPatchType", "PATCHID", 9501L, "PLATFORM_ID", 1);
        add("PMPatchLocation", "PATCHID", 9501L, "LANGUAGEID", 0, "TYPE", 1, "FILE_NAME", "windows-kb9501-x64.msu", "DOWNLOAD_URL", url + "windows-kb9501-x64.msu");
        File patch = new File(new File(DCMetaDataUtil.getInstance().getClientDataParentDir(), "store"), "9501-windows-kb9501-x64.msu");
        try {
            // a window two days from today: the deployed patch waits for it (246)
            int day = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 1) % 7 + 1;
            assertEquals(204, call("downloadSettings", "{\"downloadApprovedMissingPatches\":false,\"downloadAllMissingPatches\":false,\"notifyDownloadFailure\":false,"
                    + "\"downloadWindows\":[{\"dayOfWeek\":\"" + day + "\",\"startTime\":\"01:00\",\"endTime\":\"02:00\"}]}").statusCode());
            // deploy is shared from ManualDeploymentControllerTest and calls the controller in
            // process; with the window closed, the patch's store row stays at 246.
            assertNotNull(ManualDeploymentControllerTest.deploy("windows", "PATCH_INSTALL", 9501L));
            assertEquals(246, storeStatus(9501));

            // the full window downloads it in this server run
            assertEquals(204, call("downloadSettings", "{\"downloadApprovedMissingPatches\":false,\"downloadAllMissingPatches\":false,\"notifyDownloadFailure\":false,"
                    + "\"downloadWindows\":[{\"dayOfWeek\":\"1,2,3,4,5,6,7\",\"startTime\":\"00:00\",\"endTime\":\"23:59\"}]}").statusCode());
            // Polls at most ten seconds for the patch to reach 221, the status the store rows of
            // downloaded patches carry.
            for (int i = 0; i < 100 && storeStatus(9501) != 221; i++) {
                Thread.sleep(100);
            }
            assertEquals(221, storeStatus(9501));
            // The stored file has the full 20480 bytes the site served.
            assertEquals(20 * 1024, patch.length());
        } finally {
            site.stop();
        }
    }

    /**
     * Answers 0 when the patch has no PatchStoreLocation row.
     */
    private static int storeStatus(long patchId) throws Exception {
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery("SELECT STATUS_ID FROM PatchStoreLocation WHERE PATCHID = " + patchId)) {
            return rs.next() ? rs.getInt(1) : 0;
        }
    }

    /**
     * Counts only patches 9401 and 9402 whose row is both at 221 and marked AVAILABLE, so rows of
     * other tests never count.
     */
    private static int available() throws Exception {
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery("SELECT COUNT(*) FROM PatchStoreLocation WHERE STATUS_ID = 221 AND STATUS = 'AVAILABLE' AND PATCHID IN (9401, 9402)")) {
            rs.next();
            return rs.getInt(1);
        }
    }
}
