/*
 * Serves the login handler from an embedded Jetty server and checks where it sends a browser once
 * HTTPS is on. The /login servlet calls productSpecificHandling and writes the page only when that
 * call returns true. The error-page servlet echoes messageTitle and accessMessage from the
 * request. With HTTPS off, the page is served with a 20-character salt. With HTTPS on, the
 * server's own certificate and a certificate for another host each lead to an error title, while a
 * certificate for localhost leads to a 302 redirect to https on port 8443.
 */
package com.me.dconpremise.webclient.configurations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;
import java.io.File;
import java.math.BigInteger;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Date;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import com.me.dcop.securitysettings.api.core.DCSecuritySettingsImpl;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DCLoginHandlerTest {

    private static Server server;
    private static int port;
    /**
     * Redirects are not followed, so the tests can read the 302 status and its Location header
     * themselves.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NEVER).build();

    /** The login page: the handler prepares it, then the page shows what it was given. */
    @BeforeAll
    static void loginPage() throws Exception {
        // The expected https addresses below use this port.
        System.setProperty("https.port", "8443");
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        // No port is set on the connector, so Jetty binds a free one, and its number is read back
        // after start.
        connector.setHost("localhost");
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.addServlet(new ServletHolder(new HttpServlet() {
            protected void doGet(HttpServletRequest request, HttpServletResponse response) throws java.io.IOException {
                // When the handler returns false, the servlet writes nothing, so the response is
                // whatever the handler produced, either a redirect or the error page.
                if (new DCLoginHandler().productSpecificHandling(request, response, null)) {
                    response.getWriter().print("login page " + request.getAttribute("loginPageCsrfPreventionSalt"));
                }
            }
        }), "/login");
        context.addServlet(new ServletHolder(new HttpServlet() {
            protected void doGet(HttpServletRequest request, HttpServletResponse response) throws java.io.IOException {
                response.getWriter().print(request.getAttribute("messageTitle") + "|" + request.getAttribute("accessMessage"));
            }
        }), "/jsp/common/httpsErrorPage.jsp");
        server.setHandler(context);
        server.start();
        port = connector.getLocalPort();
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    private static HttpResponse<String> get(String pathAndQuery) throws Exception {
        return CLIENT.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + pathAndQuery)).GET().build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Makes a self-issued RSA certificate valid for one day, with the given host as its common
     * name. The method writes it as PEM to conf/server.crt and sets certificate.type to 2, unlike
     * the 1 used below with the server's own certificate.
     */
    private static void serverCertificate(String hostName) throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        X500Name subject = new X500Name("CN=" + hostName);
        java.security.cert.X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(subject,
                BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86400000L), subject, keys.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        File crt = new File(SyMUtil.getInstallationDir(), "conf/server.crt");
        crt.getParentFile().mkdirs();
        // getMimeEncoder breaks the Base64 text into 76-character lines, as PEM files expect.
        Files.writeString(crt.toPath(), "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(certificate.getEncoded())
                + "\n-----END CERTIFICATE-----\n", StandardCharsets.US_ASCII);
        WebServerUtil.addOrUpdateWebServerProps("certificate.type", "2");
    }

    @Test
    void withHttpsOnTheLoginPageMovesToHttpsOnlyWhenTheCertificateFits() throws Exception {
        // With HTTPS off, the handler lets the page through, and the salt it puts on the request
        // must be exactly 20 letters or digits.
        DCSecuritySettingsImpl.updateHttpsEnabledStatus(false);
        HttpResponse<String> plain = get("/login");
        assertEquals(200, plain.statusCode());
        assertTrue(plain.body().matches("login page [A-Za-z0-9]{20}"), plain.body());

        DCSecuritySettingsImpl.updateHttpsEnabledStatus(true);
        // the server home outlives a test class: start from the server's own certificate
        new File(SyMUtil.getInstallationDir(), "conf/server.crt").delete();
        WebServerUtil.addOrUpdateWebServerProps("certificate.type", "1");
        // the server's own self-signed certificate: the browser would warn, so the page says so
        assertEquals("dc.security_self_signed_error_title|null", get("/login").body());

        serverCertificate("server.example.com");
        // A certificate for server.example.com does not match localhost, the host the request came
        // in on. The mismatch title is therefore shown, together with the https address built from
        // the certificate's name and port 8443.
        assertEquals("dc.security_host_mismatch_error_title|https://server.example.com:8443/configurations", get("/login").body());

        // With a certificate that names localhost, the host fits, so the handler redirects instead
        // of showing an error.
        serverCertificate("localhost");
        HttpResponse<String> moved = get("/login");
        assertEquals(302, moved.statusCode());
        assertEquals("https://localhost:8443/configurations", moved.headers().firstValue("Location").orElse(null));

        // a plug-in's sign-in goes to the integrations page, with its query
        assertEquals("https://localhost:8443/integrations?isSpicePlugin=true", get("/login?isSpicePlugin=true").headers().firstValue("Location").orElse(null));
    }
}
