/*
 * Runs after app update policies are removed from AFW resources. It refreshes app-version status
 * through AssociatedAppVersionChangeListener. It then pushes device policy updates for the
 * resources returned under key 120 of the first call's result. Any exception is logged and ends
 * the method.
 */
package com.me.mdm.server.apps.appupdatepolicy.listeners;

import com.me.mdm.server.apps.appupdatepolicy.core.AFWAppUpdateToDeviceHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.logging.Level;

public class AFWAppUpdatePolicyPostDisAssociationListener extends AppUpdatePolicyPostDisAssociationListener {

    @Override
    public void invokePostPolicyDisAssociationListener(Collection<Long> resourceList, Collection<Long> packageIds, int resourceType, Long customerID) {
        logger.log(Level.INFO, "Post AFW app update policy disassociation listener called for resources {0} apps {1} resourceType {2}", new Object[]{resourceList, packageIds, resourceType});
        try {
            // This call's result map supplies the resource list used for the device policy update
            // below.
            Map<Integer, Collection<Long>> appVersionListenerMap = AssociatedAppVersionChangeListener.getInstance().invokeAssociatedAppVersionStatusChangeListener(resourceType, resourceList, packageIds, 2, Boolean.TRUE);
            //--------------------------------------------------------------------------------------------------------------------------------------------------------------
            //Update status to respective Device and collection resource
            //--------------------------------------------------------------------------------------------------------------------------------------------------------------
            AssociatedAppVersionChangeListener.getInstance().invokeAssociatedAppVersionStatusChangeListener(resourceType, resourceList, packageIds, 2, Boolean.TRUE);

            // Copies the resources under key 120 into a new list; if that key is absent the
            // constructor throws, and the catch logs it without updating devices.
            new AFWAppUpdateToDeviceHandler().invokeDevicePolicyUpdateBasedOnAndroidMgmtType(new ArrayList<>(appVersionListenerMap.get(120)), packageIds, customerID);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in invokePostPolicyDisAssociationListener - AFW", ex);
        }
    }
}
