/*
 * Serves a small download repository from the JDK HTTP server: a JSON index that maps each key to
 * a path and a SHA-256 checksum, plus the XML file that both keys point to. startRepository sets
 * crs.base.url to the server's root before any test, and stopRepository clears it. For a key whose
 * checksum matches, the download util is expected to return status 0 and write the bytes. On a
 * checksum mismatch it is expected to return 10009 when checking is on and 0 when checking is off.
 * A key missing from the index is expected to give 404.
 */
package com.adventnet.sym.server.crawler.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.me.devicemanagement.framework.server.dms.DMSDownloadEvent;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DBSyncDMSDownloadUtilTest {
    private static HttpServer server;
    private static final byte[] META_XML = "<crs-meta-data/>".getBytes(StandardCharsets.UTF_8);

    @BeforeAll
    static void startRepository() throws Exception {
        // Builds the hex SHA-256 of the served XML, two lowercase digits per byte, so the
        // crs-meta-data entry matches what is downloaded.
        StringBuilder sha = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(META_XML)) {
            sha.append(String.format("%02x", b));
        }
        // os-detection-gz points at the same file but carries checksum 00, which can never equal a
        // 64-digit SHA-256 hex string, so it fails only when the check is on.
        String meta = "{\"crs-meta-data\": {\"path\": \"crs-meta-data.xml\", \"checksum\": \"" + sha + "\"},"
                + " \"os-detection-gz\": {\"path\": \"crs-meta-data.xml\", \"checksum\": \"00\"}}";
        // Port 0 binds a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        serve("/crs/dms-meta.json", meta.getBytes(StandardCharsets.UTF_8));
        serve("/crs/crs-meta-data.xml", META_XML);
        server.start();
        System.setProperty("crs.base.url", "http://localhost:" + server.getAddress().getPort() + "/crs/");
    }

    private static void serve(String path, byte[] body) {
        // Each context answers any request method with 200 and its fixed body; the length passed
        // to sendResponseHeaders must equal the number of bytes written.
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    @AfterAll
    static void stopRepository() {
        server.stop(0);
        System.clearProperty("crs.base.url");
    }

    @Test
    void downloadsTheFilePublishedUnderItsKey(@TempDir Path dir) throws Exception {
        File dest = dir.resolve("conf/crs-meta-data.xml").toFile();
        // The third argument turns checksum checking on. The conf folder does not exist yet in the
        // temp dir, so the download has to create it for the read below to succeed.
        DMSDownloadEvent event = DBSyncDMSDownloadUtil.getInstance().downloadFile("crs-meta-data", dest.getPath(), true, null, null);
        assertEquals(0, event.getDownloadStatus().getStatus());
        assertEquals("<crs-meta-data/>", new String(Files.readAllBytes(dest.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    void checksumMismatchAndUnknownKeyFail(@TempDir Path dir) throws Exception {
        DBSyncDMSDownloadUtil util = DBSyncDMSDownloadUtil.getInstance();
        assertEquals(10009, util.downloadFile("os-detection-gz", dir.resolve("os.gz").toString(), true, null, null).getStatusCode());
        // Same key with the check off: the mismatching checksum is ignored and the download is
        // expected to succeed.
        assertEquals(0, util.downloadFile("os-detection-gz", dir.resolve("os2.gz").toString(), false, null, null).getStatusCode());
        // upload-patches is absent from the index, so 404 is expected.
        assertEquals(404, util.downloadFile("upload-patches", dir.resolve("up.json").toString(), true, null, null).getStatusCode());
    }
}
