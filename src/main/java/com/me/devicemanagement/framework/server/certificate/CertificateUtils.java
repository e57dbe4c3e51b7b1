/*
 * Static helpers for X.509 certificates: registering the Bouncy Castle provider once, parsing a
 * certificate from a file or from PEM or bare Base64 text, computing a SHA-256 fingerprint, and
 * checking a leaf-first chain against the JRE's cacerts file. Both chain checks load cacerts
 * afresh through getJavaTrustStore on every call. validatePath runs the standard PKIX algorithm
 * and reports failure by throwing. verifyCertificateChainAgainstCACertsFile only checks signatures
 * link to link, then against a trust store entry, and reports by a boolean and a log entry.
 */
package com.me.devicemanagement.framework.server.certificate;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertPathValidator;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * X.509 certificates: loading, fingerprints and checking a chain against the Java trust store.
 */
public class CertificateUtils {
    private static final Logger LOGGER = Logger.getLogger(CertificateUtils.class.getName());

    /**
     * The lookup and the add are synchronized together so two first callers cannot both see the
     * provider missing and both add one; any later call returns whatever instance is registered
     * under the Bouncy Castle name, even one registered elsewhere.
     */
    public static synchronized Provider getBouncyCastleProvider() {
        Provider provider = Security.getProvider(BouncyCastleProvider.PROVIDER_NAME);
        if (provider == null) {
            provider = new BouncyCastleProvider();
            Security.addProvider(provider);
        }
        return provider;
    }

    /**
     * Reads the first certificate in the file, DER or PEM; try-with-resources closes the stream
     * even when parsing throws.
     */
    public static X509Certificate loadX509CertificateFromFile(File file) throws Exception {
        try (InputStream in = new FileInputStream(file)) {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }

    /** A certificate from its PEM (or DER Base64) text. */
    public static X509Certificate loadX509CertificateFromBuffer(String certificate) throws Exception {
        // Trimming first lets text with leading blank lines or spaces still match the prefix test;
        // bare Base64 such as "MIIB..." is wrapped as "-----BEGIN
        // CERTIFICATE-----\nMIIB...\n-----END CERTIFICATE-----" so the factory parses it as a PEM
        // block, while text starting with any BEGIN label passes unchanged.
        String text = certificate.trim();
        if (!text.startsWith("-----BEGIN")) {
            text = "-----BEGIN CERTIFICATE-----\n" + text + "\n-----END CERTIFICATE-----";
        }
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(text.getBytes(StandardCharsets.US_ASCII)));
    }

    /** SHA-256 fingerprint of the certificate, as hex. */
    public static String getCertificateFingerPrint(X509Certificate certificate) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Hashes the DER encoding and prints each byte as two uppercase hex digits with no
        // separator, so the result is always 64 characters; byte 0x0A gives "0A" and byte -1 gives
        // "FF".
        for (byte b : MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded())) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    private static KeyStore getJavaTrustStore() throws Exception {
        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // The store is read straight from java.home/lib/security/cacerts; loading with a null
        // password reads the entries without checking the store's integrity.
        File cacerts = new File(System.getProperty("java.home"), "lib" + File.separator + "security" + File.separator + "cacerts");
        try (InputStream in = new FileInputStream(cacerts)) {
            trustStore.load(in, null);
        }
        return trustStore;
    }

    /**
     * Validates the chain (leaf first) by PKIX against the Java trust store, without revocation
     * checks; throws when it does not chain with a trust anchor.
     */
    public static void validatePath(List<X509Certificate> certificates) throws Exception {
        // Every trusted certificate in cacerts becomes a trust anchor; revocation is switched off
        // so the validator needs no CRL or OCSP data to succeed.
        PKIXParameters params = new PKIXParameters(getJavaTrustStore());
        params.setRevocationEnabled(false);
        CertPathValidator.getInstance("PKIX").validate(CertificateFactory.getInstance("X.509").generateCertPath(certificates), params);
    }

    /**
     * Whether each certificate of the chain (leaf first) is signed by the next, and the last by a
     * certificate of the Java trust store (cacerts).
     */
    public static boolean verifyCertificateChainAgainstCACertsFile(List<Certificate> certificates) {
        try {
            // Each certificate must verify with the public key of the one after it; for [leaf,
            // intermediate] the leaf is checked against the intermediate's key, then the
            // intermediate alone is matched to an anchor below.
            for (int i = 0; i + 1 < certificates.size(); i++) {
                certificates.get(i).verify(certificates.get(i + 1).getPublicKey());
            }
            // An empty list makes get(-1) throw, which the outer catch turns into false, as it
            // does a non-X.509 entry.
            X509Certificate last = (X509Certificate) certificates.get(certificates.size() - 1);
            KeyStore trustStore = getJavaTrustStore();
            for (Enumeration<String> aliases = trustStore.aliases(); aliases.hasMoreElements(); ) {
                Certificate anchor = trustStore.getCertificate(aliases.nextElement());
                // Matching the anchor's subject to the issuer name only narrows the candidates;
                // the signature check decides, and since several anchors can share a name a failed
                // one is logged at FINE and the search goes on.
                if (anchor instanceof X509Certificate && ((X509Certificate) anchor).getSubjectX500Principal().equals(last.getIssuerX500Principal())) {
                    try {
                        last.verify(anchor.getPublicKey());
                        return true;
                    } catch (Exception ex) {
                        LOGGER.log(Level.FINE, "Trust store certificate with the issuer's name did not sign the chain", ex);
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure in the links or in loading the store ends here, so no exception leaves
            // the method.
            LOGGER.log(Level.WARNING, "Certificate chain does not verify", ex);
        }
        return false;
    }
}
