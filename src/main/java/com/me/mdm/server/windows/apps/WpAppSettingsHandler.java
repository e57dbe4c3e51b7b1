package com.me.mdm.server.windows.apps;

import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import org.json.JSONObject;

/**
 * The customer's Microsoft Store for Business (WindowsBusinessStoreDetails: its domain and
 * organisation).
 */
public class WpAppSettingsHandler {

    private static WpAppSettingsHandler wpAppSettingsHandler;

    public static WpAppSettingsHandler getInstance() {
        if (wpAppSettingsHandler == null) {
            wpAppSettingsHandler = new WpAppSettingsHandler();
        }
        return wpAppSettingsHandler;
    }

    /** Puts domain_name and organisation of the customer's store into the JSON; nothing when it has none. */
    public void putBstoreData(JSONObject bStoreDetails, Long customerId) throws Exception {
        Row row = MDMUtil.getPersistence().get("WindowsBusinessStoreDetails", customerId).getRow("WindowsBusinessStoreDetails");
        if (row != null) {
            bStoreDetails.putOpt("domain_name", row.get("DOMAIN_NAME"));
            bStoreDetails.putOpt("organisation", row.get("ORGANISATION_NAME"));
        }
    }
}
