package com.me.mdm.server.jwt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.mdm.certificates.CertificateUtil;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.me.mdm.googlemgmt.GoogleESAUtil;
import com.me.mdm.googlemgmt.GoogleMgmtContext;
import com.me.mdm.server.apps.android.afw.GoogleForWorkSettings;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.google.ServiceAccountCertificateStandIn;

class GoogleEnterpriseVerificationJWTTest {

    private static final ServiceAccountCertificateStandIn GOOGLE = new ServiceAccountCertificateStandIn();

    @BeforeAll
    static void startGoogle() throws Exception {
        int port = GOOGLE.start(0);
        System.setProperty("google.serviceaccount.cert.url", "http://127.0.0.1:" + port + "/service_accounts/v1/metadata/x509/");
    }

    @AfterAll
    static void stopGoogle() {
        GOOGLE.stop();
        System.clearProperty("google.serviceaccount.cert.url");
    }

    /** Writes the service account's key file and the customer's enterprise settings. */
    private static String configure(Path dir, Long customerId, String account, String keyId, boolean publish) throws Exception {
        KeyPair keyPair = CertificateUtil.createRsaKeyPair(2048);
        X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(new X500Name("CN=" + account),
                BigInteger.TEN, new Date(), CertificateUtil.getCertificateValidityEndDate(1), new X500Name("CN=" + account), keyPair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
        if (publish) {
            GOOGLE.publish(account, keyId, "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(certificate.getEncoded()) + "\n-----END CERTIFICATE-----\n");
        }
        Path keyFile = dir.resolve(customerId + ".json");
        Files.writeString(keyFile, new JSONObject().put("type", "service_account").put("client_email", account).put("client_id", "1" + customerId)
                .put("private_key_id", keyId).put("private_key", "-----BEGIN PRIVATE KEY-----\n"
                        + Base64.getMimeEncoder().encodeToString(keyPair.getPrivate().getEncoded()) + "\n-----END PRIVATE KEY-----\n").toString());
        Row settings = new Row("GoogleForWorkSettings");
        settings.set("CUSTOMER_ID", customerId);
        settings.set("SERVICE_TYPE", GoogleForWorkSettings.SERVICE_TYPE_AFW);
        settings.set("ENTERPRISE_ID", "LC0" + customerId);
        settings.set("ENTERPRISE_TYPE", 1);
        settings.set("DOMAIN_ADMIN_EMAIL_ID", "admin@example.com");
        settings.set("ESA_EMAIL_ID", account);
        settings.set("ESA_CREDENTIAL_JSON_PATH", keyFile.toString());
        settings.set("OAUTH_TYPE", 1);
        DataObject dataObject = new WritableDataObject();
        dataObject.addRow(settings);
        DataAccess.add(dataObject);
        GoogleESAUtil esaUtil = new GoogleESAUtil(customerId, GoogleForWorkSettings.SERVICE_TYPE_AFW);
        return new GoogleEnterpriseVerificationJWT(customerId, esaUtil, new GoogleMgmtContext(esaUtil).getGoogleCredentialInstance()).token;
    }

    @Test
    void tokenSignedWithTheServiceAccountKeyVerifiesAgainstItsPublishedCertificate(@TempDir Path dir) throws Exception {
        String token = configure(dir, 3101L, "esa@project.iam.gserviceaccount.com", "key-3101", true);
        DecodedJWT decoded = new DMJWTVerifier().verify(token);
        assertEquals(3101L, decoded.getClaim("CustomerID").asLong());
        assertEquals("LC03101", decoded.getClaim("ENTERPRISE_ID").asString());
    }

    @Test
    void tokenIsRejectedWhenTheCertificateIsNotPublishedOrTheAccountIsNotTheConfiguredOne(@TempDir Path dir) throws Exception {
        String unpublished = configure(dir, 3102L, "other@project.iam.gserviceaccount.com", "key-3102", false);
        assertNull(new DMJWTVerifier().verify(unpublished));

        String token = configure(dir, 3103L, "third@project.iam.gserviceaccount.com", "key-3103", true);
        JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(token.split("\\.")[1])));
        String forged = token.split("\\.")[0] + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(
                claims.put("ENTERPRISE_ID", "LC03101").toString().getBytes()) + "." + token.split("\\.")[2];
        assertNull(new DMJWTVerifier().verify(forged));
        assertNull(new DMJWTVerifier().verify("not-a-token"));
    }
}
