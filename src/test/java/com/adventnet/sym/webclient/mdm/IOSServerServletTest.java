/*
 * Starts the full server once on a free port and drives the iOS MDM endpoints with plist PUT
 * bodies, each carrying an enrollment request id as erid. The first test enrolls a device through
 * check-in, which is applied in the background, then polls for its commands and acknowledges one.
 * The second shows that a command the device defers is not sent again in the next reply. Tests
 * build their own rows with TestRows.add and share the one server.
 */
package com.adventnet.sym.webclient.mdm;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.me.dconpremise.start.DCStarter;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class IOSServerServletTest {

    /**
     * Set by start from the port the server actually bound; every request URL uses it.
     */
    private static int port;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 asks for any free port; startServer returns the one bound.
        System.setProperty("http.port", "0");
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        port = DCStarter.startServer();
    }

    @AfterAll
    static void stop() {
        DCStarter.stopServer();
    }

    /**
     * Wraps the key/value XML in a plist dict and sends it by PUT; a new client is made for each
     * call.
     */
    private static HttpResponse<String> put(String path, Object erid, String keysAndValues) throws Exception {
        String plist = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>" + keysAndValues + "</dict></plist>";
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/mdm/client/v1/" + path + "?erid=" + erid))
                .PUT(HttpRequest.BodyPublishers.ofString(plist)).build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void checkinIsQueuedAndPollsGetTheAssignedCommandsOneByOne() throws Exception {
        Long userId = (Long) add("Resource", "NAME", "user", "RESOURCE_TYPE", 2, "CUSTOMER_ID", 1L).get("RESOURCE_ID");
        Long erid = (Long) add("DeviceEnrollmentRequest", "MANAGED_USER_ID", userId, "PLATFORM_TYPE", 1, "REQUEST_STATUS", 1).get("ENROLLMENT_REQUEST_ID");
        // A 200 reply does not mean the UDID is stored yet, since the check-in is handled later.
        assertEquals(200, put("checkin", erid, "<key>MessageType</key><string>Authenticate</string><key>UDID</key><string>U-1</string>").statusCode());
        // Waits up to 100 × 100 ms, about ten seconds, for the UDID to show up before the
        // assertion below.
        for (int i = 0; i < 100 && DataAccess.get("DeviceEnrollmentRequest", erid).getFirstValue("DeviceEnrollmentRequest", "UDID") == null; i++) {
            Thread.sleep(100);
        }
        assertEquals("U-1", DataAccess.get("DeviceEnrollmentRequest", erid).getFirstValue("DeviceEnrollmentRequest", "UDID"));

        Long deviceId = (Long) add("Resource", "NAME", "iPad", "RESOURCE_TYPE", 120, "CUSTOMER_ID", 1L).get("RESOURCE_ID");
        // The managed device carries UDID U-1, the one the check-in reported, so later polls with
        // that UDID reach it.
        add("ManagedDevice", "RESOURCE_ID", deviceId, "UDID", "U-1", "PLATFORM_TYPE", 1, "MANAGED_STATUS", 2);
        Long logout = (Long) add("MdCommands", "COMMAND_UUID", "LogOutUser", "COMMAND_TYPE", "LogOutUser").get("COMMAND_ID");
        Long restrictions = (Long) add("MdCommands", "COMMAND_UUID", "Restrictions", "COMMAND_TYPE", "Restrictions").get("COMMAND_ID");
        add("MdCommandsToDevice", "RESOURCE_ID", deviceId, "COMMAND_ID", restrictions, "COMMAND_REPOSITORY_TYPE", 1, "ADDED_AT", 1L);
        // Restrictions is added with ADDED_AT 1 and LogOutUser with 2.
        add("MdCommandsToDevice", "RESOURCE_ID", deviceId, "COMMAND_ID", logout, "COMMAND_REPOSITORY_TYPE", 1, "ADDED_AT", 2L);

        String udid = "<key>UDID</key><string>U-1</string>";
        // The Idle poll returns LogOutUser first, though Restrictions has the earlier ADDED_AT.
        assertTrue(put("server", erid, udid + "<key>Status</key><string>Idle</string>").body().contains("<string>LogOutUser</string>"));
        HttpResponse<String> last = put("server", erid, udid + "<key>Status</key><string>Acknowledged</string><key>CommandUUID</key><string>LogOutUser</string>");
        // Acknowledging LogOutUser gets an empty body, so Restrictions is not sent in this reply.
        assertEquals("", last.body());
        Criteria assigned = new Criteria(Column.getColumn("MdCommandsToDevice", "RESOURCE_ID"), deviceId, QueryConstants.EQUAL);
        // The acknowledged command's assignment is removed, and only Restrictions stays on the
        // device.
        assertEquals(restrictions, DataAccess.get("MdCommandsToDevice", assigned).getFirstValue("MdCommandsToDevice", "COMMAND_ID"));
        assertEquals(1, DataAccess.get("MdCommandsToDevice", assigned).size("MdCommandsToDevice"));
        // The acknowledgement is written to CommandHistory with status value 2.
        assertEquals(2, DataAccess.get("CommandHistory", new Criteria(Column.getColumn("CommandHistory", "RESOURCE_ID"), deviceId, QueryConstants.EQUAL)).getFirstValue("CommandHistory", "COMMAND_STATUS"));

        // No enrollment request has this id, so the check-in is refused with 403.
        assertEquals(403, put("checkin", 999999, "<key>MessageType</key><string>Authenticate</string><key>UDID</key><string>U-2</string>").statusCode());
    }

    @Test
    void aCommandTheDevicePutsOffIsNotSentAgainAtOnce() throws Exception {
        // This request has no managed user; the poll is matched to the device by UDID U-3.
        Long erid = (Long) add("DeviceEnrollmentRequest", "PLATFORM_TYPE", 1, "REQUEST_STATUS", 1).get("ENROLLMENT_REQUEST_ID");
        Long deviceId = (Long) add("Resource", "NAME", "iPhone", "RESOURCE_TYPE", 120, "CUSTOMER_ID", 1L).get("RESOURCE_ID");
        add("ManagedDevice", "RESOURCE_ID", deviceId, "UDID", "U-3", "PLATFORM_TYPE", 1, "MANAGED_STATUS", 2);
        Long logout = (Long) add("MdCommands", "COMMAND_UUID", "LogOutUser-3", "COMMAND_TYPE", "LogOutUser").get("COMMAND_ID");
        add("MdCommandsToDevice", "RESOURCE_ID", deviceId, "COMMAND_ID", logout, "COMMAND_REPOSITORY_TYPE", 1, "ADDED_AT", 1L);

        String udid = "<key>UDID</key><string>U-3</string>";
        assertTrue(put("server", erid, udid + "<key>Status</key><string>Idle</string>").body().contains("LogOutUser-3"));
        // NotNow for the command gets an empty body rather than the same command again.
        assertEquals("", put("server", erid, udid + "<key>Status</key><string>NotNow</string><key>CommandUUID</key><string>LogOutUser-3</string>").body());
    }
}
