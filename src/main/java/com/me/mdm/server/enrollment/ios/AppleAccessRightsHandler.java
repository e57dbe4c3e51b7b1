package com.me.mdm.server.enrollment.ios;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The access rights an Apple device granted the server in its enrollment profile
 * (IOSAccessRights: RESOURCE_ID, ACCESS_RIGHTS, the profile's AccessRights bits).
 */
public class AppleAccessRightsHandler {

    private static final Logger LOGGER = Logger.getLogger("MDMEnrollment");
    private static AppleAccessRightsHandler appleAccessRightsHandler;
    /** The AccessRights bits of Apple's MDM payload that the server asks about. */
    private static final Map<String, Integer> RIGHTS = java.util.Collections.singletonMap("DEVICE_ERASE", 8);

    public static AppleAccessRightsHandler getInstance() {
        if (appleAccessRightsHandler == null) {
            appleAccessRightsHandler = new AppleAccessRightsHandler();
        }
        return appleAccessRightsHandler;
    }

    /** Whether the access rights include the named one; no rights include none. */
    public static boolean isAccessRightProvided(String accessRight, Integer accessRights) {
        return accessRights != null && RIGHTS.containsKey(accessRight) && (accessRights & RIGHTS.get(accessRight)) != 0;
    }

    /** The device's access rights, null when none are known. */
    public Integer getAccessRightsForResourceId(Long resourceId) {
        return getResourceIosAccessRightsMapForResourceIds(java.util.Collections.singletonList(resourceId)).get(resourceId);
    }

    /** Each device with known access rights, to them. */
    public HashMap<Long, Integer> getResourceIosAccessRightsMapForResourceIds(List<Long> resourceIds) {
        HashMap<Long, Integer> accessRights = new HashMap<>();
        try {
            Iterator rows = MDMUtil.getPersistence().get("IOSAccessRights", new Criteria(Column.getColumn("IOSAccessRights", "RESOURCE_ID"), resourceIds.toArray(), QueryConstants.IN)).getRows("IOSAccessRights");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                accessRights.put((Long) row.get("RESOURCE_ID"), (Integer) row.get("ACCESS_RIGHTS"));
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while getting the access rights of " + resourceIds, ex);
        }
        return accessRights;
    }
}
