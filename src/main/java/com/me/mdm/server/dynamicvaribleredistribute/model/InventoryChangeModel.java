package com.me.mdm.server.dynamicvaribleredistribute.model;

import com.adventnet.persistence.DataObject;

/**
 * A change a device's inventory scan brings: the device, its customer, and what the inventory
 * held before the scan.
 */
public class InventoryChangeModel {

    private Long resourceID;
    private Long customerID;
    private DataObject inventoryDetails;

    public Long getResourceID() {
        return resourceID;
    }

    public void setResourceID(Long resourceID) {
        this.resourceID = resourceID;
    }

    public Long getCustomerID() {
        return customerID;
    }

    public void setCustomerID(Long customerID) {
        this.customerID = customerID;
    }

    public DataObject getInventoryDetails() {
        return inventoryDetails;
    }

    public void setInventoryDetails(DataObject inventoryDetails) {
        this.inventoryDetails = inventoryDetails;
    }
}
