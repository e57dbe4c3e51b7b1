package com.me.dconpremise.integration.dc.vulnintegration;

import com.adventnet.db.api.RelationalAPI;
import com.me.devicemanagement.onpremise.server.util.DBUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * On-premise helpers of the vulnerability scanner integrations: the scanner's own certificate
 * (kept in a keystore on the server) and the database the server runs on.
 */
public class VulnIntegrationOPUtil {
    private static Logger logger = Logger.getLogger("VulnerabilityIntegrationLogger");
    private static VulnIntegrationOPUtil vulnIntegrationOPUtil = null;

    public static synchronized VulnIntegrationOPUtil getInstance() {
        if (vulnIntegrationOPUtil == null) {
            vulnIntegrationOPUtil = new VulnIntegrationOPUtil();
        }
        return vulnIntegrationOPUtil;
    }

    /** TLS that trusts the certificates of the keystore; null when it can't be read. */
    public SSLSocketFactory getSSLSocketFactory(String keystorePath, String passphrase) {
        try (InputStream in = new FileInputStream(keystorePath)) {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(in, passphrase == null ? null : passphrase.toCharArray());
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
            return sslContext.getSocketFactory();
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read the scanner's keystore " + keystorePath, ex);
            return null;
        }
    }

    /** Whether the server runs on a SQL Server older than 2012 (major version 11). */
    public Boolean isOldMSSQL() throws Exception {
        if (!DBUtil.isMSSQL()) {
            return false;
        }
        try (Connection connection = RelationalAPI.getInstance().getConnection()) {
            return connection.getMetaData().getDatabaseMajorVersion() < 11;
        }
    }
}
