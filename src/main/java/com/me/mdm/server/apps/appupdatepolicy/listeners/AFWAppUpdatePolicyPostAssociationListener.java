/*
 * Handles the AFW path after app update policies are associated. It first resolves which policy
 * wins for the given resources and packages and pushes the result to devices. It then starts
 * anytime distribution for the same packages and resources. The public resolver is also called
 * from the app-update listener with conflict resolution turned on.
 * validateUpdateDevicePolicyFromStatus is a separate check that reports true only when two feature
 * switches are both enabled.
 */
package com.me.mdm.server.apps.appupdatepolicy.listeners;

import com.me.mdm.server.apps.android.afw.GoogleApiRetryHandler;
import com.me.mdm.server.apps.appupdatepolicy.core.AFWAppUpdateToDeviceHandler;
import com.me.mdm.server.apps.appupdatepolicy.core.AnytimeAppUpdateHandler;
import com.me.mdm.server.util.MDMFeatureParamsHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.logging.Level;

public class AFWAppUpdatePolicyPostAssociationListener extends AppUpdatePolicyPostAssociationListener {

    /**
     * The resolver catches its own exceptions, so a failure in step 1 does not stop anytime
     * distribution in step 2.
     */
    @Override
    public void invokePostAppUpdatePolicyAssociationListener(Collection<Long> resourceList, Collection<Long> packageIds, int resourceType, Long customerID) {
        logger.log(Level.INFO, "Post afw app update policy association listener called for resources {0} apps {1} resourceType {2}", new Object[]{resourceList, packageIds, resourceType});
        try {
            
            //--------------------------------------------------------------------------------------
            //Step-1 : Resolve Winning policy and update to association events
            //--------------------------------------------------------------------------------------
            resolveConflictAndUpdateAFWDevicePolicy(resourceList, packageIds, resourceType, customerID, Boolean.TRUE);
            
            //--------------------------------------------------------------------------------------
            //Step-2 : Start anytime distribution is it is enabled for the updated apps
            //--------------------------------------------------------------------------------------
            new AnytimeAppUpdateHandler().executeAnytimeDistribution(new ArrayList<>(packageIds),customerID,new ArrayList<>(resourceList));

        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in invokePostAppUpdatePolicyAssociationListener - AFW", ex);
        }
    }
        
    /**
     * When resolveConflict is true, the given resources are replaced by those the app-version
     * listener returns under key 120 before devices are updated; when false, the given resources
     * go straight to the device update.
     */
    public void resolveConflictAndUpdateAFWDevicePolicy(Collection<Long> resourceList, Collection<Long> packageIds, int resourceType, Long customerID, Boolean resolveConflict) {
        try {
            if (resolveConflict) {
                Long startTime = System.currentTimeMillis();
                // The extra arguments 2 and TRUE select the listener's variant that returns a map;
                // resourceType is passed through unchanged.
                Map<Integer, Collection<Long>> appVersionListenerMap = AssociatedAppVersionChangeListener.getInstance().invokeAssociatedAppVersionStatusChangeListener(resourceType, resourceList, packageIds, 2, Boolean.TRUE);
                // If the map has no entry for 120, this constructor throws, the catch logs it and
                // no device update is sent.
                resourceList = new ArrayList<Long>(appVersionListenerMap.get(120));
                logger.log(Level.INFO, "Resolving policy conflict completed for resourceIds {0}, appIds {1} in : {2} ms", new Object[]{resourceList, packageIds,System.currentTimeMillis()-startTime});
            }
            new AFWAppUpdateToDeviceHandler().invokeDevicePolicyUpdateBasedOnAndroidMgmtType(resourceList, packageIds, customerID);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in resolveConflictAndUpdateAFWDevicePolicy", ex);
        }
    }
    
    /**
     * Common method to validate App version updated messages from google for AFW devices
     * @return isEnabled, by default false
     */
    public Boolean validateUpdateDevicePolicyFromStatus() {
        // Starts as FALSE, so any exception in either check leaves the result false.
        Boolean validated = Boolean.FALSE;
        try {
            //check with common feature enabled or not.
            Boolean commonEnabled = new GoogleApiRetryHandler().isUpdateDevicePolicyCommonEnabled();
            
            //check with feature enabled or not
            Boolean featureEnabled = MDMFeatureParamsHandler.getInstance().isFeatureEnabled("UpdateDevicePolicyFromAppStatus");
            
            // Both switches must be on; a null from either would throw on unboxing and also fall
            // through to false.
            if(commonEnabled && featureEnabled){
                validated = Boolean.TRUE;
            }
        } catch(Exception ex) {
            logger.log(Level.SEVERE, "Exception in validateUpdateDevicePolicyFromStatus()",ex);
        }
        logger.log(Level.INFO, "validateUpdateDevicePolicyFromStatus {0}", validated);
        return validated;
    }
    
    
}
