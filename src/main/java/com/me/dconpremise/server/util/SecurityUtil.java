/*
 * Keeps each customer's self-signed root CA in CustomerRootCACertificate: the certificate as PEM,
 * and the private key as PEM encrypted through the crypto API. The pair is read back decrypted,
 * either as a map keyed by the two file names or written out to files. Plain SQL over
 * RelationalAPI connections also reads a customer's proxy root certificate and counts the
 * certificate takers. Restoring throws until a root CA has been generated for the customer, and
 * generating again replaces that customer's row.
 */
package com.me.dconpremise.server.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.sym.server.mdm.certificates.CertificateUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * The on-premise server's security details: each customer's own root CA (DMRootCA.crt, and its key
 * DMRootCA.key kept encrypted) in CustomerRootCACertificate, the root certificate of a customer's
 * proxy (CustomerProxyRootCertificate), and how many agents and distribution servers have taken the
 * server's certificate (AgentCertificateSyncStatus).
 */
public class SecurityUtil extends com.adventnet.sym.server.util.SecurityUtil {

    private static Logger logger = Logger.getLogger("SecurityLogger");
    /**
     * Used both as the keys of the map that getCustomerRootCertAndKey returns and as the keys that
     * restoreCustomerRootCertificateFromDB looks up, so the two must stay in step.
     */
    public static final String ROOT_CERT_FILE = "DMRootCA.crt";
    public static final String ROOT_KEY_FILE = "DMRootCA.key";

    /** Makes the customer's root CA (RSA 2048, SHA256withRSA, ten years) and keeps it. */
    public static void generateCustomerRootCertificate(Long customerID) throws Exception {
        KeyPair keyPair = CertificateUtil.createRsaKeyPair(2048);
        // The subject carries only a common name built from the customer id, for example
        // DMRootCA-5 for customer 5. It is also used as the issuer below, which makes the
        // certificate self-signed.
        X500Name subject = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, "DMRootCA-" + customerID).build();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(subject, CertificateUtil.getRandomSerialNumber(), new Date(),
                CertificateUtil.getCertificateValidityEndDate(10), subject, keyPair.getPublic());
        CertificateUtil.addTypicalCAKeyUsages(builder);
        CertificateUtil.addSubjectKeyIdentifier(builder, keyPair.getPublic());
        // Marked critical, with a path length of 0, so the CA may sign end-entity certificates but
        // no further CA certificate under it.
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(0));
        // Signed with its own private key, the one whose public half the builder already holds.
        X509CertificateHolder holder = builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate()));
        // MERGE with KEY (CUSTOMER_ID) inserts or replaces the customer's row, so a second
        // generation overwrites the earlier root CA. Only the key goes through encryption; the
        // certificate is stored as plain PEM.
        update("MERGE INTO CustomerRootCACertificate (CUSTOMER_ID, ROOT_CERT, ROOT_KEY) KEY (CUSTOMER_ID) VALUES (?, ?, ?)",
                customerID, toPem(holder), ApiFactoryProvider.getCryptoAPI().encrypt(toPem(keyPair.getPrivate()), null));
        logger.log(Level.INFO, "Root certificate generated for customer {0}", customerID);
    }

    /** The customer's root certificate and key, PEM, by file name; empty when it has none. */
    public static Map<String, String> getCustomerRootCertAndKey(Long customerID) throws Exception {
        Map<String, String> certAndKey = new HashMap<>();
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT ROOT_CERT, ROOT_KEY FROM CustomerRootCACertificate WHERE CUSTOMER_ID = ?")) {
            statement.setLong(1, customerID);
            try (ResultSet resultSet = statement.executeQuery()) {
                // Only the first matching row is read, and no row leaves the map empty. The stored
                // key is decrypted before it is handed back.
                if (resultSet.next()) {
                    certAndKey.put(ROOT_CERT_FILE, resultSet.getString(1));
                    certAndKey.put(ROOT_KEY_FILE, ApiFactoryProvider.getCryptoAPI().decrypt(resultSet.getString(2), null));
                }
            }
        }
        return certAndKey;
    }

    /** Writes the customer's root certificate and key, as kept, to the two files. */
    public static void restoreCustomerRootCertificateFromDB(String rootCertPath, String rootKeyPath, Long customerID) throws Exception {
        Map<String, String> certAndKey = getCustomerRootCertAndKey(customerID);
        if (certAndKey.isEmpty()) {
            // Fails here, instead of writing empty files, when no root CA is kept for the
            // customer.
            throw new Exception("No root certificate kept for customer " + customerID);
        }
        for (String[] file : new String[][]{{rootCertPath, ROOT_CERT_FILE}, {rootKeyPath, ROOT_KEY_FILE}}) {
            File target = new File(file[0]);
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            // Writes the certificate and then the decrypted key, as UTF-8. Missing parent folders
            // were made just before, and an existing file is overwritten, since Files.write
            // truncates by default.
            Files.write(target.toPath(), certAndKey.get(file[1]).getBytes(StandardCharsets.UTF_8));
        }
        logger.log(Level.INFO, "Root certificate of customer {0} restored to {1}", new Object[]{customerID, rootCertPath});
    }

    /** The root certificate (proxyRootCert) and its file name (fileName) of the customer's proxy; empty when none. */
    public static Map<String, String> getProxyRootCertAndFileName(Long customerID) throws Exception {
        Map<String, String> proxyRoot = new HashMap<>();
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT ROOT_CERT, FILE_NAME FROM CustomerProxyRootCertificate WHERE CUSTOMER_ID = ?")) {
            statement.setLong(1, customerID);
            try (ResultSet resultSet = statement.executeQuery()) {
                // The first matching row fills both entries, and no row leaves the map empty.
                if (resultSet.next()) {
                    proxyRoot.put("proxyRootCert", resultSet.getString(1));
                    proxyRoot.put("fileName", resultSet.getString(2));
                }
            }
        }
        return proxyRoot;
    }

    /** The agents and distribution servers that take the server's certificate. */
    public static int getAgentDSCount() {
        // One statement adds the managed computer count to the count of branch offices with a
        // distribution server; for example, 40 computers and 3 such offices give 43.
        return count("SELECT (SELECT COUNT(*) FROM ManagedComputer) + (SELECT COUNT(*) FROM BranchOfficeDetails WHERE HAS_DS = TRUE)");
    }

    /** Of those, the ones that have taken the server's current certificate. */
    public static int getCertificateSyncStatusCount() {
        return count("SELECT COUNT(*) FROM AgentCertificateSyncStatus WHERE IS_SYNCED = TRUE");
    }

    private static int count(String sql) {
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = connection.prepareStatement(sql);
             ResultSet resultSet = statement.executeQuery()) {
            // An empty result, or any failure (logged with its SQL), gives 0 instead of an
            // exception.
            return resultSet.next() ? resultSet.getInt(1) : 0;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while counting: " + sql, ex);
            return 0;
        }
    }

    private static void update(String sql, Object... values) throws Exception {
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                // Values are bound in the order given, to JDBC's 1-based parameter positions.
                statement.setObject(i + 1, values[i]);
            }
            statement.executeUpdate();
        }
    }

    private static String toPem(Object object) throws Exception {
        StringWriter writer = new StringWriter();
        // The PEM writer is closed before toString so that its buffered output is flushed into the
        // StringWriter; reading earlier could return incomplete text.
        try (JcaPEMWriter pemWriter = new JcaPEMWriter(writer)) {
            pemWriter.writeObject(object);
        }
        return writer.toString();
    }
}
