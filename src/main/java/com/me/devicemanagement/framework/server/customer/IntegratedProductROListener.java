package com.me.devicemanagement.framework.server.customer;

import java.util.List;
import java.util.Properties;

/**
 * Lists the sites of an integrated product that can be mapped to a remote office here.
 */
public interface IntegratedProductROListener {
    List getRemoteOfficeList(Properties customerProperties);
}
