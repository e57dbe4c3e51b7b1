package com.adventnet.sym.server.mdm.core;

import com.me.mdm.server.notification.NotificationHandler;

import java.util.Collections;

/**
 * A change of a managed device that the ManagedDeviceListeners hear of.
 */
public class DeviceEvent {

    public Long resourceID;
    public String udid;
    public int platformType;
    public Long customerID;

    public DeviceEvent(Long resourceID, Long customerID) {
        this.resourceID = resourceID;
        this.customerID = customerID;
    }

    /** Wakes the device so that it fetches its commands. */
    public void wakeUpDevice(int platformType) {
        NotificationHandler.getInstance().SendNotification(Collections.singletonList(resourceID), platformType);
    }
}
