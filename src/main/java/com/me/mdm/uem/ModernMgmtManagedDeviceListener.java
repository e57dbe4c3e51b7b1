/*
 * Builds a message naming an unmanaged device and its customer, and hands it to the modern
 * management API as a DEVICE_UNMANAGED device event. When the factory gives no such API, the
 * method only logs and returns, so no event is posted and the caller sees no exception.
 */
package com.me.mdm.uem;

import com.adventnet.sym.server.mdm.core.ManagedDeviceListener;
import com.me.mdm.server.factory.MDMApiFactoryProvider;
import com.me.mdm.server.factory.MDMModernMgmtAPI;
import com.me.mdm.uem.actionconstants.DeviceAction;

import java.util.logging.Level;

import org.json.JSONObject;

/**
 * Tells the endpoint-management side about devices that MDM no longer manages.
 */
public class ModernMgmtManagedDeviceListener extends ManagedDeviceListener {

    public void postUnmanagedStatusToDc(Long resourceId, Long customerId) {
        MDMModernMgmtAPI modernMgmtAPI = MDMApiFactoryProvider.getMDMModernMgmtAPI();
        if (modernMgmtAPI == null) {
            mdmlogger.log(Level.INFO, "No endpoint management to post the unmanaged device {0} to", resourceId);
            return;
        }
        // RESOURCE_ID and CUSTOMER_ID are the only keys sent; the receiving side reads the device
        // and its customer from them.
        JSONObject requestJson = new JSONObject();
        requestJson.put("RESOURCE_ID", resourceId);
        requestJson.put("CUSTOMER_ID", customerId);
        modernMgmtAPI.deviceListener(DeviceAction.DEVICE_UNMANAGED, requestJson);
    }
}
