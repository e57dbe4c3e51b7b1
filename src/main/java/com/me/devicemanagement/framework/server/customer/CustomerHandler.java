/*
 * Keeps one shared registry of customer listeners in two lists: plain listeners and async ones,
 * told apart from the request. Both lists are copy-on-write, so a listener added while another
 * thread walks a list does not disturb that walk.
 */
package com.me.devicemanagement.framework.server.customer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the registered customer listeners, and those told apart from the request (async).
 */
public class CustomerHandler {
    private static CustomerHandler customerHandler = null;
    private final List<CustomerListener> customerListeners = new CopyOnWriteArrayList<CustomerListener>();
    private final List<CustomerAsyncListener> customerAsyncListeners = new CopyOnWriteArrayList<CustomerAsyncListener>();

    /**
     * Lazily creates the single instance; synchronized so two first callers cannot each build
     * their own.
     */
    public static synchronized CustomerHandler getInstance() {
        if (customerHandler == null) {
            customerHandler = new CustomerHandler();
        }
        return customerHandler;
    }

    public void addCustomerListener(CustomerListener listener) {
        // A listener already present, as judged by equals, is not added again, so each one is kept
        // once.
        if (!customerListeners.contains(listener)) {
            customerListeners.add(listener);
        }
    }

    public void addCustomerAsyncListener(CustomerAsyncListener listener) {
        if (!customerAsyncListeners.contains(listener)) {
            customerAsyncListeners.add(listener);
        }
    }
}
