/*
 * Tests DownloadManager.downloadFile against local servers. The main server is HTTP on a free
 * loopback port; its meta.xml handler echoes the request method and honours If-Modified-Since. One
 * test also runs an HTTPS server with a newly made self-signed certificate. The HTTP server is
 * started once for the class and its base URL is shared. Each test writes into its own JUnit temp
 * folder and checks the DownloadStatus codes and whether the destination file exists.
 */
package com.me.devicemanagement.framework.server.downloadmgr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Properties;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DownloadManagerTest {
    /**
     * Sent as Last-Modified, and If-Modified-Since must equal it exactly to get a 304; the first
     * test feeds back the value its first download reported.
     */
    private static final String LAST_MODIFIED = "Wed, 01 Jan 2025 00:00:00 GMT";
    private static HttpServer server;
    private static String baseUrl;

    @TempDir
    Path folder;

    @BeforeAll
    static void startServer() throws Exception {
        // Port 0 lets the system choose a free port, and baseUrl reads the real port after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/crs/meta.xml", exchange -> {
            // Exact string match: any other If-Modified-Since value, or none, gets a full 200
            // reply.
            if (LAST_MODIFIED.equals(exchange.getRequestHeaders().getFirst("If-Modified-Since"))) {
                // A length of -1 sends no response body, as a 304 requires.
                exchange.sendResponseHeaders(304, -1);
            } else {
                // The body names the request method, so the test can see that downloadFile used
                // GET.
                byte[] body = ("<meta method=\"" + exchange.getRequestMethod() + "\"/>").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Last-Modified", LAST_MODIFIED);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            // Closing the exchange also ends the 304 path, which never opened a body stream.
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
        // conf does not exist yet in the new temp folder, so reading the file afterwards shows
        // that the download created the parent folder.
        File dest = folder.resolve("conf/crs-meta-data.xml").toFile();
        DownloadStatus first = DownloadManager.getInstance().downloadFile(baseUrl + "/crs/meta.xml", dest.getPath(), null);
        // A completed download reports status 0 together with the server's Last-Modified value.
        assertEquals(0, first.getStatus());
        assertEquals(LAST_MODIFIED, first.getLastModifiedTime());
        assertEquals("<meta method=\"GET\"/>", Files.readString(dest.toPath()));

        // The second call sends the first reply's Last-Modified back as If-Modified-Since, plus a
        // productcode form field; the server answers 304, which downloadFile reports as 10010.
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
        // An unmapped path gives 404: status 10008, 404 in the message, and no file at dest.
        DownloadStatus notFound = DownloadManager.getInstance().downloadFile(baseUrl + "/crs/missing.xml", dest, null);
        assertEquals(10008, notFound.getStatus());
        assertTrue(notFound.getErrorMessage().contains("404"));
        assertFalse(new File(dest).exists());

        // Port 1 on loopback normally has no listener, so the connection is refused and the
        // message mentions Connect.
        DownloadStatus refused = DownloadManager.getInstance().downloadFile("http://127.0.0.1:1/crs/meta.xml", dest, null);
        assertEquals(10008, refused.getStatus());
        assertTrue(refused.getErrorMessage().contains("Connect"));

        // ENFORCE_HTTPS refuses the http URL with the same 10008 status, and no file is written.
        DownloadStatus plainHttp = DownloadManager.getInstance().downloadFile(baseUrl + "/crs/meta.xml", dest, null, null,
                new SSLValidationType[]{SSLValidationType.ENFORCE_HTTPS});
        assertEquals(10008, plainHttp.getStatus());
        assertFalse(new File(dest).exists());
    }

    @Test
    void aCertificateThatFailsValidationFailsTheDownload() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        X500Name name = new X500Name("CN=127.0.0.1");
        // Self-signed: issuer and subject share one name, and the certificate is valid from one
        // minute ago for a day.
        X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
                new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 86400000L), name, keyPair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        // PKCS12 keystore created in memory by load(null, null), holding the key and its
        // one-certificate chain under an empty password.
        keyStore.setKeyEntry("self-signed", keyPair.getPrivate(), new char[0], new X509Certificate[]{certificate});
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, new char[0]);
        SSLContext context = SSLContext.getInstance("TLS");
        // Only key managers are given, so this context presents the certificate while trust
        // managers and randomness use the defaults.
        context.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer httpsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(context));
        httpsServer.createContext("/crs/meta.xml", exchange -> {
            byte[] body = "<meta/>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // Started only for this test, on its own free port.
        httpsServer.start();
        try {
            String dest = folder.resolve("intercepted.xml").toString();
            // The self-signed certificate is set up nowhere as trusted, so the download is
            // expected to fail with 10008 and leave no file.
            DownloadStatus status = DownloadManager.getInstance().downloadFile("https://127.0.0.1:" + httpsServer.getAddress().getPort() + "/crs/meta.xml", dest, null);
            assertEquals(10008, status.getStatus());
            assertFalse(new File(dest).exists());
        } finally {
            // Stopping in finally releases the port even when an assertion fails.
            httpsServer.stop(0);
        }
    }
}
