package com.me.devicemanagement.framework.server.certificate;

public class CertificateUtils {

    /** The SHA-1 thumbprint of the certificate's encoded form, in upper-case hex. */
    public static String getCertificateFingerPrint(java.security.cert.X509Certificate certificate) throws Exception {
        byte[] digest = java.security.MessageDigest.getInstance("SHA-1").digest(certificate.getEncoded());
        return org.apache.commons.codec.binary.Hex.encodeHexString(digest).toUpperCase();
    }
}
