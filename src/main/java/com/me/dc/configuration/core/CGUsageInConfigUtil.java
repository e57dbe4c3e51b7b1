/*
 * Holds the single lazily created CGDeployments implementation for configurations; the
 * synchronized accessor is its only member besides the instance field.
 */
package com.me.dc.configuration.core;

import com.me.devicemanagement.framework.server.customgroup.CGDeployments;

/**
 * Configurations's use of custom groups, registered by CGDeploymentUtil.getAllModules().
 */
public class CGUsageInConfigUtil implements CGDeployments {
    private static CGUsageInConfigUtil instance = null;

    public static synchronized CGUsageInConfigUtil getInstance() {
        if (instance == null) {
            instance = new CGUsageInConfigUtil();
        }
        return instance;
    }
}
