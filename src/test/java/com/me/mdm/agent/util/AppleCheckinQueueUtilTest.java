/*
 * Drives AppleCheckinQueueUtil.processCheckinQueue with hand-built check-in messages, then reads
 * the database to see what each message type changed. The checkin helpers pack a plist map, a
 * device JSON and a DCQueueData into one call. enrollmentRequest seeds a user and a request for a
 * customer. udid, hidden and queuedCommands read the results back. Each test uses its own customer
 * and UDID, so rows left by one test do not meet another test's assertions.
 */
package com.me.mdm.agent.util;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.mdm.server.enrollment.MDMEnrollmentRequestHandler;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import standin.apple.ApnsStandIn;

class AppleCheckinQueueUtilTest {

    /**
     * Adds a user Resource under the customer and an enrollment request owned by that user, and
     * returns the request's generated id; the second test relies on that request having no UDID
     * until a check-in records one.
     */
    private static Long enrollmentRequest(Long customerId) throws Exception {
        Long userId = (Long) add("Resource", "NAME", "user" + customerId, "RESOURCE_TYPE", 2, "CUSTOMER_ID", customerId).get("RESOURCE_ID");
        return (Long) add("DeviceEnrollmentRequest", "MANAGED_USER_ID", userId, "PLATFORM_TYPE", 1).get("ENROLLMENT_REQUEST_ID");
    }

    private static void checkin(String messageType, Long erid, String udid, Long queueCustomerId) {
        checkin(messageType, erid, udid, queueCustomerId, new HashMap());
    }

    /**
     * Puts MessageType and UDID into the given plist, so callers can prefill other keys such as
     * Token. The queue's CUSTOMER_ID is passed apart from the customer that owns the request, so a
     * test can show which of the two is used.
     */
    private static void checkin(String messageType, Long erid, String udid, Long queueCustomerId, HashMap hashPlist) {
        hashPlist.put("MessageType", messageType);
        hashPlist.put("UDID", udid);
        DCQueueData queueData = new DCQueueData();
        queueData.fileName = "checkin-" + udid;
        queueData.postTime = 1234L;
        queueData.queueExtnTableData = Map.of("CUSTOMER_ID", queueCustomerId);
        JSONObject device = new JSONObject().put("platform", "iOS");
        // Without an id the device JSON carries no ENROLLMENT_REQUEST_ID at all, and the second
        // test shows that such a check-in changes nothing.
        if (erid != null) {
            device.put("ENROLLMENT_REQUEST_ID", String.valueOf(erid));
        }
        AppleCheckinQueueUtil.getInstance().processCheckinQueue(messageType, device, hashPlist, queueData);
    }

    private static Object udid(Long erid) throws Exception {
        return DataAccess.get("DeviceEnrollmentRequest", erid).getFirstValue("DeviceEnrollmentRequest", "UDID");
    }

    /**
     * Reads IS_HIDDEN of the customer's NO_DEVICE_ENROLLED message. It returns null when the
     * customer has no such MsgStatus row, so null means the check-in never touched the message.
     */
    private static Object hidden(Long customerId) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("MsgStatus", "MSG_NAME"), "NO_DEVICE_ENROLLED", QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("MsgStatus", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
        DataObject status = DataAccess.get("MsgStatus", criteria);
        return status.isEmpty() ? null : status.getFirstValue("MsgStatus", "IS_HIDDEN");
    }

    @Test
    void authenticateRecordsTheDeviceOnItsRequestAndHidesNoDeviceMessage() throws Exception {
        Long erid = enrollmentRequest(9101L);
        // The queue names customer 1 while the request's user belongs to 9101, yet the message of
        // 9101 is hidden: the customer is taken from the request, not from the queue data.
        checkin("Authenticate", erid, "UDID-9101", 1L);
        assertEquals("UDID-9101", udid(erid));
        assertEquals(Boolean.TRUE, hidden(9101L));
    }

    @Test
    void unknownTypesAndRequestsWithoutIdChangeNothing() throws Exception {
        Long erid = enrollmentRequest(9102L);
        // One check-in lacks the request id and the other has a type the util does not handle.
        // After both, the request still has no UDID and no message row exists for 9102.
        checkin("Authenticate", null, "UDID-9102", 9102L);
        checkin("Unknown", erid, "UDID-9102", 9102L);
        assertNull(udid(erid));
        assertNull(hidden(9102L));
    }

    /**
     * Maps each MdCommandsToUDID row of the UDID to its command's COMMAND_UUID, in the order the
     * rows come back; the test relies on that order for the first two commands.
     */
    private static List<Object> queuedCommands(String udid) throws Exception {
        List<Object> commands = new ArrayList<>();
        DataObject queued = DataAccess.get("MdCommandsToUDID", new Criteria(Column.getColumn("MdCommandsToUDID", "UDID"), udid, QueryConstants.EQUAL));
        Iterator<Row> rows = queued.getRows("MdCommandsToUDID");
        while (rows.hasNext()) {
            Row row = rows.next();
            commands.add(DataAccess.get("MdCommands", row.get("COMMAND_ID")).getFirstValue("MdCommands", "COMMAND_UUID"));
        }
        return commands;
    }

    @Test
    void tokenUpdateQueuesTheFirstCommandsAndWakesTheEnrollingDevice() throws Exception {
        ApnsStandIn apns = new ApnsStandIn();
        // start(0) lets the APNs server pick a free port and returns it. apns.url points the
        // product at that port, so the wake-up push can be inspected afterwards.
        System.setProperty("apns.url", "http://127.0.0.1:" + apns.start(0));
        try {
            // Registered under the hex form of the token bytes sent below (10, 11, 12 become
            // 0a0b0c) and under the same topic, so the push can reach it.
            apns.registerDevice("0a0b0c", "com.apple.mgmt.t");
            Long erid = enrollmentRequest(9103L);
            MDMEnrollmentRequestHandler.getInstance().updateEnrollmentRequestProperties(erid, new JSONObject().put("REQUEST_STATUS", 1));
            // With these privacy settings the test expects installed applications to be queried
            // but not location.
            add("MDMPrivacySettings", "CUSTOMER_ID", 9103L, "OWNED_BY", 0, "FETCH_LOCATION", 2, "FETCH_INSTALLED_APP", 1);
            HashMap plist = new HashMap();
            plist.put("Token", Base64.getEncoder().encodeToString(new byte[]{10, 11, 12}));
            plist.put("PushMagic", "magic-9103");
            plist.put("Topic", "com.apple.mgmt.t");
            // With AwaitingConfiguration set, the queue is expected to start with Enrollment and
            // then DeviceConfigured, followed by the inventory commands.
            plist.put("AwaitingConfiguration", "true");
            checkin("TokenUpdate", erid, "UDID-9103", 9103L, plist);

            List<Object> commands = queuedCommands("UDID-9103");
            assertEquals("Enrollment", commands.get(0));
            assertEquals("DeviceConfigured", commands.get(1));
            assertTrue(commands.contains("DeviceInformation") && commands.contains("InstalledApplicationList") && commands.contains("OrganizationInfo"));
            assertFalse(commands.contains("GetLocation") || commands.contains("ProfileList"));
            // The push delivered to the device carries the check-in's PushMagic under the mdm key.
            assertEquals("magic-9103", apns.getDeliveredPushes().get(0).getJSONObject("payload").getString("mdm"));
            // The Base64 token is expected to be stored as lowercase hex in the temporary
            // enrollment data keyed by UDID.
            assertEquals("0a0b0c", DataAccess.get("IOSEnrollmentTempData", "UDID-9103").getFirstValue("IOSEnrollmentTempData", "DEVICE_TOKEN"));
        } finally {
            // Stopped in finally so a failed assertion does not leave the server's port bound.
            apns.stop();
        }
    }

    @Test
    void checkOutOfAWipedDeviceRecordsItDeprovisionedAndTheWipeSucceeded() throws Exception {
        Long erid = enrollmentRequest(9104L);
        Long deviceId = (Long) add("Resource", "NAME", "iPad 9104", "RESOURCE_TYPE", 120, "CUSTOMER_ID", 9104L).get("RESOURCE_ID");
        add("ManagedDevice", "RESOURCE_ID", deviceId, "UDID", "UDID-9104", "PLATFORM_TYPE", 1, "MANAGED_STATUS", 2, "OWNED_BY", 1);
        // The CheckOut is expected to complete this pending wipe. The device takes the history's
        // status and remark, the flag clears, and a command history entry and an event log entry
        // are written.
        add("DeprovisionHistory", "RESOURCE_ID", deviceId, "MANAGED_STATUS", 11, "REMARKS", "mdm.deprovision.retire_remark", "WIPE_PENDING", true);
        checkin("CheckOut", erid, "UDID-9104", 9104L);

        Row device = DataAccess.get("ManagedDevice", deviceId).getRow("ManagedDevice");
        assertEquals(11, device.get("MANAGED_STATUS"));
        assertEquals("mdm.deprovision.retire_remark", device.get("REMARKS"));
        assertEquals(Boolean.FALSE, DataAccess.get("DeprovisionHistory", deviceId).getFirstValue("DeprovisionHistory", "WIPE_PENDING"));
        // getFirstValue reads the first CommandHistory row of the device, which the test expects
        // to be the wipe that the CheckOut recorded.
        DataObject wipe = DataAccess.get("CommandHistory", new Criteria(Column.getColumn("CommandHistory", "RESOURCE_ID"), deviceId, QueryConstants.EQUAL));
        assertEquals(2, wipe.getFirstValue("CommandHistory", "COMMAND_STATUS"));
        DataObject event = DataAccess.get("EventLog", new Criteria(Column.getColumn("EventLog", "CUSTOMER_ID"), 9104L, QueryConstants.EQUAL));
        assertEquals("mdm.deprovision.deprovisioned_comment", event.getFirstValue("EventLog", "EVENT_REMARKS"));
    }
}
