/*
 * Exposes one shared, lazily created instance of the patch module's CGDeployments implementation.
 */
package com.me.dc.patch.cgDeployments;

import com.me.devicemanagement.framework.server.customgroup.CGDeployments;

/**
 * Patch deployment's use of custom groups, registered by CGDeploymentUtil.getAllModules().
 */
public class PatchCGDeployments implements CGDeployments {
    private static PatchCGDeployments instance = null;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized PatchCGDeployments getInstance() {
        if (instance == null) {
            instance = new PatchCGDeployments();
        }
        return instance;
    }
}
