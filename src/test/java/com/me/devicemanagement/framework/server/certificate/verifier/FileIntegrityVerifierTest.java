/*
 * Builds a self-signed RSA certificate and a CMS signed-data file whose content is a short JSON
 * text, then stores that certificate as JSONSigner.crt through SecurityUtil. FileIntegrityVerifier
 * still refuses the file, because no authority issued the certificate. Reading the content without
 * verification returns the original bytes.
 */
package com.me.devicemanagement.framework.server.certificate.verifier;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.me.devicemanagement.framework.server.util.SecurityUtil;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileIntegrityVerifierTest {

    @TempDir
    Path folder;

    @Test
    void aFileSignedByACertificateNoAuthorityIssuedIsRefused() throws Exception {
        // 2048-bit RSA keys sign both the certificate and the CMS content.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        X500Name name = new X500Name("CN=Signer");
        // Issuer and subject are both CN=Signer, so the certificate signs itself; it is valid from
        // one minute ago for 24 hours (86400000 ms).
        X509CertificateHolder holder = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(System.currentTimeMillis() - 60000),
                new Date(System.currentTimeMillis() + 86400000L), name, keys.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate()));
        X509Certificate signer = new JcaX509CertificateConverter().getCertificate(holder);

        byte[] content = "{\"patches\":[]}".getBytes(StandardCharsets.UTF_8);
        CMSSignedDataGenerator cms = new CMSSignedDataGenerator();
        cms.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate()), signer));
        cms.addCertificates(new JcaCertStore(List.of(signer)));
        // Passing true puts the content inside the signed data, so the file alone carries both the
        // content and the signature.
        CMSSignedData signed = cms.generate(new CMSProcessableByteArray(content), true);
        Path signedFile = folder.resolve("data.json.signed");
        Files.write(signedFile, signed.getEncoded());

        // the signer's certificate is the one the server keeps, yet no authority vouches for it
        SecurityUtil.updateAdvancedSecurityDetail("JSONSigner.crt", Base64.getEncoder().encodeToString(signer.getEncoded()));
        FileIntegrityVerifier verifier = new FileIntegrityVerifier();
        // isCAIssuedCertificate is false for this self-signed certificate, and
        // verifyAndUNSignFileContentWithMEMetaCrt returns null for the file.
        assertFalse(verifier.isCAIssuedCertificate(signer));
        assertNull(verifier.verifyAndUNSignFileContentWithMEMetaCrt(signedFile.toString()));
        // the signed content itself is intact
        assertArrayEquals(content, verifier.getUNSignedContent(signed.getEncoded()));
    }
}
