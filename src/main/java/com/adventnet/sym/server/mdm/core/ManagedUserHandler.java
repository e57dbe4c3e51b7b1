/*
 * Maps between devices and their users through ManagedUserToDevice and reads user details from
 * ManagedUser. One method goes from a device to its user's id, email and display name, and the
 * other from users to their devices. Read failures are logged, and callers get whatever was
 * collected before the failure rather than an exception.
 */
package com.adventnet.sym.server.mdm.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Users of managed devices (ManagedUser) and which devices each has (ManagedUserToDevice).
 */
public class ManagedUserHandler {

    private static final Logger LOGGER = Logger.getLogger("MDMLogger");
    private static ManagedUserHandler managedUserHandler = null;

    public static ManagedUserHandler getInstance() {
        if (managedUserHandler == null) {
            managedUserHandler = new ManagedUserHandler();
        }
        return managedUserHandler;
    }

    /** MANAGED_USER_ID, EMAIL_ADDRESS and DISPLAY_NAME of the device's user; empty when it has none. */
    public HashMap getManagedUserDetailsForDevice(Long resourceId) {
        // Returned empty when the device has no user or the first read fails.
        HashMap details = new HashMap();
        try {
            DataObject userToDevice = DataAccess.get("ManagedUserToDevice", new Criteria(Column.getColumn("ManagedUserToDevice", "MANAGED_DEVICE_ID"), resourceId, QueryConstants.EQUAL));
            if (!userToDevice.isEmpty()) {
                // Only the first mapping row is used, so a device linked to several users reports
                // one of them.
                Long userId = (Long) userToDevice.getFirstValue("ManagedUserToDevice", "MANAGED_USER_ID");
                details.put("MANAGED_USER_ID", userId);
                // If the user row is missing, the map holds only MANAGED_USER_ID, without
                // EMAIL_ADDRESS or DISPLAY_NAME.
                DataObject user = DataAccess.get("ManagedUser", new Criteria(Column.getColumn("ManagedUser", "MANAGED_USER_ID"), userId, QueryConstants.EQUAL));
                if (!user.isEmpty()) {
                    details.put("EMAIL_ADDRESS", user.getFirstValue("ManagedUser", "EMAIL_ADDRESS"));
                    details.put("DISPLAY_NAME", user.getFirstValue("ManagedUser", "DISPLAY_NAME"));
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while getting the user of device " + resourceId, ex);
        }
        return details;
    }

    /** The devices of the users. */
    public List<Long> getManagedDevicesListForManagedUsers(List userIds) {
        List<Long> devices = new ArrayList<>();
        // A null or empty user list returns an empty list without querying, which also keeps an
        // empty IN list out of the query.
        if (userIds == null || userIds.isEmpty()) {
            return devices;
        }
        try {
            DataObject userToDevice = DataAccess.get("ManagedUserToDevice", new Criteria(Column.getColumn("ManagedUserToDevice", "MANAGED_USER_ID"), userIds.toArray(), QueryConstants.IN));
            for (Iterator<Row> rows = userToDevice.getRows("ManagedUserToDevice"); rows.hasNext(); ) {
                // One id is added per mapping row. A device linked to several of the listed users
                // appears once for each of them.
                devices.add((Long) rows.next().get("MANAGED_DEVICE_ID"));
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while getting the devices of users " + userIds, ex);
        }
        return devices;
    }
}
