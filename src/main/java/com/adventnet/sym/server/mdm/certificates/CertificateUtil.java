/*
 * Provides static helpers the server uses when it builds its own certificates with a
 * JcaX509v3CertificateBuilder: RSA key pairs, random serial numbers, end dates counted in years,
 * and key-usage and key-identifier extensions. It also parses certificates and PKCS#8 RSA keys
 * from streams or PEM text. The extension helpers only add to a builder the caller owns, so the
 * caller still signs and builds after using them. Every method is static except
 * getX509FromPemString, which is reached through getInstance.
 */
package com.adventnet.sym.server.mdm.certificates;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;

/**
 * Key pairs, serial numbers, validity and the usual extensions of the certificates the MDM server
 * issues itself, and reading certificates and keys back from their encoded form.
 */
public class CertificateUtil {

    /**
     * Created on first use by getInstance; only getX509FromPemString needs an instance.
     */
    private static CertificateUtil certificateUtil;

    public static CertificateUtil getInstance() {
        if (certificateUtil == null) {
            certificateUtil = new CertificateUtil();
        }
        return certificateUtil;
    }

    public static KeyPair createRsaKeyPair(int keySize) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // keySize is in bits, for example 2048, and each call draws from a new SecureRandom.
        generator.initialize(keySize, new SecureRandom());
        return generator.generateKeyPair();
    }

    /** The date the given number of years from now. */
    public static Date getCertificateValidityEndDate(int years) {
        Calendar calendar = Calendar.getInstance();
        // Counted from the current moment in the default time zone. A negative count gives a past
        // date, and 29 February plus one year gives 28 February.
        calendar.add(Calendar.YEAR, years);
        return calendar.getTime();
    }

    /** A positive random 64-bit serial number. */
    public static BigInteger getRandomSerialNumber() {
        // The random value lies in 0 to 2^64-1, and adding one shifts the range to 1 to 2^64, so
        // the serial is never zero.
        return new BigInteger(64, new SecureRandom()).add(BigInteger.ONE);
    }

    public static void addTypicalCAKeyUsages(JcaX509v3CertificateBuilder builder) throws Exception {
        // Marked critical; it allows signing certificates and CRLs plus digital signatures, the
        // usages of a signing CA.
        builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign | KeyUsage.digitalSignature));
    }

    public static void addAuthorityKeyIdentifier(JcaX509v3CertificateBuilder builder, PublicKey publicKey) throws Exception {
        // Non-critical. The key identifies the issuer, so callers pass the issuing CA's public
        // key, which for a self-signed certificate is its own key.
        builder.addExtension(Extension.authorityKeyIdentifier, false, new JcaX509ExtensionUtils().createAuthorityKeyIdentifier(publicKey));
    }

    public static void addSubjectKeyIdentifier(JcaX509v3CertificateBuilder builder, PublicKey publicKey) throws Exception {
        // Non-critical; derived from the certificate's own public key.
        builder.addExtension(Extension.subjectKeyIdentifier, false, new JcaX509ExtensionUtils().createSubjectKeyIdentifier(publicKey));
    }

    /** Parses DER or PEM encoded certificates, in the order they stand. */
    public static Certificate[] convertInputStreamToX509CertificateChain(InputStream inputStream) throws Exception {
        // Certificates come back in the order they appear in the stream, and a stream holding none
        // gives an empty array.
        return CertificateFactory.getInstance("X.509").generateCertificates(inputStream).toArray(new Certificate[0]);
    }

    /** Reads a PKCS#8 encoded RSA private key. */
    public static PrivateKey convertInputStreamToRsaPrivateKey(InputStream inputStream) throws Exception {
        // Reads the whole stream into memory; the bytes must be the PKCS#8 DER encoding.
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(IOUtils.toByteArray(inputStream)));
    }

    public X509Certificate getX509FromPemString(String pemCertificate) throws Exception {
        // The text is encoded as UTF-8 before parsing. Only the first certificate is returned, and
        // text holding none makes the [0] access throw.
        return (X509Certificate) convertInputStreamToX509CertificateChain(new ByteArrayInputStream(pemCertificate.getBytes(StandardCharsets.UTF_8)))[0];
    }
}
