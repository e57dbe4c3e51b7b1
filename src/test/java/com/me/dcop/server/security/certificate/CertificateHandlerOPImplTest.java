package com.me.dcop.server.security.certificate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.me.dconpremise.server.admin.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.util.SecurityUtil;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** The agents' certificate bundle (SecureCommDetails) of a customer. */
class CertificateHandlerOPImplTest {

    private static X509Certificate parse(String pem) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void theBundleCarriesTheCustomerAndServerRootsAndTheCertificateKind() throws Exception {
        Path home = Files.createTempDirectory("server-home");
        System.setProperty("server.home", home.toString());
        Long customerID = CustomerInfoUtil.getInstance().addCustomer("Acme", new Properties());
        CustomerInfoUtil.getInstance().generateRootCertificateForCustomer(customerID);
        CertificateHandlerOPImpl handler = new CertificateHandlerOPImpl();

        Map<String, String> bundle = handler.createCertificateJson(customerID);
        X509Certificate customerRoot = parse(bundle.get("customerRootCert"));
        assertEquals("CN=DMRootCA-" + customerID, customerRoot.getSubjectX500Principal().getName());
        assertEquals("0", bundle.get("SC_VALUE"));
        assertEquals("1", bundle.get("currentCertificateType"));
        assertFalse(bundle.containsKey("serverRootCert") || bundle.containsKey("importedRootCert") || bundle.containsKey("queuedRootCert"));

        // the server's own root, a queued certificate, trusted communication, and kind 4 told as 1
        Files.createDirectories(home.resolve("conf"));
        Files.write(home.resolve("conf").resolve("DMRootCA.crt"), bundle.get("customerRootCert").getBytes(StandardCharsets.UTF_8));
        SecurityUtil.updateAdvancedSecurityDetail("QUEUED_CERTIFICATE_CHAIN", bundle.get("customerRootCert"));
        SecurityUtil.updateAdvancedSecurityDetail(SecurityUtil.TRUSTED_COMMUNICATION, "1");
        WebServerUtil.addOrUpdateWebServerProps("certificate.type", "4");
        com.me.devicemanagement.framework.start.util.WebServerUtil.getWebServerSettings(false);
        bundle = handler.createCertificateJson(customerID);
        assertEquals(customerRoot, parse(bundle.get("serverRootCert")));
        assertTrue(bundle.get("queuedRootCert").length() > 100);
        assertEquals("1", bundle.get("SC_VALUE"));
        assertEquals("1", bundle.get("currentCertificateType"));
        assertNull(bundle.get("proxyRootCert"));

        // a third-party certificate (kind 2) sends no server root
        WebServerUtil.addOrUpdateWebServerProps("certificate.type", "2");
        com.me.devicemanagement.framework.start.util.WebServerUtil.getWebServerSettings(false);
        bundle = handler.createCertificateJson(customerID);
        assertEquals("2", bundle.get("currentCertificateType"));
        assertFalse(bundle.containsKey("serverRootCert"));
    }

    @Test
    void theKeptRootIsRestoredAndTheSyncedAgentsCounted() throws Exception {
        Path home = Files.createTempDirectory("server-home");
        System.setProperty("server.home", home.toString());
        Long customerID = CustomerInfoUtil.getInstance().addCustomer("Globex", new Properties());
        CustomerInfoUtil.getInstance().generateRootCertificateForCustomer(customerID);
        CertificateHandlerOPImpl handler = new CertificateHandlerOPImpl();

        Path cert = home.resolve("restore").resolve("DMRootCA.crt");
        Path key = home.resolve("restore").resolve("DMRootCA.key");
        handler.restoreCustomerCertificate(customerID, cert.toString(), key.toString());
        assertEquals("CN=DMRootCA-" + customerID, parse(new String(Files.readAllBytes(cert), StandardCharsets.UTF_8)).getSubjectX500Principal().getName());
        assertTrue(new String(Files.readAllBytes(key), StandardCharsets.UTF_8).startsWith("-----BEGIN RSA PRIVATE KEY-----")
                || new String(Files.readAllBytes(key), StandardCharsets.UTF_8).startsWith("-----BEGIN PRIVATE KEY-----"));

        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            statement.executeUpdate("INSERT INTO ManagedComputer (RESOURCE_ID) VALUES (11), (12), (13)");
            statement.executeUpdate("INSERT INTO AgentCertificateSyncStatus (RESOURCE_ID, IS_SYNCED) VALUES (11, TRUE), (12, FALSE)");
        }
        Map counts = handler.getCertSyncVsEndpointsCount();
        assertEquals(3, counts.get("endpointsCount"));
        assertEquals(1, counts.get("certSyncCount"));
    }
}
