/*
 * Drives the home-page message logic and reads the results back from the MsgStatus table and the
 * SGS sync properties. One test sets the gateway's last status sync to overdue and then recent,
 * and checks that the token-expired message and the authTokenFailed flag follow. The other two
 * write a generated self-signed certificate to conf/server.crt and pass a message template through
 * handleHomePageMsgs to see the expiry text it fills in.
 */
package com.me.dconpremise.server.home;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.util.SecurityUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;
import com.me.ems.onpremise.security.securegatewayserver.core.SecureGatewayServerPropertiesUtils;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Date;
import java.util.Properties;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

class DCHomePageUtilTest {

    /**
     * Returns null when no MsgStatus row exists for the name, so a missing message can be told
     * apart from a shown or a hidden one.
     */
    private static Boolean hidden(String msgName) throws Exception {
        DataObject status = DataAccess.get("MsgStatus", new Criteria(Column.getColumn("MsgStatus", "MSG_NAME"), msgName, QueryConstants.EQUAL));
        return status.isEmpty() ? null : (Boolean) status.getFirstRow("MsgStatus").get("IS_HIDDEN");
    }

    @Test
    void theGatewayBannerShowsOnceItsStatusSyncsStop() throws Exception {
        SecurityUtil.updateAdvancedSecurityDetail("isSGSConfigured", "true");
        SecureGatewayServerPropertiesUtils.setSGSSyncProperty("serverStatus", "running");
        SecureGatewayServerPropertiesUtils.setSGSSyncProperty("statusSyncFrequency", "15");
        // last sync 31 minutes ago: two sync intervals missed
        SecureGatewayServerPropertiesUtils.setSGSSyncProperty("statusLastSync", String.valueOf(System.currentTimeMillis() - 31 * 60000L));
        DCHomePageUtil.getInstance().setHomePageMsgs();
        // IS_HIDDEN false means the banner is shown; the same pass sets the failure flag and hides
        // DC_NS_NOT_ENABLED.
        assertEquals(Boolean.FALSE, hidden("SGS_AUTH_TOKEN_EXPIRED_ENABLED"));
        assertEquals("true", SecureGatewayServerPropertiesUtils.getSGSSyncProperty("authTokenFailed"));
        assertEquals(Boolean.TRUE, hidden("DC_NS_NOT_ENABLED"));

        // Five minutes ago is within one 15-minute interval, so the next pass hides the banner and
        // resets the flag.
        SecureGatewayServerPropertiesUtils.setSGSSyncProperty("statusLastSync", String.valueOf(System.currentTimeMillis() - 5 * 60000L));
        DCHomePageUtil.getInstance().setHomePageMsgs();
        assertEquals(Boolean.TRUE, hidden("SGS_AUTH_TOKEN_EXPIRED_ENABLED"));
        assertEquals("false", SecureGatewayServerPropertiesUtils.getSGSSyncProperty("authTokenFailed"));
    }

    @Test
    void theCertificateBannerCountsTheDaysToExpiry() throws Exception {
        // Valid from now for 10 × 86,400,000 ms, that is ten days, which the content is expected
        // to report as 10 days.
        Properties shown = certificateBanner(new Date(), new Date(System.currentTimeMillis() + 10 * 86400000L));
        assertEquals("SSL certificate expiring", shown.get("MSG_TITLE"));
        String content = (String) shown.get("MSG_CONTENT");
        assertTrue(content.startsWith("The server's SSL certificate expires in 10 days;"), content);
        assertTrue(content.contains("how-to-import-third-party-ssl-certificate.html?src=EMS"), content);
    }

    @Test
    void theCertificateBannerTellsThatAnExpiredCertificateHasExpired() throws Exception {
        // 30 × 86,400,000 is 2,592,000,000, above the int maximum of 2,147,483,647, so the long
        // literal is needed; this certificate ended three days ago.
        String content = (String) certificateBanner(new Date(System.currentTimeMillis() - 30 * 86400000L), new Date(System.currentTimeMillis() - 3 * 86400000L)).get("MSG_CONTENT");
        assertTrue(content.startsWith("The server's SSL certificate expires already;"), content);
    }

    /** The expiry banner shown for a third-party server certificate valid between the two dates. */
    private static Properties certificateBanner(Date notBefore, Date notAfter) throws Exception {
        // A new RSA key pair signs the certificate itself: subject and issuer are the same name
        // and the serial is 1.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        X500Name subject = new X500Name("CN=server.example.com");
        java.security.cert.X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(subject,
                BigInteger.ONE, notBefore, notAfter, subject, keys.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        // The certificate goes to conf/server.crt under the installation directory, with conf
        // created if it is missing.
        File crt = new File(SyMUtil.getInstallationDir(), "conf/server.crt");
        crt.getParentFile().mkdirs();
        // Writes PEM text: the MIME encoder wraps the DER bytes into lines of 76 characters
        // between the BEGIN and END markers.
        Files.writeString(crt.toPath(), "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(certificate.getEncoded())
                + "\n-----END CERTIFICATE-----\n", StandardCharsets.US_ASCII);
        WebServerUtil.addOrUpdateWebServerProps("certificate.type", "2");

        Properties msg = new Properties();
        msg.put("MSG_NAME", "SSL_CERTIFICATE_EXPIRY_WRITE_MSG");
        msg.put("MSG_TITLE", "title");
        msg.put("MSG_CONTENT", "{0} certificate");
        // The template title and content are placeholders; the returned Properties carry the title
        // and content the handler builds for this message name.
        return DCHomePageUtil.getInstance().handleHomePageMsgs(msg);
    }
}
