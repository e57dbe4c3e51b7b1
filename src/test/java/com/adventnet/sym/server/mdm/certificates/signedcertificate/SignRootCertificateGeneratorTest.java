package com.adventnet.sym.server.mdm.certificates.signedcertificate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adventnet.sym.server.mdm.certificates.MdmPkiCertificateAndKeyDAO;
import com.adventnet.sym.server.mdm.certificates.PkiCertAndKey;
import com.adventnet.sym.server.mdm.certificates.PkiCertificateType;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.security.cert.X509Certificate;
import org.junit.jupiter.api.Test;

class SignRootCertificateGeneratorTest {

    @Test
    void renewalKeepsTheStoredKeyAndIssuesANewSelfSignedCertificate() throws Exception {
        SignRootCertificateGenerator generator = SignRootCertificateGenerator.getInstance();
        generator.renewCertificate();
        assertFalse(generator.isSignRootCACertAndKeyNotPresent());
        PkiCertAndKey first = generator.getSignRootCACertAndKey();
        X509Certificate firstCert = first.getCertificate();
        firstCert.verify(firstCert.getPublicKey());
        assertEquals(0, firstCert.getBasicConstraints());

        generator.renewCertificate();
        PkiCertAndKey renewed = generator.getSignRootCACertAndKey();
        assertNotEquals(firstCert.getSerialNumber(), renewed.getCertificate().getSerialNumber());
        assertEquals(first.getPrivateKey(), renewed.getPrivateKey());
        renewed.getCertificate().verify(firstCert.getPublicKey());
        assertEquals(renewed.getCertificate(), generator.getRootCertificate());
        assertFalse(SyMUtil.getSyMParameter("MDM_SIGN_CERT_CREATED_DATE").isEmpty());
    }

    @Test
    void updatingACertificateThatIsNotStoredFails() throws Exception {
        SignRootCertificateGenerator.getInstance().renewCertificate();
        X509Certificate certificate = SignRootCertificateGenerator.getInstance().getRootCertificate();
        assertThrows(Exception.class, () -> MdmPkiCertificateAndKeyDAO.getInstance().updateCertificateInDB(PkiCertificateType.MDM_SIGNING_CERTIFICATE, certificate, 77L));
    }
}
