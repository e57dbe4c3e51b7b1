/*
 * Runs a local HTTP server as the patch-database repository, points crs.base.url at it, and
 * downloads the meta XML through the patch DB sync API. The meta JSON reports whatever checksum
 * the static field holds at request time, so the test first sets a value that cannot match and
 * checks the failure code plus the error key and URL recorded for the last sync, then sets the
 * SHA-256 of the served XML and expects 0.
 */
package com.me.dconpremise.server.crawler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.sym.server.crawler.DBCrawlerSyncUtil;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.dc.server.factory.PatchDBSyncApi;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PatchDBSyncApiImplTest {
    private static HttpServer server;
    /**
     * Read by the handler on every request, so changing it between downloads changes what the
     * repository reports.
     */
    private static String checksum = "";

    /** A patch-database repository publishing crs-meta-data.xml with the checksum the test sets. */
    @BeforeAll
    static void startRepository() throws Exception {
        // Port 0 binds a free port, which is read back below to build the base URL.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/crs/dms-meta.json", exchange -> send(exchange, "{\"crs-meta-data\": {\"path\": \"crs-meta-data.xml\", \"checksum\": \"" + checksum + "\"}}"));
        server.createContext("/crs/crs-meta-data.xml", exchange -> send(exchange, "<crs-meta-data/>"));
        server.start();
        System.setProperty("crs.base.url", "http://localhost:" + server.getAddress().getPort() + "/crs/");
    }

    private static void send(com.sun.net.httpserver.HttpExchange exchange, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The exact length is sent before the body; closing the stream ends the exchange.
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @AfterAll
    static void stopRepository() {
        server.stop(0);
        // Removes the base URL set at startup once the server is gone.
        System.clearProperty("crs.base.url");
    }

    @Test
    void aMetaFileFailingItsChecksumIsRecordedAsTheLastSyncError(@TempDir Path dir) throws Exception {
        PatchDBSyncApi api = DCApiFactoryProvider.getPatchDBSyncApi();
        // Two hex digits can never equal the 64-digit digest of the served XML.
        checksum = "00";
        assertEquals(10009, api.downloadCRSMetaXML(dir.resolve("crs-meta-data.xml").toString(), null, DBSyncHandler.getInstance()));
        assertEquals("dc.patch.updatedb.integrity_verification_failed", PatchUtil.getInstance().getPatchReportParameter("LAST_DB_UPDATE_ERROR_MSG_KEY"));
        assertTrue(DBCrawlerSyncUtil.getStaticCrawlerParam("CHECKSUM_MISMATCH_CRS_URL").endsWith("crs-meta-data.xml"));

        checksum = sha256("<crs-meta-data/>");
        // With the matching digest the same call returns 0.
        assertEquals(0, api.downloadCRSMetaXML(dir.resolve("crs-meta-data.xml").toString(), null, DBSyncHandler.getInstance()));
    }

    private static String sha256(String text) throws Exception {
        StringBuilder sha = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            // %02x prints each byte as two lowercase hex digits, padding small values and taking
            // negative bytes as 0 to 255, so -1 becomes ff; the 32 digest bytes give 64 digits.
            sha.append(String.format("%02x", b));
        }
        return sha.toString();
    }
}
