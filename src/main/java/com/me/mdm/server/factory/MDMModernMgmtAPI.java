package com.me.mdm.server.factory;

import com.me.mdm.uem.actionconstants.DeviceAction;
import com.me.mdm.uem.actionconstants.InventoryAction;

import org.json.JSONObject;

/**
 * The endpoint-management side that computers managed through MDM are reported to, handed out by
 * MDMApiFactoryProvider.getMDMModernMgmtAPI().
 */
public interface MDMModernMgmtAPI {

    JSONObject deviceListener(DeviceAction deviceAction, JSONObject requestJson);

    JSONObject inventoryListener(InventoryAction inventoryAction, JSONObject requestJson);
}
