package com.me.devicemanagement.framework.server.certificate.verifier;

/**
 * A certificate failed verification (for instance, it is revoked).
 */
public class CertificateVerificationException extends Exception {
    public CertificateVerificationException(String message) {
        super(message);
    }

    public CertificateVerificationException(String message, Throwable cause) {
        super(message, cause);
    }
}
