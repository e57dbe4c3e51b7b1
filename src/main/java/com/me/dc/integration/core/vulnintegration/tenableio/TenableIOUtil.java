package com.me.dc.integration.core.vulnintegration.tenableio;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The credentials of the threat scanner integration (TenableIOCredentials: APIKEY and SECRETKEY,
 * kept encrypted, type 9), which the CrowdStrike import takes a new token with.
 */
public class TenableIOUtil {
    private static Logger logger = Logger.getLogger("ThreatScannerIntegrationLogger");
    private static TenableIOUtil instance = null;

    public static synchronized TenableIOUtil getInstance() {
        if (instance == null) {
            instance = new TenableIOUtil();
        }
        return instance;
    }

    /** apiKey and secretKey, decrypted; empty when none are kept. */
    public Properties getTenableIOCredentials() {
        Properties credentials = new Properties();
        try {
            Row row = DataAccess.get("TenableIOCredentials", (com.adventnet.ds.query.Criteria) null).getRow("TenableIOCredentials");
            if (row != null) {
                credentials.setProperty("apiKey", ApiFactoryProvider.getCryptoAPI().decrypt((String) row.get("APIKEY"), 9));
                credentials.setProperty("secretKey", ApiFactoryProvider.getCryptoAPI().decrypt((String) row.get("SECRETKEY"), 9));
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading the threat scanner credentials", e);
        }
        return credentials;
    }
}
