/*
 * Keeps a single self-signed CA certificate of type MDM_SIGNING_CERTIFICATE in storage through
 * MdmPkiCertificateAndKeyDAO. createCertificate makes a new 2048-bit RSA key pair, builds the
 * certificate with buildCertificate, inserts both certificate and key, then records the creation
 * time as a system parameter. renewCertificate falls back to creation when nothing is stored.
 * Otherwise it reissues the certificate with a new serial number and validity window over the
 * stored key pair, and replaces only the certificate. The getters read the stored record back for
 * callers that verify or sign.
 */
package com.adventnet.sym.server.mdm.certificates.signedcertificate;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.server.mdm.certificates.CertificateUtil;
import com.adventnet.sym.server.mdm.certificates.MdmPkiCertificateAndKeyDAO;
import com.adventnet.sym.server.mdm.certificates.PkiCertAndKey;
import com.adventnet.sym.server.mdm.certificates.PkiCertificateType;
import com.me.devicemanagement.framework.server.certificate.CertificateUtils;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Creates, renews and stores the self-signed MDM signing certificate.
 */
public class SignRootCertificateGenerator {

    /**
     * Created lazily by getInstance and then shared by every caller; apart from the logger the
     * class holds no other state.
     */
    private static SignRootCertificateGenerator signRootCertificateGenerator;

    Logger logger = Logger.getLogger("MDMIosEnrollmentClientCertificateLogger");

    private SignRootCertificateGenerator() {

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static SignRootCertificateGenerator getInstance() {
        if (signRootCertificateGenerator == null) {
            signRootCertificateGenerator = new SignRootCertificateGenerator();
        }
        return signRootCertificateGenerator;
    }

    /**
     * Always generates a fresh key pair, unlike renewCertificate, which reuses the stored one. The
     * certificate is stored before the creation-date parameter is written, so a failed insert
     * leaves the parameter unchanged.
     */
    public void createCertificate() throws Exception {
        KeyPair rootCAKeyPair = CertificateUtil.createRsaKeyPair(2048);
        PrivateKey rootPrivateKey = rootCAKeyPair.getPrivate();
        // The same Date serves as the certificate's notBefore and as the stored creation date, so
        // the two values match.
        Date createdDate = Calendar.getInstance().getTime();
        final Date validDate = CertificateUtil.getCertificateValidityEndDate(10);
        X509Certificate signRootCACertificate = buildCertificate(rootPrivateKey, CertificateUtil.getRandomSerialNumber(), createdDate, validDate, "MDM Signing Certificate", rootCAKeyPair.getPublic());
        storeCertificateAndPrivateKeyInDB(signRootCACertificate, rootPrivateKey);
        logger.log(Level.INFO, "createCertificate() SignRootCA Certificate serial number -{0} , thumbprint-{1} is Created and Stored ", new Object[]{signRootCACertificate.getSerialNumber(), CertificateUtils.getCertificateFingerPrint(signRootCACertificate)});
        updateSignCertCreatedDateInSymParam(createdDate);
    }

    public void renewCertificate() throws Exception {
        // With no stored record there is nothing to renew, so this runs a full creation with a new
        // key pair instead.
        if (isSignRootCACertAndKeyNotPresent()) {
            createCertificate();
        } else {
            final PkiCertAndKey certAndKey = getSignRootCACertAndKey();
            final X509Certificate signRootCACertificate = certAndKey.getCertificate();
            logger.log(Level.INFO, "Mdm Signing Certificate before Renewal Serial Number {0}, validity before ,{1}", new Object[]{signRootCACertificate.getSerialNumber(), signRootCACertificate.getNotAfter()});
            // The public key comes from the old certificate and the private key from the stored
            // record. The renewed certificate therefore keeps the same name and key pair, and only
            // its serial number and validity dates change.
            PublicKey signRootCAPublicKey = signRootCACertificate.getPublicKey();
            PrivateKey signRootCAPrivateKey = certAndKey.getPrivateKey();
            Date createdDate = Calendar.getInstance().getTime();
            final Date validDate = CertificateUtil.getCertificateValidityEndDate(10);
            X509Certificate renewedSignRootCACertificate = buildCertificate(signRootCAPrivateKey, CertificateUtil.getRandomSerialNumber(), createdDate, validDate, "MDM Signing Certificate", signRootCAPublicKey);
            // No private key is passed here because the existing key pair is reused.
            MdmPkiCertificateAndKeyDAO.getInstance().updateCertificateInDB(PkiCertificateType.MDM_SIGNING_CERTIFICATE, renewedSignRootCACertificate, null);
            logger.log(Level.INFO, "renewCertificate() Mdm Signing Certificate {0} is Renewed and Stored with valid before  {1}", new Object[]{renewedSignRootCACertificate.getSerialNumber(), renewedSignRootCACertificate.getNotAfter()});
            updateSignCertCreatedDateInSymParam(createdDate);
        }
    }

    /**
     * Issuer and subject are the same single-RDN name, for example CN=MDM Signing Certificate. The
     * certificate is signed with the private key that matches its own public key, which makes it
     * self-signed. That private key must be RSA, because the signer uses SHA512withRSA.
     */
    private X509Certificate buildCertificate(PrivateKey privateKey, BigInteger serialNumber, Date createdDate, final Date validDate, final String commonName, PublicKey publicKey) throws Exception {

        final X500NameBuilder certIssuerNameBuilder = new X500NameBuilder(BCStyle.INSTANCE);
        certIssuerNameBuilder.addRDN(BCStyle.CN, commonName);
        final X500Name certIssuer = certIssuerNameBuilder.build();

        final X500Name certSubject = certIssuer;
        final JcaX509v3CertificateBuilder selfSignedCertificateBuilder = new JcaX509v3CertificateBuilder(
                certIssuer, serialNumber, createdDate, validDate, certSubject, publicKey);

        CertificateUtil.addTypicalCAKeyUsages(selfSignedCertificateBuilder);
        CertificateUtil.addAuthorityKeyIdentifier(selfSignedCertificateBuilder, publicKey);
        CertificateUtil.addSubjectKeyIdentifier(selfSignedCertificateBuilder, publicKey);
        // Critical basic constraints with path length 0 make this a CA that may sign end-entity
        // certificates but no further CA certificates beneath it.
        selfSignedCertificateBuilder.addExtension(Extension.basicConstraints, true, new BasicConstraints(0));

        final ContentSigner certificateSigner = new JcaContentSignerBuilder("SHA512withRSA").build(privateKey);
        final X509CertificateHolder certificateHolder = selfSignedCertificateBuilder
                .build(certificateSigner);
        // The Bouncy Castle holder is encoded and parsed back to obtain a JCA X509Certificate.
        // Element 0 is the one certificate that was encoded.
        return (X509Certificate) CertificateUtil.convertInputStreamToX509CertificateChain(new ByteArrayInputStream(certificateHolder.getEncoded()))[0];
    }

    /**
     * Reads only the certificate of the MDM_SIGNING_CERTIFICATE record. Use
     * getSignRootCACertAndKey when the private key is needed for signing.
     */
    public X509Certificate getRootCertificate() throws Exception {
        return MdmPkiCertificateAndKeyDAO.getInstance().getCertificateFromDB(PkiCertificateType.MDM_SIGNING_CERTIFICATE, null);
    }

    public PkiCertAndKey getSignRootCACertAndKey() throws Exception {
        return MdmPkiCertificateAndKeyDAO.getInstance().getPkiCertAndKey(PkiCertificateType.MDM_SIGNING_CERTIFICATE, null);
    }

    /**
     * Returns true when no MDM_SIGNING_CERTIFICATE record exists. renewCertificate checks this
     * before it reads the record.
     */
    public boolean isSignRootCACertAndKeyNotPresent() throws DataAccessException {
        return MdmPkiCertificateAndKeyDAO.getInstance().getMDMCertificateDO(PkiCertificateType.MDM_SIGNING_CERTIFICATE, null).isEmpty();
    }

    /**
     * Stores the time as milliseconds since the epoch in string form; for example, a Date whose
     * getTime() is 1000 is saved as the string 1000.
     */
    private void updateSignCertCreatedDateInSymParam(Date createdDate) {
        SyMUtil.updateSyMParameter("MDM_SIGN_CERT_CREATED_DATE", String.valueOf(createdDate.getTime()));
        logger.log(Level.INFO, "Mdm signing certificate Created Date added in SystemParams table with param name {0} param value {1}", new Object[]{"MDM_SIGN_CERT_CREATED_DATE", createdDate.getTime()});
    }

    /**
     * Inserts the certificate together with its private key. Only createCertificate calls this,
     * because renewal keeps the existing key and updates the certificate alone.
     */
    private void storeCertificateAndPrivateKeyInDB(X509Certificate certificate, PrivateKey privateKey) throws Exception {
        logger.log(Level.INFO, "Going to store the certificate - {0} and private Key in DB", new Object[]{certificate.getSerialNumber()});
        MdmPkiCertificateAndKeyDAO.getInstance().insertCertificateAndPrivateKey(null, PkiCertificateType.MDM_SIGNING_CERTIFICATE, certificate, privateKey);
        logger.log(Level.INFO, "Certificate Serial number- {0} , thumbprint-{1} and private key is stored in DB Successfully", new Object[]{certificate.getSerialNumber(), CertificateUtils.getCertificateFingerPrint(certificate)});
    }
}
