package com.me.devicemanagement.framework.server.customer;

/**
 * Told of customer changes after they are saved, apart from the request that made them.
 */
public interface CustomerAsyncListener {
    void customerAdded(CustomerEvent customerEvent);
    void customerDeleted(CustomerEvent customerEvent);
    void customerUpdated(CustomerEvent customerEvent);
    void firstCustomerAdded(CustomerEvent customerEvent);
}
