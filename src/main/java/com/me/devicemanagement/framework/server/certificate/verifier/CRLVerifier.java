/*
 * Checks whether a certificate has been revoked: it reads the URLs in its CRL distribution points
 * extension, downloads each list through DownloadManager into a temporary file, parses it and asks
 * whether it names the certificate. Lists are checked in extension order, and the first list that
 * revokes it, or the first that cannot be fetched or parsed, ends the check with an exception. A
 * certificate without the extension passes without any download.
 */
package com.me.devicemanagement.framework.server.certificate.verifier;

import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;

/**
 * Checks a certificate against the revocation lists named in its CRL distribution points.
 */
public class CRLVerifier {
    private static final Logger LOGGER = Logger.getLogger(CRLVerifier.class.getName());

    /**
     * Throws CertificateVerificationException when a list names the certificate as revoked; other
     * exceptions when a list cannot be had.
     */
    public static void verifyCertificateCRLs(X509Certificate certificate) throws Exception {
        // A failing download throws out of the loop, so the URLs after it are never tried.
        for (String crlURL : getCrlDistributionPoints(certificate)) {
            X509CRL crl = downloadCRL(crlURL);
            if (crl.isRevoked(certificate)) {
                throw new CertificateVerificationException("The certificate " + certificate.getSubjectX500Principal() + " is revoked by the CRL " + crlURL);
            }
        }
    }

    private static List<String> getCrlDistributionPoints(X509Certificate certificate) throws Exception {
        List<String> urls = new ArrayList<>();
        // The returned bytes are a DER OCTET STRING wrapping the extension value, which is why it
        // is unwrapped once and then parsed again as CRLDistPoint.
        byte[] extension = certificate.getExtensionValue(Extension.cRLDistributionPoints.getId());
        if (extension == null) {
            return urls;
        }
        CRLDistPoint distPoint = CRLDistPoint.getInstance(ASN1Primitive.fromByteArray(ASN1OctetString.getInstance(extension).getOctets()));
        for (DistributionPoint point : distPoint.getDistributionPoints()) {
            DistributionPointName name = point.getDistributionPoint();
            // Only points given as a full name are used; points naming a name relative to the CRL
            // issuer, or none at all, are skipped.
            if (name == null || name.getType() != DistributionPointName.FULL_NAME) {
                continue;
            }
            for (GeneralName generalName : GeneralNames.getInstance(name.getName()).getNames()) {
                // Only URI names are collected; other general name types, such as directory names,
                // are ignored.
                if (generalName.getTagNo() == GeneralName.uniformResourceIdentifier) {
                    urls.add(generalName.getName().toString());
                }
            }
        }
        return urls;
    }

    private static X509CRL downloadCRL(String crlURL) throws Exception {
        // Each list gets its own temporary file, which the finally block deletes whether parsing
        // succeeds or not; a failed delete is only logged.
        File crlFile = File.createTempFile("crl", ".crl");
        try {
            DownloadStatus status = DownloadManager.getInstance().downloadFile(crlURL, crlFile.getPath(), null);
            // Any status other than 0 becomes an exception carrying the URL and the download
            // manager's error message.
            if (status.getStatus() != 0) {
                throw new Exception("CRL download failed from " + crlURL + " : " + status.getErrorMessage());
            }
            // The inner try closes the stream before the outer finally deletes the file.
            try (InputStream in = new FileInputStream(crlFile)) {
                return (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(in);
            }
        } finally {
            if (!crlFile.delete()) {
                LOGGER.log(Level.FINE, "Could not delete {0}", crlFile);
            }
        }
    }
}
