/*
 * Reads attributes of X.509 certificates, at present where the issuer's certificate can be
 * fetched. getInstance hands out one lazily created shared instance, and getIntermediateFileLink
 * parses the authority information access extension with Bouncy Castle, logging any failure and
 * answering null.
 */
package com.me.devicemanagement.framework.server.certificate;

import java.security.cert.X509Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;

/**
 * Reads attributes of certificates.
 */
public class CertificateAttributeManager {
    private static final Logger LOGGER = Logger.getLogger(CertificateAttributeManager.class.getName());
    private static CertificateAttributeManager certificateAttributeManager = null;

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized CertificateAttributeManager getInstance() {
        if (certificateAttributeManager == null) {
            certificateAttributeManager = new CertificateAttributeManager();
        }
        return certificateAttributeManager;
    }

    /**
     * Where the issuer's certificate can be fetched (the CA issuers link of the authority
     * information access); null when the certificate names none or issued itself.
     */
    public String getIntermediateFileLink(X509Certificate certificate) {
        try {
            // A certificate whose subject equals its issuer is treated as issued by itself, so
            // there is no issuer to fetch.
            if (certificate.getSubjectX500Principal().equals(certificate.getIssuerX500Principal())) {
                return null;
            }
            // getExtensionValue returns the extension's value wrapped in a DER OCTET STRING, so it
            // is unwrapped once before the access sequence is parsed.
            byte[] extension = certificate.getExtensionValue(Extension.authorityInfoAccess.getId());
            if (extension == null) {
                return null;
            }
            AuthorityInformationAccess access = AuthorityInformationAccess.getInstance(ASN1Primitive.fromByteArray(ASN1OctetString.getInstance(extension).getOctets()));
            for (AccessDescription description : access.getAccessDescriptions()) {
                // Only CA issuers entries given as a URI count; OCSP entries and other name forms
                // are skipped, and the first match is returned.
                if (AccessDescription.id_ad_caIssuers.equals(description.getAccessMethod())
                        && description.getAccessLocation().getTagNo() == GeneralName.uniformResourceIdentifier) {
                    return description.getAccessLocation().getName().toString();
                }
            }
        } catch (Exception ex) {
            // A malformed extension ends here and the method returns null, as when no link is
            // found.
            LOGGER.log(Level.WARNING, "Exception while reading the issuer link of the certificate", ex);
        }
        return null;
    }
}
