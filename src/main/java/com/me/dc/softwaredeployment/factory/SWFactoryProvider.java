/*
 * Hands out one shared AutoUpdatePolicyService, created on first request. The synchronized getter
 * keeps concurrent first callers from creating two.
 */
package com.me.dc.softwaredeployment.factory;

import com.me.dc.softwaredeployment.api.v1.service.AutoUpdatePolicyService;

/**
 * Provides the implementation classes of the software deployment module.
 */
public class SWFactoryProvider {
    private static AutoUpdatePolicyService autoUpdatePolicyImpl = null;

    public static synchronized AutoUpdatePolicyService getAutoUpdatePolicyImpl() {
        if (autoUpdatePolicyImpl == null) {
            autoUpdatePolicyImpl = new AutoUpdatePolicyService();
        }
        return autoUpdatePolicyImpl;
    }
}
