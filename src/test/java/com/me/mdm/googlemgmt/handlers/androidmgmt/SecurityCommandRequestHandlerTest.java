package com.me.mdm.googlemgmt.handlers.androidmgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.mdm.command.DeviceCommandRepository;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.me.mdm.googlemgmt.AndroidMgmtRequestProcessorTest;
import com.me.mdm.googlemgmt.queue.model.InventoryQueueData;
import com.me.mdm.server.command.CommandStatusHandler;
import java.nio.file.Path;
import java.util.Arrays;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.google.AndroidManagementStandIn;

class SecurityCommandRequestHandlerTest {

    static final AndroidManagementStandIn GOOGLE = new AndroidManagementStandIn();

    @BeforeAll
    static void start(@TempDir Path dir) throws Exception {
        String url = GOOGLE.start(0);
        System.setProperty("google.androidmanagement.url", url);
        AndroidMgmtRequestProcessorTest.configureEnterprise(dir, 1L, url + "token");
        Row lock = new Row("MdCommands");
        lock.set("COMMAND_UUID", "DeviceLock");
        Row wipe = new Row("MdCommands");
        wipe.set("COMMAND_UUID", "CorporateWipe");
        WritableDataObject dataObject = new WritableDataObject();
        for (long resourceId = 601; resourceId <= 603; resourceId++) {
            Row device = new Row("ManagedDevice");
            device.set("RESOURCE_ID", resourceId);
            device.set("UDID", "s" + resourceId);
            device.set("MANAGED_STATUS", 2);
            dataObject.addRow(device);
        }
        dataObject.addRow(lock);
        dataObject.addRow(wipe);
        DataAccess.add(dataObject);
        GOOGLE.addDevice(new JSONObject().put("name", "enterprises/LC01/devices/s601").put("state", "ACTIVE"));
        GOOGLE.addDevice(new JSONObject().put("name", "enterprises/LC01/devices/s603").put("state", "ACTIVE"));
    }

    @AfterAll
    static void stop() {
        GOOGLE.stop();
    }

    /** The handler gets the queued JSON as AndroidMgmtQueueProcessor hands it on. */
    private static void process(InventoryQueueData queueData) throws Exception {
        String queued = new ObjectMapper().writeValueAsString(queueData);
        SecurityCommandRequestHandler handler = new SecurityCommandRequestHandler();
        handler.initializeCommandResponse(new JSONObject(queued));
        handler.processRequest(queued);
    }

    private static JSONObject status(long resourceId, String command) throws Exception {
        return new CommandStatusHandler().getRecentCommandInfo(resourceId, DeviceCommandRepository.getInstance().getCommandID(command));
    }

    @Test
    void lockIsIssuedToEachDeviceAndItsResultBecomesTheCommandStatus() throws Exception {
        InventoryQueueData queueData = new InventoryQueueData();
        queueData.initInventoryProcessorQueue(Arrays.asList(601L, 602L), "DeviceLock", 1L, 1L);
        process(queueData);
        assertEquals("LOCK", GOOGLE.getCommands().get(0).getString("type"));
        assertEquals("enterprises/LC01/devices/s601", GOOGLE.getCommands().get(0).getString("device"));
        assertEquals(2, status(601, "DeviceLock").getInt("COMMAND_STATUS"));
        assertEquals(0, status(602, "DeviceLock").getInt("COMMAND_STATUS"));
    }

    @Test
    void aWipeQueuedByUdidIsRecordedForTheUserBeforeTheDeviceIsDeleted() throws Exception {
        InventoryQueueData queueData = new InventoryQueueData();
        queueData.initInventoryProcessorQueue(null, "CorporateWipe", 1L, 7L);
        queueData.setUdids(Arrays.asList("s603"));
        queueData.setWipeReason("Lost device");
        process(queueData);
        assertNull(GOOGLE.getDevice("enterprises/LC01/devices/s603"));
        JSONObject wipe = status(603, "CorporateWipe");
        assertEquals(2, wipe.getInt("COMMAND_STATUS"));
        assertEquals(7L, wipe.getLong("ADDED_BY"));
    }
}
