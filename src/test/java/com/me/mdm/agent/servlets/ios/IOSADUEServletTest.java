/*
 * Starts the server once and seeds the rows for an account-driven user enrollment. These are a
 * template with token adue-tok, its allowed domain, a directory for that domain, NAT address, APNS
 * topic, a managed user and that user's enrollment request. The tests then call the enroll
 * endpoint: GET with a user identifier must redirect only users of the template's domain to
 * sign-in. POST with CMS-signed machine info must be challenged without a bearer token and
 * answered with a signed configuration profile with one. The template token and enrollment request
 * ID are shared static state.
 */
package com.me.mdm.agent.servlets.ios;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.me.dconpremise.start.DCStarter;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import java.math.BigInteger;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import org.apache.commons.codec.binary.Hex;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class IOSADUEServletTest {

    private static int port;
    private static Long customerId;
    private static Long erid;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("http.port", "0");
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        port = DCStarter.startServer();
        // The first customer in the database owns every seeded row.
        customerId = CustomerInfoUtil.getInstance().getCustomerIdsFromDB()[0];
        // The template's generated TEMPLATE_ID is read from the added row, to link the domain and
        // the enrollment request to it.
        Long templateId = (Long) add("EnrollmentTemplate", "CUSTOMER_ID", customerId, "TEMPLATE_TYPE", 13, "TEMPLATE_TOKEN", "adue-tok", "STATUS", 1).get("TEMPLATE_ID");
        add("AppleUserEnrollmentTemplateDomains", "TEMPLATE_ID", templateId, "DOMAIN_NAME", "corp.example.net");
        // This domain row's CLIENT_ID of 3 is the number that appears in the expected
        // /idps/oauth/3 redirect path.
        add("DMDomain", "NAME", "corp.example.net", "CUSTOMER_ID", customerId, "CLIENT_ID", 3);
        // The NAT address and HTTPS port become the host and port of the sign-in URL in the 401
        // challenge.
        add("NATSettings", "NAT_ADDRESS", "mdm.example.net", "NAT_HTTPS_PORT", 8443);
        // This topic is expected back as the Topic of the profile's MDM payload.
        add("APNSCertificateDetails", "TOPIC", "com.apple.mgmt.External.test");
        add("ManagedUser", "MANAGED_USER_ID", 8801L, "EMAIL_ADDRESS", "ann@corp.example.net");
        // The enrollment request of user 8801; its generated ID goes into the bearer token.
        erid = (Long) add("DeviceEnrollmentRequest", "MANAGED_USER_ID", 8801L, "PLATFORM_TYPE", 1).get("ENROLLMENT_REQUEST_ID");
        add("EnrollmentTemplateToRequest", "ENROLLMENT_REQUEST_ID", erid, "TEMPLATE_ID", templateId);
    }

    @AfterAll
    static void stop() {
        DCStarter.stopServer();
    }

    private static byte[] signedMachineInfo(String product) throws Exception {
        // A fresh RSA key pair and a self-signed certificate valid from one minute ago to one hour
        // ahead, so clock differences do not make it not yet valid.
        KeyPair keyPair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        X500Name name = new X500Name("CN=device");
        X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
                new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 3600000), name, keyPair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
        NSDictionary machineInfo = new NSDictionary();
        // The plist carries the device's PRODUCT model and a UDID, and is signed with the
        // certificate, which is also included in the signature.
        machineInfo.put("PRODUCT", product);
        machineInfo.put("UDID", "adue-udid");
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate()), certificate));
        generator.addCertificates(new JcaCertStore(Collections.singletonList(certificate)));
        // Passing true encapsulates the plist inside the CMS structure, so the server can read it
        // from the signed data alone.
        return generator.generate(new CMSProcessableByteArray(machineInfo.toXMLPropertyList().getBytes(StandardCharsets.UTF_8)), true).getEncoded();
    }

    private static HttpResponse<byte[]> post(String product, String authorization) throws Exception {
        // The template token and key are sent as query parameters; the Authorization header is
        // added only when a token is given.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/mdm/client/v0/enroll?templateToken=adue-tok&encapiKey=k1"))
                .POST(HttpRequest.BodyPublishers.ofByteArray(signedMachineInfo(product)));
        if (authorization != null) {
            request.header("Authorization", authorization);
        }
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    private static HttpResponse<String> get(String user) throws Exception {
        // The user identifier is appended as it stands, without URL encoding.
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port
                + "/mdm/client/v0/enroll?templateToken=adue-tok&encapiKey=k1&user-identifier=" + user)).GET().build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void signInGoesToTheDirectoryOfTheUsersDomainOnly() throws Exception {
        HttpResponse<String> redirect = get("ann@corp.example.net");
        assertEquals(302, redirect.statusCode());
        String location = redirect.headers().firstValue("Location").orElse("");
        // The redirect carries the domain's client ID in its path, the customer ID and an
        // account-driven user enrollment state.
        assertTrue(location.contains("/idps/oauth/3?customerId=" + customerId), location);
        assertTrue(location.contains("state=ACCOUNT_DRIVEN_USER_ENROLLMENT"), location);
        // A user of another domain is refused with 403, as is an identifier that is not an email
        // address.
        assertEquals(403, get("bob@other.example.org").statusCode());
        assertEquals(403, get("not-an-email").statusCode());
    }

    @Test
    void aDeviceWithoutTokenIsAskedToSignInAndWithTheTokenGetsTheSignedProfile() throws Exception {
        HttpResponse<byte[]> challenge = post("iPhone15,2", null);
        // Without a bearer token the device is told to sign in with 401.
        assertEquals(401, challenge.statusCode());
        // The sign-in URL is built from the NAT address and port, followed by the hex encoding of
        // the original query string "templateToken=adue-tok&encapiKey=k1".
        String expected = "https://mdm.example.net:8443/mdm/client/v0/enroll/accountdrivenuserenrollmentredirect/"
                + Hex.encodeHexString("templateToken=adue-tok&encapiKey=k1".getBytes(StandardCharsets.UTF_8));
        assertEquals("Bearer method=\"apple-as-web\", url=\"" + expected + "\"", challenge.headers().firstValue("WWW-Authenticate").orElse(""));

        // The token is "Bearer " followed by the hex encoding of "templateToken=adue-tok&erid="
        // plus the seeded enrollment request ID.
        String token = "Bearer " + Hex.encodeHexString(("templateToken=adue-tok&erid=" + erid).getBytes(StandardCharsets.UTF_8));
        HttpResponse<byte[]> profile = post("iPhone15,2", token);
        assertEquals(200, profile.statusCode());
        assertEquals("application/x-apple-aspen-config", profile.headers().firstValue("Content-Type").orElse(""));
        // The response is CMS signed data whose content is the configuration profile plist.
        NSDictionary config = (NSDictionary) PropertyListParser.parse((byte[]) new CMSSignedData(profile.body()).getSignedContent().getContent());
        // The MDM payload is the second entry, at index 1, of PayloadContent.
        NSDictionary mdm = (NSDictionary) ((NSArray) config.objectForKey("PayloadContent")).objectAtIndex(1);
        assertEquals("com.apple.mgmt.External.test", mdm.objectForKey("Topic").toString());
        // The managed Apple ID is the email address of the user behind the enrollment request in
        // the token.
        assertEquals("ann@corp.example.net", mdm.objectForKey("AssignedManagedAppleID").toString());
        assertEquals("BYOD", mdm.objectForKey("EnrollmentMode").toString());

        // A token of another enrollment request is refused.
        String otherToken = "Bearer " + Hex.encodeHexString(("templateToken=adue-tok&erid=" + (erid + 1000)).getBytes(StandardCharsets.UTF_8));
        // An ID 1000 above the seeded one names a request that is not this user's and is refused
        // with 403.
        assertEquals(403, post("iPhone15,2", otherToken).statusCode());
        // A model the customer blocks from enrolling itself is refused, token or not.
        add("MDMSelfEnrollRestriction", "CUSTOMER_ID", customerId, "PLATFORM_TYPE", 1, "MODEL_TYPE", 2);
        assertEquals(403, post("iPad13,1", token).statusCode());
        // With the restriction in place, iPad13,1 is refused with 403 despite a valid token, while
        // iPhone15,2 with the same token still gets 200.
        assertEquals(200, post("iPhone15,2", token).statusCode());
    }
}
