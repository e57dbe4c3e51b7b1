/*
 * Produces signed profile bytes. getEnrollmentSigning returns a new EnrollmentSigning on each
 * call, and the object holds no state. signPayload makes sure the signing CA certificate and key
 * exist, creating them on first use. It then signs the payload's UTF-8 bytes with SHA256withRSA
 * into DER-encoded CMS signed data that carries both the content and the signer certificate.
 */
package com.adventnet.sym.server.mdm.ios.payload;

import com.adventnet.sym.server.mdm.certificates.PkiCertAndKey;
import com.adventnet.sym.server.mdm.certificates.signedcertificate.SignRootCertificateGenerator;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Signs the profiles the server hands devices.
 */
public class PayloadSigningFactory {

    /** Signs with the server's MDM signing certificate (made the first time it is needed). */
    public static EnrollmentSigning getEnrollmentSigning() {
        return new EnrollmentSigning();
    }

    public static class EnrollmentSigning {

        /** The payload as CMS signed data that holds the payload and the signing certificate. */
        public byte[] signPayload(String payload) throws Exception {
            SignRootCertificateGenerator signingCA = SignRootCertificateGenerator.getInstance();
            // Check-then-create means only a call that finds no certificate and key generates
            // them. Later calls reuse the stored pair.
            if (signingCA.isSignRootCACertAndKeyNotPresent()) {
                signingCA.createCertificate();
            }
            PkiCertAndKey certAndKey = signingCA.getSignRootCACertAndKey();
            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
            generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                    .build(new JcaContentSignerBuilder("SHA256withRSA").build(certAndKey.getPrivateKey()), certAndKey.getCertificate()));
            // Embedding the signer certificate lets a verifier check the signature without
            // obtaining it separately. Only this one certificate is added.
            generator.addCertificates(new JcaCertStore(Collections.singletonList(certAndKey.getCertificate())));
            // Passing true encapsulates the content, so the output carries the profile itself
            // along with its signature. UTF-8 fixes which bytes are signed.
            return generator.generate(new CMSProcessableByteArray(payload.getBytes(StandardCharsets.UTF_8)), true).getEncoded();
        }
    }
}
