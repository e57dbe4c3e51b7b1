/*
 * Turns a device's managed application list, carried as plist text, into app detail records and
 * passes them to the modern management API's inventory listener, along with the resource and
 * customer IDs. Any exception along the way is logged as a warning and not rethrown, so callers
 * get no signal that the update failed.
 */
package com.me.mdm.uem;

import com.adventnet.sym.server.mdm.PlistWrapper;
import com.adventnet.sym.server.mdm.apps.ManagedAppDataHandler;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.dd.plist.NSDictionary;
import com.me.mdm.server.factory.MDMApiFactoryProvider;
import com.me.mdm.uem.actionconstants.InventoryAction;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class UemManagedDataUpdater {

    private UemManagedDataUpdater() {
    }
    public static final Logger logger = Logger.getLogger("MDMLogger");

    /**
     * strData is parsed for the dictionary under the ManagedApplicationList key. resourceID goes
     * into the request params and is also passed to the app handler that builds the detail list.
     */
    public static void sendManagedAppListToDc(final String strData, Long resourceID, Long customerID) {
        try {
            Long startTime = MDMUtil.getCurrentTimeInMillis();
            JSONObject params = new JSONObject();
            params.put("RESOURCE_ID", resourceID);
            params.put("CUSTOMER_ID", customerID);
            NSDictionary nsDict = PlistWrapper.getInstance().getDictForKey("ManagedApplicationList", strData);
            ManagedAppDataHandler managedAppsHandler = new ManagedAppDataHandler();
            ArrayList appDetailsList = managedAppsHandler.processIOSManagedAppDict(nsDict, resourceID);
            params.put("ManagedApplicationList", appDetailsList);
            MDMApiFactoryProvider.getMDMModernMgmtAPI().inventoryListener(InventoryAction.UPDATE_MANAGED_APP_LIST_FROM_MDM, params);
            // The measured time covers plist parsing, app processing and the listener call, all
            // counted from startTime.
            Long timeTaken = MDMUtil.getCurrentTimeInMillis() - startTime;
            logger.log(Level.INFO, "ManagedApplicationList => Time Taken to Complete RPC Call - {0}", timeTaken);
        } catch (Exception ex) {
            logger.log(Level.WARNING, " => (PUT) Exception occurred : {0} while getting managed app list for resourceId -> {1} and customerId -> {2}", new Object[]{ex, resourceID, customerID});
        }
    }
}
