/*
 * Provides one shared instance of the tools' custom-group deployment handler, created on first
 * request.
 */
package com.adventnet.sym.server.tools;

import com.me.devicemanagement.framework.server.customgroup.CGDeployments;

/**
 * Tools's use of custom groups, registered by CGDeploymentUtil.getAllModules().
 */
public class ToolsCGDeployments implements CGDeployments {
    private static ToolsCGDeployments instance = null;

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized ToolsCGDeployments getInstance() {
        if (instance == null) {
            instance = new ToolsCGDeployments();
        }
        return instance;
    }
}
