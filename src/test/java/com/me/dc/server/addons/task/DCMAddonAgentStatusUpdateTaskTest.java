/*
 * Checks which operations switch the DeviceControl add-on from 0 to 1. Each test first replaces
 * the DeviceControl row with one at status 0 and removes the DeviceControl_Addon_Status cache
 * entry, so the fresh row is the only state left from setup. status() then reads ADDON_STATUS back
 * through the shared criteria.
 */
package com.me.dc.server.addons.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.smp.dcm.core.addon.AddonsPostOperationTask;

import org.junit.jupiter.api.Test;

class DCMAddonAgentStatusUpdateTaskTest {

    /**
     * Shared by setup, cleanup and status() to select the DeviceControl row of AddOns by name.
     */
    private static final Criteria DEVICE_CONTROL = new Criteria(Column.getColumn("AddOns", "ADD_ON_NAME"), "DeviceControl", QueryConstants.EQUAL);

    private static Integer status() throws Exception {
        return (Integer) DataAccess.get("AddOns", DEVICE_CONTROL).getFirstValue("AddOns", "ADDON_STATUS");
    }

    @Test
    void postOperationEnablesTheDisabledDeviceControlAddon() throws Exception {
        // Deleting before adding leaves exactly one DeviceControl row, so getFirstValue in
        // status() reads the row just written.
        DataAccess.delete("AddOns", DEVICE_CONTROL);
        Row addon = new Row("AddOns");
        addon.set("ADD_ON_NAME", "DeviceControl");
        addon.set("ADDON_STATUS", 0);
        DataObject dataObject = new WritableDataObject();
        dataObject.addRow(addon);
        DataAccess.add(dataObject);
        ApiFactoryProvider.getCacheAccessAPI().removeCache("DeviceControl_Addon_Status", 2);

        // as SecurityAddonHandler.addOnStatusUpdated and SecurityAddonLicenseListener load it
        AddonsPostOperationTask task = (AddonsPostOperationTask) Class.forName("com.me.smp.dcm.core.addon.DCMAddonPostOperationTask")
                .getDeclaredConstructor().newInstance();
        // The status may change after the call returns, so it is polled every 100 ms for up to 10
        // seconds before the final assert.
        task.addonsOperation(AddonsPostOperationTask.ENABLE_DCP_AGENT);
        long deadline = System.currentTimeMillis() + 10000L;
        while (status() == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(100L);
        }
        assertEquals(1, status());
    }

    @Test
    void otherOperationsChangeNothing() throws Exception {
        DataAccess.delete("AddOns", DEVICE_CONTROL);
        Row addon = new Row("AddOns");
        addon.set("ADD_ON_NAME", "DeviceControl");
        addon.set("ADDON_STATUS", 0);
        DataObject dataObject = new WritableDataObject();
        dataObject.addRow(addon);
        DataAccess.add(dataObject);
        ApiFactoryProvider.getCacheAccessAPI().removeCache("DeviceControl_Addon_Status", 2);

        java.util.Properties props = new java.util.Properties();
        props.setProperty("OPERATION_TYPE", "DISABLE_DCP_AGENT");
        // One call names a different operation and one passes no OPERATION_TYPE at all; neither is
        // expected to change the status from 0.
        new DCMAddonAgentStatusUpdateTask().executeTask(props);
        new DCMAddonAgentStatusUpdateTask().executeTask(new java.util.Properties());
        assertEquals(0, status());
    }
}
