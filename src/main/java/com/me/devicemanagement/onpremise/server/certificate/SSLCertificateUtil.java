package com.me.devicemanagement.onpremise.server.certificate;

import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The web server's certificates: the CA certificate that issued the server's certificate, at the
 * web setting server.ca.certificate (under the server home; the server's own DMRootCA.crt when
 * not set).
 */
public class SSLCertificateUtil {

    private static Logger logger = Logger.getLogger("SecurityLogger");
    private static SSLCertificateUtil sslCertificateUtil = null;

    public static synchronized SSLCertificateUtil getInstance() {
        if (sslCertificateUtil == null) {
            sslCertificateUtil = new SSLCertificateUtil();
        }
        return sslCertificateUtil;
    }

    public String getServerCACertificateFilePath() {
        String relativePath = "conf" + File.separator + "DMRootCA.crt";
        try {
            relativePath = WebServerUtil.getWebServerSettings().getProperty("server.ca.certificate", relativePath);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read the web settings", ex);
        }
        return SyMUtil.getInstallationDir() + File.separator + relativePath;
    }
}
