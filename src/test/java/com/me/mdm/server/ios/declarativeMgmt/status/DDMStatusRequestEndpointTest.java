package com.me.mdm.server.ios.declarativeMgmt.status;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class DDMStatusRequestEndpointTest {

    private static Long device(String udid, Long customerId) throws Exception {
        Row resource = new Row("Resource");
        resource.set("NAME", udid);
        resource.set("CUSTOMER_ID", customerId);
        DataObject dataObject = new WritableDataObject();
        dataObject.addRow(resource);
        DataAccess.add(dataObject);
        Row device = new Row("ManagedDevice");
        device.set("RESOURCE_ID", resource.get("RESOURCE_ID"));
        device.set("UDID", udid);
        device.set("PLATFORM_TYPE", 1);
        device.set("MANAGED_STATUS", 2);
        dataObject = new WritableDataObject();
        dataObject.addRow(device);
        DataAccess.add(dataObject);
        return (Long) resource.get("RESOURCE_ID");
    }

    private static String report(String udid, Long customerId, JSONObject statusItems) throws Exception {
        HashMap hashPlist = new HashMap();
        hashPlist.put("CUSTOMER_ID", customerId);
        hashPlist.put("ENROLLMENT_REQUEST_ID", "1");
        hashPlist.put("Data", Base64.getEncoder().encodeToString(new JSONObject().put("StatusItems", statusItems).toString().getBytes(StandardCharsets.UTF_8)));
        return new DDMStatusRequestEndpoint().getDDMResponseData("status", udid, null, hashPlist);
    }

    /** The device's queued commands, once the queue has queued one (at most 30 s). */
    private static DataObject queuedCommands(Long resourceId) throws Exception {
        DataObject queued = null;
        for (int i = 0; i < 600; i++) {
            queued = DataAccess.get("MdCommandsToDevice", new Criteria(Column.getColumn("MdCommandsToDevice", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
            if (!queued.isEmpty()) {
                break;
            }
            Thread.sleep(50);
        }
        return queued;
    }

    @Test
    void passcodeStatusIsQueuedAndStoredAsTheDevicesSecurityInfo() throws Exception {
        DCQueueHandler.startQueues();
        Long resourceId = device("U-5501", 5501L);
        assertNull(report("U-5501", 5501L, new JSONObject().put("passcode", new JSONObject().put("is-compliant", true).put("is-present", true))));
        DataObject queued = queuedCommands(resourceId);
        assertEquals(Boolean.TRUE, DataAccess.get("MdSecurityInfo", resourceId).getFirstValue("MdSecurityInfo", "PASSCODE_PRESENT"));
        assertEquals(Boolean.TRUE, DataAccess.get("MdSecurityInfo", resourceId).getFirstValue("MdSecurityInfo", "PASSCODE_COMPLAINT_PROFILES"));
        assertEquals("Restrictions", DataAccess.get("MdCommands", queued.getFirstValue("MdCommandsToDevice", "COMMAND_ID")).getFirstValue("MdCommands", "COMMAND_UUID"));
    }

    @Test
    void aFullReportOfAnOlderSystemIsNotQueued() throws Exception {
        DCQueueHandler.startQueues();
        Long resourceId = device("U-5502", 5502L);
        JSONObject management = new JSONObject().put("client-capabilities", new JSONObject())
                .put("declarations", new JSONObject().put("activations", new JSONArray().put(new JSONObject())));
        JSONObject full = new JSONObject().put("management", management).put("mdm", new JSONObject())
                .put("passcode", new JSONObject().put("is-present", true))
                .put("device", new JSONObject().put("operating-system", new JSONObject().put("family", "iOS").put("version", "16.5")));
        report("U-5502", 5502L, full);
        Thread.sleep(1000);
        assertEquals(true, DataAccess.get("MdSecurityInfo", resourceId).isEmpty());
    }
}
