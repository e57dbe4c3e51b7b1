package com.me.mdm.googlemgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.mdm.agent.handlers.DeviceRequest;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CommandResponseBuilderTest {

    @BeforeAll
    static void addDevice() throws Exception {
        Row device = new Row("ManagedDevice");
        device.set("RESOURCE_ID", 501L);
        device.set("UDID", "amapi-501");
        device.set("PLATFORM_TYPE", 2);
        device.set("MANAGED_STATUS", 2);
        device.set("AGENT_TYPE", 9);
        device.set("AGENT_VERSION", "1.0");
        WritableDataObject dataObject = new WritableDataObject();
        dataObject.addRow(device);
        DataAccess.add(dataObject);
    }

    @Test
    void commandResultsAndAssetScansBecomeDeviceResponsesOfTheGoogleRepository() {
        CommandResponseBuilder builder = new CommandResponseBuilder();
        JSONObject error = builder.buildCommandErrorData(404L, "NOT_FOUND");
        DeviceRequest lock = builder.buildDeviceRequestObject("amapi-501", "DeviceLock", error, null);
        JSONObject lockData = (JSONObject) lock.deviceRequestData;
        assertEquals(101, lock.repositoryType);
        assertEquals(501L, lockData.getLong("ResourceId"));
        assertEquals("9", lockData.getString("AGENT_TYPE"));
        assertEquals("DeviceLock", lockData.getJSONObject("CommandResponse").getString("ResponseType"));
        assertEquals("NOT_FOUND", lockData.getString("ErrorMsg"));

        JSONObject inventory = new JSONObject().put("DeviceDetails", new JSONObject().put("Model", "Pixel 8"));
        JSONObject scan = (JSONObject) builder.buildDeviceRequestObject("amapi-501", "AssetScan;USER_INVOKED", null, inventory).deviceRequestData;
        assertEquals("AssetScan;USER_INVOKED", scan.getString("CommandUUID"));
        assertEquals("AssetScan", scan.getJSONObject("CommandResponse").getString("ResponseType"));
        assertFalse(scan.has("Status"));
    }
}
