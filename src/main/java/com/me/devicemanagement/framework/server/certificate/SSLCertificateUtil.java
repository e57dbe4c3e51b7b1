package com.me.devicemanagement.framework.server.certificate;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * The web server's certificate (conf/server.crt under the server home): whether it is the
 * server's own self-signed one (certificate.type 1) or one the administrator installed, and the
 * host names it is issued for (subject common name and DNS alternative names, "*." wildcards).
 */
public class SSLCertificateUtil {

    private static final Logger LOGGER = Logger.getLogger("SecurityLogger");
    private static SSLCertificateUtil sslCertificateUtil = null;

    public static synchronized SSLCertificateUtil getInstance() {
        if (sslCertificateUtil == null) {
            sslCertificateUtil = new SSLCertificateUtil();
        }
        return sslCertificateUtil;
    }

    public String getServerCertificateFilePath() {
        return SyMUtil.getInstallationDir() + File.separator + "conf" + File.separator + "server.crt";
    }

    public boolean isThirdPartySSLInstalled() {
        return ApiFactoryProvider.getServerSettingsAPI().getCertificateType() != 1;
    }

    private List<String> getHostNames() throws Exception {
        X509Certificate certificate = CertificateUtils.loadX509CertificateFromFile(new File(getServerCertificateFilePath()));
        List<String> names = new ArrayList<>();
        for (Rdn rdn : new LdapName(certificate.getSubjectX500Principal().getName()).getRdns()) {
            if ("CN".equalsIgnoreCase(rdn.getType())) {
                names.add(String.valueOf(rdn.getValue()));
            }
        }
        if (certificate.getSubjectAlternativeNames() != null) {
            for (List<?> alternativeName : certificate.getSubjectAlternativeNames()) {
                if (Integer.valueOf(2).equals(alternativeName.get(0))) {
                    names.add(String.valueOf(alternativeName.get(1)));
                }
            }
        }
        return names;
    }

    /** The certificate's common name; null when it cannot be read. */
    public String getSSLCertificateHostName() {
        try {
            List<String> names = getHostNames();
            return names.isEmpty() ? null : names.get(0);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read the server certificate", e);
            return null;
        }
    }

    /** Whether the host name is one the certificate is issued for; false when it cannot be read. */
    public Boolean checkHostNameValidWithSSL(String hostName) {
        try {
            String host = hostName.toLowerCase(Locale.ENGLISH);
            for (String name : getHostNames()) {
                String certName = name.toLowerCase(Locale.ENGLISH);
                if (certName.equals(host) || (certName.startsWith("*.") && host.endsWith(certName.substring(1))
                        && host.indexOf('.') == host.length() - certName.length() + 1)) {
                    return Boolean.TRUE;
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read the server certificate", e);
        }
        return Boolean.FALSE;
    }
}
