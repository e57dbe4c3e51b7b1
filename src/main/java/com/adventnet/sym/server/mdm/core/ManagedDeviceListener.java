package com.adventnet.sym.server.mdm.core;

import java.util.logging.Logger;

/**
 * Hears of managed devices; each listener overrides the events it handles.
 */
public abstract class ManagedDeviceListener {

    protected Logger mdmlogger = Logger.getLogger("MDMLogger");

    public void deviceRegistered(DeviceEvent deviceEvent) {
    }

    public void deviceManaged(DeviceEvent deviceEvent) {
    }
}
