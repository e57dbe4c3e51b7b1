package com.me.devicemanagement.framework.server.customer;

import java.util.List;
import java.util.Properties;

/**
 * Lists the customers (accounts) of an integrated product that can be mapped to a customer here.
 */
public interface IntegratedProductCustomerListener {
    List getCustomerList(Properties customerProperties);
}
