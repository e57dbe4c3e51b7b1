package com.me.devicemanagement.framework.server.admin;

import java.util.Properties;

/**
 * A managed resource (computer or domain) was added, deleted or changed in scope of management.
 */
public class SoMEvent {
    public Long resourceID;
    public Long customerID;
    public Properties resourceProperties;

    public SoMEvent(Long resourceID, Long customerID) {
        this(resourceID, customerID, null);
    }

    public SoMEvent(Long resourceID, Long customerID, Properties resourceProperties) {
        this.resourceID = resourceID;
        this.customerID = customerID;
        this.resourceProperties = resourceProperties;
    }
}
