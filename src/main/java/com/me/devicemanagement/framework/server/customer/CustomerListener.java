/*
 * Callbacks for a customer being added, deleted or updated, and for the first customer added.
 */
package com.me.devicemanagement.framework.server.customer;

public interface CustomerListener {
    void customerAdded(CustomerEvent customerEvent);

    void customerDeleted(CustomerEvent customerEvent);

    void customerUpdated(CustomerEvent customerEvent);

    void firstCustomerAdded(CustomerEvent customerEvent);
}
