package com.me.mdm.server.ios.declarativeMgmt.status;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class DDMStatusUpdateHandlerTest {

    /** Status item name to the time the device last reported it. */
    private static Map<String, Object> reported(Long resourceId) throws Exception {
        Map<String, Object> names = new HashMap<>();
        Iterator<Row> payloads = DataAccess.get("DDMSupportedPayloads", (Criteria) null).getRows("DDMSupportedPayloads");
        while (payloads.hasNext()) {
            Row payload = payloads.next();
            names.put(String.valueOf(payload.get("SUPPORTED_PAYLOAD_ID")), payload.get("SUPPORTED_PAYLOAD_DECLARATION_NAME"));
        }
        Map<String, Object> times = new HashMap<>();
        Iterator<Row> rows = DataAccess.get("DeviceToDDMStatus", new Criteria(Column.getColumn("DeviceToDDMStatus", "MANAGED_DEVICE_ID"), resourceId, QueryConstants.EQUAL)).getRows("DeviceToDDMStatus");
        while (rows.hasNext()) {
            Row row = rows.next();
            times.put((String) names.get(String.valueOf(row.get("PAYLOAD_ID"))), row.get("STATUS_UPDATED_TIME"));
        }
        return times;
    }

    @Test
    void eachReportedStatusItemKeepsItsLatestReportTime() throws Exception {
        String passcode = new JSONObject().put("UDID", "U1").put("message", new JSONObject().put("passcode",
                new JSONObject().put("is-compliant", true).put("is-present", true))).toString();
        new DDMStatusUpdateHandler().addOrUpdateDDMLastContactStatus(7001L, passcode, 100L, "DeclarativeManagementPasscodeInfo");
        assertEquals(Map.of("passcode.is-compliant", 100L, "passcode.is-present", 100L), reported(7001L));

        String compliantOnly = new JSONObject().put("UDID", "U1").put("message", new JSONObject().put("passcode",
                new JSONObject().put("is-compliant", false))).toString();
        new DDMStatusUpdateHandler().addOrUpdateDDMLastContactStatus(7001L, compliantOnly, 200L, "DeclarativeManagementPasscodeInfo");
        assertEquals(Map.of("passcode.is-compliant", 200L, "passcode.is-present", 100L), reported(7001L));
    }

    @Test
    void unknownMessageTypesAndAbsentItemsRecordNothing() throws Exception {
        String device = new JSONObject().put("UDID", "U2").put("message", new JSONObject().put("device",
                new JSONObject().put("model", new JSONObject().put("family", "iPad")))).toString();
        new DDMStatusUpdateHandler().addOrUpdateDDMLastContactStatus(7002L, device, 300L, "DeclarativeManagementClientCapabilities");
        assertEquals(Map.of(), reported(7002L));
        new DDMStatusUpdateHandler().addOrUpdateDDMLastContactStatus(7002L, device, 300L, "DeclarativeManagementDeviceInfo");
        assertEquals(Map.of("device.model.family", 300L), reported(7002L));
    }
}
