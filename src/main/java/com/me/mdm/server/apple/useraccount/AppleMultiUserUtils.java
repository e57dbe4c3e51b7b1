package com.me.mdm.server.apple.useraccount;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * The Shared iPad settings of Apple devices (AppleSharedDeviceConfig, by device: whether it is
 * shared, the quota of each user in megabytes, how many users it keeps, and whether only
 * temporary sessions are allowed).
 */
public class AppleMultiUserUtils {

    private static final Logger LOGGER = Logger.getLogger("MDMLogger");

    /** The device's Shared iPad settings; empty when it has none. */
    public static DataObject getSharedIpadDO(Long resourceId) {
        try {
            return MDMUtil.getPersistence().get("AppleSharedDeviceConfig", resourceId);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while getting the shared iPad settings of " + resourceId, ex);
            return null;
        }
    }

    /** Whether the settings make the device a Shared iPad. */
    public static boolean isSharedIPadConfiguration(DataObject sharedIpadDO) {
        try {
            return sharedIpadDO != null && !sharedIpadDO.isEmpty()
                    && Boolean.TRUE.equals(sharedIpadDO.getFirstValue("AppleSharedDeviceConfig", "IS_SHARED_IPAD"));
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while reading shared iPad settings", ex);
            return false;
        }
    }

    /** The device's Shared iPad settings as the command's keys (QuotaSize, ResidentUsers, TemporarySessionOnly); empty when it has none. */
    public static JSONObject getSharedDeviceConfigurationForDevice(Long resourceId) throws Exception {
        JSONObject configJSON = new JSONObject();
        DataObject sharedIpadDO = getSharedIpadDO(resourceId);
        if (sharedIpadDO != null && !sharedIpadDO.isEmpty()) {
            Row row = sharedIpadDO.getRow("AppleSharedDeviceConfig");
            configJSON.putOpt("QuotaSize", row.get("QUOTA_SIZE"));
            configJSON.putOpt("ResidentUsers", row.get("RESIDENT_USERS"));
            configJSON.putOpt("TemporarySessionOnly", row.get("TEMPORARY_SESSION_ONLY"));
        }
        return configJSON;
    }
}
