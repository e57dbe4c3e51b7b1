package com.me.uems.patch_mgmt.downloads.onpremises.offlinemeta.api.v1.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.me.dconpremise.start.DCStarter;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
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
import com.adventnet.sym.server.admin.SoMHandler;
import java.util.Properties;

/** The Linux offline meta download started over HTTP: the files of the flavors in the network come from their mirror. */
class LinuxOfflineMetaDownloadTest {

    private static final byte[] PACKAGES = "Package: openssl\nVersion: 3.0.2\n".getBytes(StandardCharsets.UTF_8);
    private static int port;
    private static HttpServer mirror;

    @BeforeAll
    static void start() throws Exception {
        // an Ubuntu mirror on this machine
        mirror = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        mirror.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Last-Modified", "Mon, 01 Jan 2024 10:00:00 GMT");
            exchange.sendResponseHeaders(200, PACKAGES.length);
            exchange.getResponseBody().write(PACKAGES);
            exchange.close();
        });
        mirror.start();
        System.setProperty("http.port", "0");
        System.setProperty("admin.password", "Admin#test1");
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        port = DCStarter.startServer();
        DataObject data = new WritableDataObject();
        row(data, "OSFamily", "OSFAMILY_ID", 40L, "OSFLAVOR_ID", 4);
        row(data, "Resource", "RESOURCE_ID", 401L, "NAME", "ubuntu1", "CUSTOMER_ID", 1L, "RESOURCE_TYPE", 1);
        row(data, "ManagedComputer", "RESOURCE_ID", 401L, "MANAGED_STATUS", 61);
        row(data, "Computer", "RESOURCE_ID", 401L, "OS_PLATFORM", 3, "OSFAMILY_ID", 40L);
        row(data, "OfflineMetaDataDetails", "NAME", "Packages.gz", "FLAVORID", 4, "PRODUCTID", 1,
                "FILEPATH", "http://localhost:" + mirror.getAddress().getPort() + "/ubuntu/Packages.gz", "CHECKSUM", "--");
        // a Debian family whose agent registers later
        row(data, "OSFamily", "OSFAMILY_ID", 80L, "OSFLAVOR_ID", 8);
        row(data, "Resource", "RESOURCE_ID", 402L, "NAME", "debian1", "CUSTOMER_ID", 1L, "RESOURCE_TYPE", 1);
        row(data, "Computer", "RESOURCE_ID", 402L, "OS_PLATFORM", 3, "OSFAMILY_ID", 80L);
        row(data, "OfflineMetaDataDetails", "NAME", "Sources.gz", "FLAVORID", 8, "PRODUCTID", 2,
                "FILEPATH", "http://localhost:" + mirror.getAddress().getPort() + "/debian/Sources.gz", "CHECKSUM", "--");
        DataAccess.add(data);
    }

    @AfterAll
    static void stop() {
        DCStarter.stopServer();
        mirror.stop(0);
    }

    private static void row(DataObject data, String table, Object... columnsAndValues) throws Exception {
        Row row = new Row(table);
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.set((String) columnsAndValues[i], columnsAndValues[i + 1]);
        }
        data.addRow(row);
    }

    private static JSONObject call(String method, String path) throws Exception {
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/dcapi/patch/offlinemeta/" + path))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:Admin#test1".getBytes(StandardCharsets.UTF_8)))
                .method(method, HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, response.statusCode(), response.body());
        return new JSONObject(response.body());
    }

    @Test
    void downloadStartedByTheAdminFetchesTheFlavorsFiles() throws Exception {
        assertEquals("Success", call("POST", "initiateDownload").getString("status"));
        JSONObject status = call("GET", "status");
        // an earlier download (the other test's, or the start's) may still show its finished status, also while the
        // admin's starts (its user is written before its status)
        for (int i = 0; i < 600 && (status.getBoolean("inProgress") || status.getInt("offlineMetaDownloadStatus") != 222
                || !"Initiated by admin".equals(status.optString("syncInitiatedBy"))); i++) {
            Thread.sleep(100);
            status = call("GET", "status");
        }
        assertEquals(222, status.getInt("offlineMetaDownloadStatus"));
        assertEquals("Initiated by admin", status.getString("syncInitiatedBy"));
        // the banner that asks for the download goes once it succeeded
        assertEquals(false, call("GET", "isBannerApplicable").getBoolean("isApplicable"));
        File stored = new File(DCMetaDataUtil.getInstance().getClientDataDir(), "patch-resources/linux/ubuntu/offline-meta/Packages.gz");
        assertEquals(new String(PACKAGES, StandardCharsets.UTF_8), Files.readString(stored.toPath()));
    }

    @Test
    void anAgentOfANewFlavorStartsTheDownloadOfItsFiles() throws Exception {
        // Ubuntu's offline meta first, then Debian's: the agents' global meta data lists both
        File globalMeta = new File(DCMetaDataUtil.getInstance().getClientDataDir(), "global-meta-data.xml");
        assertEquals("Success", call("POST", "initiateDownload").getString("status"));
        for (int i = 0; i < 150 && !(globalMeta.exists() && Files.readString(globalMeta.toPath()).contains("ubuntuofflinedetail")); i++) {
            Thread.sleep(100);
        }
        Properties agent = new Properties();
        agent.put("RESOURCE_ID", 402L);
        agent.put("MANAGED_STATUS", 61);
        agent.put("CUSTOMER_ID", 1L);
        agent.put("OS_PLATFORM", 3);
        agent.put("OSFAMILY_ID", 80L);
        SoMHandler.getInstance().addOrUpdateManagedComputer(agent);
        File stored = new File(DCMetaDataUtil.getInstance().getClientDataDir(), "patch-resources/linux/debian/offline-meta/Sources.gz");
        for (int i = 0; i < 150 && !stored.exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(stored.exists());
        for (int i = 0; i < 150 && !Files.readString(globalMeta.toPath()).contains("debianofflinedetail"); i++) {
            Thread.sleep(100);
        }
        String entries = Files.readString(globalMeta.toPath());
        // two entries, each with its platform
        assertTrue(entries.contains("DATA_KEY=\"ubuntuofflinedetail\"") && entries.contains("DATA_KEY=\"debianofflinedetail\"") && entries.split("PLATFORM=\"3\"").length == 3, entries);
    }
}
