package com.me.devicemanagement.framework.server.downloadmgr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DownloadManagerTest {
    private static final String LAST_MODIFIED = "Wed, 01 Jan 2025 00:00:00 GMT";
    private static HttpServer server;
    private static String baseUrl;

    @TempDir
    Path folder;

    @BeforeAll
    static void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/crs/meta.xml", exchange -> {
            if (LAST_MODIFIED.equals(exchange.getRequestHeaders().getFirst("If-Modified-Since"))) {
                exchange.sendResponseHeaders(304, -1);
            } else {
                byte[] body = ("<meta method=\"" + exchange.getRequestMethod() + "\"/>").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Last-Modified", LAST_MODIFIED);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    @Test
    void downloadsThenAnswersNotModifiedForTheSameLastModifiedTime() throws Exception {
        File dest = folder.resolve("conf/crs-meta-data.xml").toFile();
        DownloadStatus first = DownloadManager.getInstance().downloadFile(baseUrl + "/crs/meta.xml", dest.getPath(), null);
        assertEquals(0, first.getStatus());
        assertEquals(LAST_MODIFIED, first.getLastModifiedTime());
        assertEquals("<meta method=\"GET\"/>", Files.readString(dest.toPath()));

        Properties headers = new Properties();
        headers.setProperty("If-Modified-Since", first.getLastModifiedTime());
        Properties formData = new Properties();
        formData.setProperty("productcode", "EMS");
        DownloadStatus second = DownloadManager.getInstance().downloadFile(baseUrl + "/crs/meta.xml", dest.getPath(), formData, headers);
        assertEquals(10010, second.getStatus());
    }

    @Test
    void failuresCarryTheReasonTheCallersRetryOn() {
        String dest = folder.resolve("missing.xml").toString();
        DownloadStatus notFound = DownloadManager.getInstance().downloadFile(baseUrl + "/crs/missing.xml", dest, null);
        assertEquals(10008, notFound.getStatus());
        assertTrue(notFound.getErrorMessage().contains("404"));
        assertFalse(new File(dest).exists());

        DownloadStatus refused = DownloadManager.getInstance().downloadFile("http://127.0.0.1:1/crs/meta.xml", dest, null);
        assertEquals(10008, refused.getStatus());
        assertTrue(refused.getErrorMessage().contains("Connect"));

        DownloadStatus plainHttp = DownloadManager.getInstance().downloadFile(baseUrl + "/crs/meta.xml", dest, null, null,
                new SSLValidationType[]{SSLValidationType.ENFORCE_HTTPS});
        assertEquals(10008, plainHttp.getStatus());
        assertFalse(new File(dest).exists());
    }
}
