/*
 * Checks that DeviceLockPostProcessor, given a RESOURCE_ID, queues a DeviceInformation command for
 * the device and sends it a push over APNs. A local APNs server is started on a free port, and its
 * address is passed through the apns.url system property. The device's notification row supplies
 * the token, push magic and topic the push must carry. The server keeps each push it delivers, so
 * the test can read it back.
 */
package com.me.mdm.server.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.util.Properties;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import standin.apple.ApnsStandIn;

class DeviceLockPostProcessorTest {

    @Test
    void queuesDeviceInformationAndWakesTheDeviceThroughApns() throws Exception {
        ApnsStandIn apns = new ApnsStandIn();
        // start(0) returns the port actually bound, which becomes the APNs address the server code
        // reads.
        System.setProperty("apns.url", "http://127.0.0.1:" + apns.start(0));
        try {
            // Registers the same token and topic that the notification row below holds.
            apns.registerDevice("abcd01", "com.apple.mgmt.test");
            Row notification = new Row("ManagedDeviceNotification");
            notification.set("RESOURCE_ID", 7301L);
            notification.set("NOTIFICATION_TYPE", 1);
            // The push checked below carries this same value as its token.
            notification.set("NOTIFICATION_TOKEN_ENCRYPTED", "abcd01");
            notification.set("PUSH_MAGIC", "magic-7301");
            notification.set("TOPIC", "com.apple.mgmt.test");
            DataObject dataObject = new WritableDataObject();
            dataObject.addRow(notification);
            DataAccess.add(dataObject);

            Properties props = new Properties();
            props.put("RESOURCE_ID", 7301L);
            new DeviceLockPostProcessor().executeTask(props);

            DataObject queued = DataAccess.get("MdCommandsToDevice", new Criteria(Column.getColumn("MdCommandsToDevice", "RESOURCE_ID"), 7301L, QueryConstants.EQUAL));
            assertFalse(queued.isEmpty());
            Long commandId = (Long) queued.getFirstValue("MdCommandsToDevice", "COMMAND_ID");
            DataObject command = DataAccess.get("MdCommands", new Criteria(Column.getColumn("MdCommands", "COMMAND_ID"), commandId, QueryConstants.EQUAL));
            assertEquals("DeviceInformation", command.getFirstValue("MdCommands", "COMMAND_UUID"));
            // Exactly one push reached the server during this run.
            assertEquals(1, apns.getDeliveredPushes().size());
            JSONObject push = apns.getDeliveredPushes().get(0);
            assertEquals("abcd01", push.getString("token"));
            // The payload's mdm field carries the PUSH_MAGIC from the notification row.
            assertEquals("magic-7301", push.getJSONObject("payload").getString("mdm"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            apns.stop();
        }
    }
}
