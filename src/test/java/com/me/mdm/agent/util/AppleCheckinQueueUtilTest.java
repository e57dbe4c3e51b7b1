package com.me.mdm.agent.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class AppleCheckinQueueUtilTest {

    private static Row add(String table, Object... columnsAndValues) throws Exception {
        Row row = new Row(table);
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.set((String) columnsAndValues[i], columnsAndValues[i + 1]);
        }
        DataObject dataObject = new WritableDataObject();
        dataObject.addRow(row);
        DataAccess.add(dataObject);
        return row;
    }

    private static Long enrollmentRequest(Long customerId) throws Exception {
        Long userId = (Long) add("Resource", "NAME", "user" + customerId, "RESOURCE_TYPE", 2, "CUSTOMER_ID", customerId).get("RESOURCE_ID");
        return (Long) add("DeviceEnrollmentRequest", "MANAGED_USER_ID", userId, "PLATFORM_TYPE", 1).get("ENROLLMENT_REQUEST_ID");
    }

    private static void checkin(String messageType, Long erid, String udid, Long queueCustomerId) {
        HashMap hashPlist = new HashMap();
        hashPlist.put("MessageType", messageType);
        hashPlist.put("UDID", udid);
        DCQueueData queueData = new DCQueueData();
        queueData.fileName = "checkin-" + udid;
        queueData.postTime = 1234L;
        queueData.queueExtnTableData = Map.of("CUSTOMER_ID", queueCustomerId);
        JSONObject device = new JSONObject().put("platform", "iOS");
        if (erid != null) {
            device.put("ENROLLMENT_REQUEST_ID", String.valueOf(erid));
        }
        AppleCheckinQueueUtil.getInstance().processCheckinQueue(messageType, device, hashPlist, queueData);
    }

    private static Object udid(Long erid) throws Exception {
        return DataAccess.get("DeviceEnrollmentRequest", erid).getFirstValue("DeviceEnrollmentRequest", "UDID");
    }

    private static Object hidden(Long customerId) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("MsgStatus", "MSG_NAME"), "NO_DEVICE_ENROLLED", QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("MsgStatus", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
        DataObject status = DataAccess.get("MsgStatus", criteria);
        return status.isEmpty() ? null : status.getFirstValue("MsgStatus", "IS_HIDDEN");
    }

    @Test
    void authenticateRecordsTheDeviceOnItsRequestAndHidesNoDeviceMessage() throws Exception {
        Long erid = enrollmentRequest(9101L);
        checkin("Authenticate", erid, "UDID-9101", 1L);
        assertEquals("UDID-9101", udid(erid));
        assertEquals(Boolean.TRUE, hidden(9101L));
    }

    @Test
    void unknownTypesAndRequestsWithoutIdChangeNothing() throws Exception {
        Long erid = enrollmentRequest(9102L);
        checkin("Authenticate", null, "UDID-9102", 9102L);
        checkin("Unknown", erid, "UDID-9102", 9102L);
        assertNull(udid(erid));
        assertNull(hidden(9102L));
    }
}
