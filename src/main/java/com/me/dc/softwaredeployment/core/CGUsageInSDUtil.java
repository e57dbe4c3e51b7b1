/*
 * Holds a lazily created single instance of the software-deployment implementation of
 * CGDeployments. The synchronized getter makes concurrent first calls build only one.
 */
package com.me.dc.softwaredeployment.core;

import com.me.devicemanagement.framework.server.customgroup.CGDeployments;

/**
 * Software deployment's use of custom groups, registered by CGDeploymentUtil.getAllModules().
 */
public class CGUsageInSDUtil implements CGDeployments {
    private static CGUsageInSDUtil instance = null;

    public static synchronized CGUsageInSDUtil getInstance() {
        if (instance == null) {
            instance = new CGUsageInSDUtil();
        }
        return instance;
    }
}
