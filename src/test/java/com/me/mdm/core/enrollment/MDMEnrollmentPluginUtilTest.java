/*
 * Runs two MDMEnrollmentPluginUtil routines against the database and the credential folders of the
 * first customer in the database. The first test builds a real PKCS12 supervision identity and
 * registers it as an active credential certificate beside an inactive one. It then converts and
 * reverts it, checking both the files and CERTIFICATE_FILE_NAME. The second test seeds group
 * memberships and checks which ones survive deleteInvalidCGMREntries.
 */
package com.me.mdm.core.enrollment;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.mdm.certificates.CertificateUtil;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.mdm.server.deploy.MDMMetaDataUtil;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Date;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

class MDMEnrollmentPluginUtilTest {

    private static Object fileName(Long certificateId) throws Exception {
        return DataAccess.get("CredentialCertificateInfo", certificateId).getFirstValue("CredentialCertificateInfo", "CERTIFICATE_FILE_NAME");
    }

    @Test
    void supervisionIdentityOfAnOlderBuildBecomesAPemInTheCredentialFolderAndRevertsToP12() throws Exception {
        // Takes the first customer from the database; the test needs at least one to exist.
        Long customerId = CustomerInfoUtil.getInstance().getCustomerIdsFromDB()[0];
        KeyPair keyPair = CertificateUtil.createRsaKeyPair(2048);
        // A self-signed certificate with the same subject and issuer, valid from now to
        // CertificateUtil's end date for 1. It is signed with the new RSA key, so the PKCS12 holds
        // a matching key and certificate.
        Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(new X500Name("CN=Supervision"), BigInteger.TEN,
                new Date(), CertificateUtil.getCertificateValidityEndDate(1), new X500Name("CN=Supervision"), keyPair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
        KeyStore p12 = KeyStore.getInstance("PKCS12");
        p12.load(null, null);
        // The key entry and the store share the password recorded as CERTIFICATE_PASSWORD below,
        // which the conversion needs to open the file.
        p12.setKeyEntry("identity", keyPair.getPrivate(), "secret".toCharArray(), new Certificate[]{certificate});
        // The p12 goes under the customer's client data folder, not the credential folder the PEM
        // is later read from.
        Path oldFolder = Path.of(MDMMetaDataUtil.getInstance().getClientDataDir(customerId), "mdm", "credential");
        Files.createDirectories(oldFolder);
        try (OutputStream out = Files.newOutputStream(oldFolder.resolve("identity-61.p12"))) {
            p12.store(out, "secret".toCharArray());
        }
        // Only 61 is active. 62 points at a file that is never written and is expected to keep its
        // name.
        add("Certificates", "CERTIFICATE_RESOURCE_ID", 61L, "CERTIFICATE_TYPE", 6, "IS_ACTIVE", true);
        add("CredentialCertificateInfo", "CERTIFICATE_ID", 61L, "CUSTOMER_ID", customerId, "CERTIFICATE_FILE_NAME", "identity-61.p12", "CERTIFICATE_PASSWORD", "secret");
        add("Certificates", "CERTIFICATE_RESOURCE_ID", 62L, "CERTIFICATE_TYPE", 6, "IS_ACTIVE", false);
        add("CredentialCertificateInfo", "CERTIFICATE_ID", 62L, "CUSTOMER_ID", customerId, "CERTIFICATE_FILE_NAME", "inactive-62.p12", "CERTIFICATE_PASSWORD", "x");

        // Given 101000000, the call is expected to write identity-61.pem into the credential
        // folder with both the certificate and the private key, and to point row 61 at it.
        MDMEnrollmentPluginUtil.supervisionIdentityP12ChangesForFips(101000000);
        String pem = Files.readString(Path.of(MDMUtil.getCredentialCertificateFolder(customerId), "identity-61.pem"));
        assertTrue(pem.contains("BEGIN CERTIFICATE") && pem.contains("PRIVATE KEY"));
        assertEquals("identity-61.pem", fileName(61L));
        assertEquals("inactive-62.p12", fileName(62L));

        // The revert puts the p12 name back on row 61.
        MDMEnrollmentPluginUtil.supervisionIdentityP12ChangesForFipsRevert();
        assertEquals("identity-61.p12", fileName(61L));
    }

    @Test
    void groupMembershipsOfDevicesNoLongerManagedAreRemoved() throws Exception {
        Long managed = (Long) add("Resource", "NAME", "managed", "RESOURCE_TYPE", 120).get("RESOURCE_ID");
        // This resource gets no ManagedDevice row, so its membership is the one expected to be
        // removed.
        Long removed = (Long) add("Resource", "NAME", "removed", "RESOURCE_TYPE", 120).get("RESOURCE_ID");
        add("ManagedDevice", "RESOURCE_ID", managed, "UDID", "u-" + managed, "PLATFORM_TYPE", 1, "MANAGED_STATUS", 2);
        add("CustomGroupMemberRel", "GROUP_RESOURCE_ID", 6301L, "MEMBER_RESOURCE_ID", managed);
        add("CustomGroupMemberRel", "GROUP_RESOURCE_ID", 6301L, "MEMBER_RESOURCE_ID", removed);

        MDMEnrollmentPluginUtil.deleteInvalidCGMREntries();

        DataObject members = DataAccess.get("CustomGroupMemberRel", new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), 6301L, QueryConstants.EQUAL));
        // Of the two members of group 6301, only the managed device remains.
        assertEquals(1, members.size("CustomGroupMemberRel"));
        assertEquals(managed, members.getFirstValue("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"));
    }
}
