package com.me.mdm.uem.actionconstants;

/**
 * What a call to the endpoint-management side's device listener asks of it.
 */
public enum DeviceAction {
    DEVICE_UNMANAGED
}
