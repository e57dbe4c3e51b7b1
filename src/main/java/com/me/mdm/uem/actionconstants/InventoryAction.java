package com.me.mdm.uem.actionconstants;

/**
 * What a call to the endpoint-management side's inventory listener asks of it.
 */
public enum InventoryAction {
    UPDATE_MANAGED_APP_LIST_FROM_MDM
}
