package com.me.mdm.uem.actionconstants;

/**
 * What a call to the endpoint-management side's device listener asks of it.
 */
public enum DeviceAction {
    DEVICE_UNMANAGED,
    SYNC_CDM_AND_MODERN_APP_DETAILS,
    SYNC_LAST_CONTACT_TIME
}
