package com.me.devicemanagement.framework.server.customgroup;

import java.util.Properties;

/**
 * A custom group change handed to the custom group listeners: the group's resource id, its
 * customer, and the change's properties (newResourceAdded, newlyAddedResourcesLongList ...).
 */
public class CustomGroupEvent {
    public Long customGroupID;
    public Long customerID;
    public Properties cgProperties;

    public CustomGroupEvent(Long customGroupID, Long customerID) {
        this.customGroupID = customGroupID;
        this.customerID = customerID;
    }
}
