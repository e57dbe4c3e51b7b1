/*
 * Posts agent requests to /redhatStatus on a server started once per class. The requests send no
 * Authorization header, and no rows are seeded except those a test adds itself. post builds the
 * URL from an actionToCall query and returns only the status code. The tests cover edition
 * reports, refusal of malformed or unnominated agents, and a checksum-checked repository file
 * upload from a nominated agent.
 */
package com.me.uems.patch_mgmt.redhat_settings.onpremise.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.me.dconpremise.start.DCStarter;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RedhatStatusServletTest {

    private static int port;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("http.port", "0");
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        port = DCStarter.startServer();
    }

    @AfterAll
    static void stop() {
        DCStarter.stopServer();
    }

    /**
     * The XML goes as text/xml; the response body is read and then dropped.
     */
    private static int post(String query, String xml) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/redhatStatus?" + query))
                .header("Content-Type", "text/xml").POST(HttpRequest.BodyPublishers.ofString(xml)).build(),
                HttpResponse.BodyHandlers.ofString()).statusCode();
    }

    @Test
    void agentReportsItsRedHatEditionOnce() throws Exception {
        String edition = "<DataObject><RHEditionInNw CUSTOMER_ID=\"1\" OS_EDITION=\"Server\" OS_VERSION=\"7\" ARCHITECTURE=\"X86_64\"/></DataObject>";
        // Two agents of customer 1 report the same Server 7 X86_64 edition.
        assertEquals(200, post("actionToCall=versionAddition&ResourceID=101", edition));
        assertEquals(200, post("actionToCall=versionAddition&ResourceID=102", edition));

        DataObject stored = DataAccess.get("RHEditionInNw", new Criteria(Column.getColumn("RHEditionInNw", "CUSTOMER_ID"), 1L, QueryConstants.EQUAL));
        // The second identical report adds no row, and OS_EDITION is stored in lower case as
        // "server" although "Server" was sent.
        assertEquals(1, stored.size("RHEditionInNw"));
        assertEquals("server", stored.getFirstValue("RHEditionInNw", "OS_EDITION"));
    }

    @Test
    void badOrNotNominatedAgentIsRefused() throws Exception {
        // A non-numeric ResourceID answers 400. The numeric 103, never nominated, answers 403.
        assertEquals(400, post("actionToCall=pluginStatusUpdate&ResourceID=abc", "<DataObject/>"));
        assertEquals(403, post("actionToCall=pluginStatusUpdate&ResourceID=103", "<DataObject/>"));
    }

    @Test
    void nominatedAgentUploadsTheRepositoryMeta() throws Exception {
        com.adventnet.persistence.WritableDataObject nominated = new com.adventnet.persistence.WritableDataObject();
        com.adventnet.persistence.Row row = new com.adventnet.persistence.Row("NominatedAgents");
        row.set("RESOURCE_ID", 104L);
        row.set("CUSTOMER_ID", 1L);
        row.set("OS_EDITION", "server");
        nominated.addRow(row);
        DataAccess.add(nominated);
        // The row is added through DataAccess directly, so the cache is reloaded before the upload
        // that needs agent 104 nominated.
        com.adventnet.sym.server.patch.util.NominatedRedhatAgentsCache.getInstance().reload();

        byte[] repomd = "<repomd/>".getBytes(java.nio.charset.StandardCharsets.UTF_8);
        // HexFormat.of() gives lowercase hex of the SHA-256 of the exact bytes sent, which the
        // stored CHECKSUM must equal.
        String sha256 = java.util.HexFormat.of().formatHex(java.security.MessageDigest.getInstance("SHA-256").digest(repomd));
        // The query ends in an empty checksum= so each request can append its own value.
        String query = "actionToCall=pluginFileUpload&ResourceID=104&filename=repomd.xml&repoName=rhel-8-for-x86_64-baseos-rpms-1-2"
                + "&version=1700000000&productId=7&checksumType=SHA256&checksum=";
        // Checksum "0" does not match the body, and the upload answers 403, the same code as an
        // unnominated agent.
        HttpResponse<String> refused = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/redhatStatus?" + query + "0"))
                .header("Content-Type", "application/octet-stream").POST(HttpRequest.BodyPublishers.ofByteArray(repomd)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(403, refused.statusCode());
        HttpResponse<String> stored = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/redhatStatus?" + query + sha256))
                .header("Content-Type", "application/octet-stream").POST(HttpRequest.BodyPublishers.ofByteArray(repomd)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, stored.statusCode());
        // The meta row is found by FLAVORID 32 although the query passes no flavor.
        DataObject meta = DataAccess.get("LocalOfflineMeta", new Criteria(Column.getColumn("LocalOfflineMeta", "FLAVORID"), 32, QueryConstants.EQUAL));
        assertEquals(1, meta.size("LocalOfflineMeta"));
        assertEquals(sha256, meta.getFirstValue("LocalOfflineMeta", "CHECKSUM"));
    }
}
