package com.adventnet.sym.server.mdm;

/**
 * The managed device a command or an action is for.
 */
public class DeviceDetails {

    public Long resourceId;

    public DeviceDetails() {
    }

    public DeviceDetails(Long resourceId) {
        this.resourceId = resourceId;
    }
}
