package com.me.dc.server.factory;

import com.me.dc.integration.mdm.mdmactions.ComputerAction;
import com.me.dc.integration.mdm.mdmactions.FeatureParamAction;
import com.me.dc.integration.mdm.mdmactions.InventoryAction;
import com.me.dc.integration.mdm.mdmactions.LicenseAction;

import org.json.JSONObject;

/**
 * The mobile device management side that computers under modern management are reported to,
 * handed out by DCApiFactoryProvider.getDCModernMgmtAPI().
 */
public interface DCModernMgmtAPI {

    JSONObject computerListener(ComputerAction computerAction, JSONObject requestJson);

    JSONObject featureParamListener(FeatureParamAction featureParamAction, JSONObject requestJson);

    JSONObject licenseListener(LicenseAction licenseAction);

    JSONObject inventoryActionListener(InventoryAction inventoryAction, JSONObject requestJson);
}
