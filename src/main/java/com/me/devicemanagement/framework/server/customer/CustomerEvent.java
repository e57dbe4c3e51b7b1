package com.me.devicemanagement.framework.server.customer;

/**
 * A customer was added, updated or deleted.
 */
public class CustomerEvent {
    public Long customerID;

    public CustomerEvent(Long customerID) {
        this.customerID = customerID;
    }
}
