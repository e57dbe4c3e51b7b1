package com.me.smp.common.service;

import com.me.devicemanagement.framework.server.customgroup.CGDeployments;

/**
 * The security add-on's use of custom groups, registered by CGDeploymentUtil.getAllModules().
 */
public class SecurityCgDeploymentImpl implements CGDeployments {
    private static SecurityCgDeploymentImpl instance = null;

    public static synchronized SecurityCgDeploymentImpl getInstance() {
        if (instance == null) {
            instance = new SecurityCgDeploymentImpl();
        }
        return instance;
    }
}
