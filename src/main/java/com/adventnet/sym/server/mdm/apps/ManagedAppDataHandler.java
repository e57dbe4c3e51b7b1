package com.adventnet.sym.server.mdm.apps;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Apps the device manages, as an iOS device reports them (ManagedApplicationList: bundle
 * identifier to its Status, ManagementFlags, ...).
 */
public class ManagedAppDataHandler {

    private static final Logger LOGGER = Logger.getLogger("MDMAppMgmtLogger");

    /** One map per app: IDENTIFIER and each attribute the device gave, as Java values. */
    public ArrayList processIOSManagedAppDict(NSDictionary managedAppDict, Long resourceId) {
        ArrayList appDetailsList = new ArrayList();
        if (managedAppDict == null) {
            return appDetailsList;
        }
        for (String identifier : managedAppDict.allKeys()) {
            HashMap appDetails = new HashMap();
            appDetails.put("IDENTIFIER", identifier);
            NSObject attributes = managedAppDict.objectForKey(identifier);
            if (attributes instanceof NSDictionary) {
                for (Map.Entry<String, NSObject> attribute : ((NSDictionary) attributes).entrySet()) {
                    appDetails.put(attribute.getKey(), attribute.getValue().toJavaObject());
                }
            }
            appDetailsList.add(appDetails);
        }
        LOGGER.log(Level.INFO, "Managed apps of device {0}: {1}", new Object[]{resourceId, appDetailsList.size()});
        return appDetailsList;
    }
}
