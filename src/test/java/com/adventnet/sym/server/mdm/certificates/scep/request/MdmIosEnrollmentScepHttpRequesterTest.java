package com.adventnet.sym.server.mdm.certificates.scep.request;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.mdm.server.util.MDMFeatureParamsHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MdmIosEnrollmentScepHttpRequesterTest {

    private static final String PATH = "/mdm/enrollment/identitycertificate/scep";
    private HttpServer scepServlet;

    /** The server's own SCEP servlet: answers GetCACaps, echoes a PKIOperation body, 500 otherwise. */
    @BeforeEach
    void startScepServlet() throws Exception {
        scepServlet = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        scepServlet.createContext(PATH, exchange -> {
            String query = exchange.getRequestURI().getQuery();
            byte[] body = query.startsWith("operation=GetCACaps") ? "POSTPKIOperation\nSHA-256".getBytes(StandardCharsets.UTF_8)
                    : query.startsWith("operation=PKIOperation") && "POST".equals(exchange.getRequestMethod()) ? exchange.getRequestBody().readAllBytes() : null;
            exchange.sendResponseHeaders(body == null ? 500 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        scepServlet.start();
        System.setProperty("http.port", String.valueOf(scepServlet.getAddress().getPort()));
        MDMFeatureParamsHandler.updateMDMFeatureParameter("MobileConfigWithApns", false);
    }

    @AfterEach
    void stopScepServlet() {
        scepServlet.stop(0);
        System.clearProperty("http.port");
    }

    @Test
    void requestsGoToTheServersOwnScepServlet() throws Exception {
        assertArrayEquals("POSTPKIOperation\nSHA-256".getBytes(StandardCharsets.UTF_8),
                MdmIosEnrollmentScepHttpRequester.makeHttpRequest(PATH, "operation=GetCACaps&message=ca", "GET", null).readAllBytes());
        byte[] pkiMessage = {48, -126, 1, 2, 3};
        assertArrayEquals(pkiMessage, MdmIosEnrollmentScepHttpRequester.makeHttpRequest(PATH, "operation=PKIOperation", "POST", pkiMessage).readAllBytes());
        assertFalse(MDMFeatureParamsHandler.getInstance().isFeatureEnabled("MobileConfigWithApns"));
    }

    @Test
    void failuresGiveNullAndOnlyUnreachableServletSwitchesToApnsMobileConfig() {
        assertThrows(IllegalArgumentException.class, () -> MdmIosEnrollmentScepHttpRequester.makeHttpRequest("/other", "operation=GetCACaps", "GET", null));
        assertNull(MdmIosEnrollmentScepHttpRequester.makeHttpRequest(PATH, "operation=Unknown", "GET", null));
        assertFalse(MDMFeatureParamsHandler.getInstance().isFeatureEnabled("MobileConfigWithApns"));
        scepServlet.stop(0);
        assertNull(MdmIosEnrollmentScepHttpRequester.makeHttpRequest(PATH, "operation=GetCACaps", "GET", null));
        assertTrue(MDMFeatureParamsHandler.getInstance().isFeatureEnabled("MobileConfigWithApns"));
    }
}
