/*
 * Starts the server on a free port and checks the modernMgmtEnrollment endpoint, which answers 501
 * until enrollment settings exist. After that, platform 1 gets a JSON one-time password stored
 * against the device's enrollment request. Platform 2 gets a signed configuration profile built
 * from the NAT and push-topic settings. start seeds the rows these answers are built from, and the
 * server runs for the whole class.
 */
package com.me.dc.integration.mdm.mac;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.me.dconpremise.start.DCStarter;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;

import org.bouncycastle.cms.CMSSignedData;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ModernMgmtEnrollmentServletTest {

    private static int port;
    private static Long customerId;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 picks a free port, and startServer returns the port it bound.
        System.setProperty("http.port", "0");
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        port = DCStarter.startServer();
        // This is the first customer in the database, and every request and seeded row uses it.
        customerId = CustomerInfoUtil.getInstance().getCustomerIdsFromDB()[0];
        // The NAT address and HTTPS port become the host and port of the profile's ServerURL.
        add("NATSettings", "NAT_ADDRESS", "mdm.example.net", "NAT_HTTPS_PORT", 8443);
        // This topic must come back as the Topic of the profile's MDM payload.
        add("APNSCertificateDetails", "TOPIC", "com.apple.mgmt.External.uem");
        // These three rows make resource 9101 the managed Windows computer that platform 1
        // accepts, while 9199 has no rows and is refused.
        add("Resource", "RESOURCE_ID", 9101L, "NAME", "win-9101", "DOMAIN_NETBIOS_NAME", "CORP", "CUSTOMER_ID", customerId);
        add("ManagedComputer", "RESOURCE_ID", 9101L, "MANAGED_STATUS", 61);
        add("Computer", "RESOURCE_ID", 9101L, "OS_PLATFORM", 1);
    }

    @AfterAll
    static void stop() {
        DCStarter.stopServer();
    }

    /**
     * POSTs with no body, taking the serial number and UDID headers from the resource id. For
     * example, 9102 sends SN-9102 and UDID-9102, which the last assertion looks up.
     */
    private static HttpResponse<byte[]> post(int platform, long resourceId) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/modernMgmtEnrollment?platform=" + platform
                        + "&customerId=" + customerId + "&resourceId=" + resourceId))
                .header("SerialNumber", "SN-" + resourceId).header("UDID", "UDID-" + resourceId)
                .POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    @Test
    void enrollmentAnswersByPlatformOnceTurnedOn() throws Exception {
        // off until the enrollment settings turn it on
        assertEquals(501, post(1, 9101L).statusCode());
        // This turns on both Windows and Mac enrollment for the customer.
        add("MDMEnrollmentSettings", "CUSTOMER_ID", customerId, "ENABLE_FOR_WINDOWS", true, "ENABLE_FOR_MAC", true);

        HttpResponse<byte[]> windows = post(1, 9101L);
        assertEquals(200, windows.statusCode());
        // The platform 1 answer is JSON holding CUSTOMER_ID and OTP.
        JSONObject otp = new JSONObject(new String(windows.body()));
        assertEquals(customerId.longValue(), otp.getLong("CUSTOMER_ID"));
        // The device row for 9101 holds the enrollment request id under which the password is
        // stored.
        Row device = DataAccess.get("DeviceForEnrollment", new Criteria(Column.getColumn("DeviceForEnrollment", "DC_RESOURCE_ID"), 9101L, QueryConstants.EQUAL)).getRow("DeviceForEnrollment");
        assertEquals(otp.getString("OTP"), DBUtil.getValueFromDB("EnrollmentOTP", "ENROLLMENT_REQUEST_ID", device.get("ENROLLMENT_REQUEST_ID"), "OTP_PASSWORD"));
        // a new request regenerates the password of the same enrollment request
        String second = new JSONObject(new String(post(1, 9101L).body())).getString("OTP");
        // The same request id now holds the password from the second answer.
        assertEquals(second, DBUtil.getValueFromDB("EnrollmentOTP", "ENROLLMENT_REQUEST_ID", device.get("ENROLLMENT_REQUEST_ID"), "OTP_PASSWORD"));
        // a computer that is not a managed Windows computer gets none
        assertEquals(400, post(1, 9199L).statusCode());

        HttpResponse<byte[]> mac = post(2, 9102L);
        assertEquals(200, mac.statusCode());
        assertEquals("application/x-apple-aspen-config", mac.headers().firstValue("Content-Type").orElse(""));
        // The profile is CMS signed data, and its signed content is parsed as a property list.
        NSDictionary config = (NSDictionary) PropertyListParser.parse((byte[]) new CMSSignedData(mac.body()).getSignedContent().getContent());
        // Index 1 of PayloadContent is the payload checked for the push topic and server URL.
        NSDictionary mdm = (NSDictionary) ((NSArray) config.objectForKey("PayloadContent")).objectAtIndex(1);
        assertEquals("com.apple.mgmt.External.uem", mdm.objectForKey("Topic").toString());
        assertTrue(mdm.objectForKey("ServerURL").toString().startsWith("https://mdm.example.net:8443/"));
        // The Mac request records a DeviceForEnrollment row keyed by the serial header and holding
        // the UDID header.
        assertEquals("UDID-9102", DataAccess.get("DeviceForEnrollment", new Criteria(Column.getColumn("DeviceForEnrollment", "SERIAL_NUMBER"), "SN-9102", QueryConstants.EQUAL))
                .getRow("DeviceForEnrollment").get("UDID"));
    }
}
