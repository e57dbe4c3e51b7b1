package com.me.devicemanagement.onpremise.server.certificate.client;

import com.me.devicemanagement.onpremise.start.util.WebServerUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Client certificate authentication of the agents, as the web settings have it.
 */
public class ClientCertificateUtil {
    private static Logger logger = Logger.getLogger("SecurityLogger");
    private static ClientCertificateUtil clientCertificateUtil = null;

    public static synchronized ClientCertificateUtil getInstance() {
        if (clientCertificateUtil == null) {
            clientCertificateUtil = new ClientCertificateUtil();
        }
        return clientCertificateUtil;
    }

    /** The serial number of the secure gateway's client certificate (security parameter SGS_CLIENT_CERT_SERIAL_NUMBER); null when none. */
    public String getSgsClientCertSerialNumber() {
        return com.me.devicemanagement.framework.server.util.SecurityUtil.getAdvancedSecurityDetail("SGS_CLIENT_CERT_SERIAL_NUMBER");
    }

    public boolean isClientCertAuthEnabledFromWebSettings() {
        try {
            return Boolean.parseBoolean(WebServerUtil.getWebServerSettings().getProperty("enable.client.cert.auth"));
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while reading the web settings", ex);
            return false;
        }
    }
}
