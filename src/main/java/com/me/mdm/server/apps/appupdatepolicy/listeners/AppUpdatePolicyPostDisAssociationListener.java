/*
 * Each getInstance call builds a new listener, never a shared one. The two-argument factory
 * returns the AFW subclass only when platform is 2 and isPurchasedFromPortal is true, and a null
 * in either falls back to the base listener. The base listener logs the call, then hands the
 * resource type, resources and package ids to AssociatedAppVersionChangeListener.
 */
package com.me.mdm.server.apps.appupdatepolicy.listeners;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs after app update policies are taken off resources: refreshes the approved-version status
 * of their apps on those resources.
 */
public class AppUpdatePolicyPostDisAssociationListener {
    protected Logger logger = Logger.getLogger("MDMProfileDistributionLog");

    /**
     * Always gives the base class, whatever the platform.
     */
    public static AppUpdatePolicyPostDisAssociationListener getInstance() {
        return new AppUpdatePolicyPostDisAssociationListener();
    }

    public static AppUpdatePolicyPostDisAssociationListener getInstance(Integer platform, Boolean isPurchasedFromPortal) {
        // Platform 2 with portal-purchased apps uses the AFW listener
        if (platform != null && platform.equals(2) && isPurchasedFromPortal != null && isPurchasedFromPortal.equals(true)) {
            return new AFWAppUpdatePolicyPostDisAssociationListener();
        }
        return new AppUpdatePolicyPostDisAssociationListener();
    }

    /**
     * Any exception from the status refresh is logged and swallowed, so callers go on as if it
     * succeeded.
     */
    public void invokePostPolicyDisAssociationListener(Collection<Long> resourceList, Collection<Long> packageIds, int resourceType, Long customerID) {
        logger.log(Level.INFO, "Post app update policy disassociation listener called for resources {0} apps {1} resourceType {2}", new Object[]{resourceList, packageIds, resourceType});
        try {
            AssociatedAppVersionChangeListener.getInstance().invokeAssociatedAppVersionStatusChangeListener(resourceType, resourceList, packageIds);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in invokePostPolicyDisAssociationListener", ex);
        }
    }
}
