package com.me.ems.onpremise.security.certificate.api.core.utils;

import com.me.devicemanagement.framework.server.util.SecurityUtil;
import com.me.ems.onpremise.security.certificate.api.model.CertificateChainObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The server certificate queued to replace the current one (the security parameter
 * QUEUED_CERTIFICATE_CHAIN, PEM chain) until the server takes it.
 */
public class CertificateUtils {

    private static Logger logger = Logger.getLogger("SecurityLogger");
    public static final String QUEUED_CERTIFICATE_CHAIN = "QUEUED_CERTIFICATE_CHAIN";

    /** The queued chain; null when none is queued or it cannot be read. */
    public static CertificateChainObject getCertificateChainObjectFromDB() {
        String pemChain = SecurityUtil.getAdvancedSecurityDetail(QUEUED_CERTIFICATE_CHAIN);
        if (pemChain == null || pemChain.isEmpty()) {
            return null;
        }
        try {
            List<X509Certificate> chain = new ArrayList<>();
            for (Certificate certificate : CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(pemChain.getBytes(StandardCharsets.UTF_8)))) {
                chain.add((X509Certificate) certificate);
            }
            return new CertificateChainObject(chain);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read the queued certificate chain", ex);
            return null;
        }
    }

    /** The certificate's DER encoding in Base64. */
    public static String getBase64EncodedValueFromCert(X509Certificate certificate) throws Exception {
        return Base64.getEncoder().encodeToString(certificate.getEncoded());
    }
}
