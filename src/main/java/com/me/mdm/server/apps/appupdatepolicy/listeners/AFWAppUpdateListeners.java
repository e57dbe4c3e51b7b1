/*
 * Reacts to updates detected for a list of apps. It refreshes app-version status for associated
 * resources, starts anytime distribution and pushes the winning update policy to devices.
 * invokeAFWAppUpdateListeners runs the steps in order. Resources found for type 101 go to
 * AssociatedAppVersionChangeListener, whose result map under key 2 lists resources already
 * handled. Those are removed from the resources found for type 2 before the listener runs for the
 * rest. AnytimeAppUpdateHandler then runs, followed by the private conflict resolver. An exception
 * at any step skips the steps after it and is only logged.
 */
package com.me.mdm.server.apps.appupdatepolicy.listeners;

import com.adventnet.sym.server.mdm.apps.AppsUtil;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.mdm.server.apps.appupdatepolicy.core.AnytimeAppUpdateHandler;
import com.me.mdm.server.apps.appupdatepolicy.core.AppUpdatesToResourceHandler;
import com.me.mdm.server.apps.appupdatepolicy.util.AppUpdatePolicyDBHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AFWAppUpdateListeners {

    private static AFWAppUpdateListeners afwAppUpdateListeners = null;
    private Logger logger = Logger.getLogger("MDMAppUpdateMgmtLogger");
    
    /**
     * The first call creates the instance and later calls return the same object; creation is not
     * synchronized.
     */
    public static AFWAppUpdateListeners getInstance() {
        if(afwAppUpdateListeners == null) {
            afwAppUpdateListeners = new AFWAppUpdateListeners();
        }
        return afwAppUpdateListeners;
    }
    
    public void invokeAFWAppUpdateListeners(List<Long> appIdList,Long customerId) {
       
        try {
            logger.log(Level.INFO, "AFW app update listener invoked for apps {0}",new Object[]{appIdList});
            //------------------------------------------------------------------------------------------------------------------------
            //Step-1 : Find the groups associated to this app and find the app version status and trigger intimation accordingly.
            //------------------------------------------------------------------------------------------------------------------------
            Collection<Long> associatedGroupSet = AppUpdatesToResourceHandler.getInstance(101).getResourcesWhichHasUpdatesForGivenApp(appIdList, Optional.empty());
            
            // The returned map is keyed by resource type; its entry under 2 is what lets step 3
            // avoid processing the same resources twice.
            Map<Integer,Collection<Long>> groupProcessedList = AssociatedAppVersionChangeListener.getInstance().invokeAssociatedAppVersionStatusChangeListener(101, associatedGroupSet, appIdList);
            
            //--------------------------------------------------------------------------------------------------------------------------------------------------------------
            //Step-2 : Find the Devices associated to the update detected apps providing that their belonging group is not processed in step-1 using groupProcessedList
            //--------------------------------------------------------------------------------------------------------------------------------------------------------------
            Collection<Long> associatedUserSet=AppUpdatesToResourceHandler.getInstance(2).getResourcesWhichHasUpdatesForGivenApp(appIdList, Optional.empty());
            
            //--------------------------------------------------------------------------------------------------------------------------------------------------------------
            //Step-3 : Update status to respective Device and collection resource
            //--------------------------------------------------------------------------------------------------------------------------------------------------------------
            Collection<Long> alreadyProcessedUserList=groupProcessedList.get(2);
            // removeAll needs a non-null collection, so a result map without key 2 throws here;
            // the catch logs it and steps 3 to 5 are skipped.
            associatedUserSet.removeAll(alreadyProcessedUserList);
            AssociatedAppVersionChangeListener.getInstance().invokeAssociatedAppVersionStatusChangeListener(2, associatedUserSet, appIdList);
            
            //--------------------------------------------------------------------------------------
            //Step-4 : Start anytime distribution is it is enabled for the updated apps
            //--------------------------------------------------------------------------------------
            new AnytimeAppUpdateHandler().executeAnytimeDistribution(appIdList,customerId,null);
            //--------------------------------------------------------------------------------------
            //Step-5 : Resolve Wining policy and update to devices
            //--------------------------------------------------------------------------------------
            resolveConflictAndUpdateAFWDevicePolicy(appIdList, customerId);

        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception AFWAppUpdates listener", ex);
        }
    }
    
    /**
     * Keeps only the package IDs that validateAppsWithUpdatePolicy returns, maps them to app group
     * IDs, and gathers the devices associated with those apps for type 2. It then resolves the
     * winning policy for them through the AFW post-association listener. Exceptions are logged and
     * not rethrown.
     */
    private void resolveConflictAndUpdateAFWDevicePolicy(List<Long> packageIds,Long customerID){        
        try {
            // The validator receives a copy, so the caller's appIdList is not the list handed
            // over.
            List<Long> validPkgIdsList = AppUpdatePolicyDBHandler.getInstance().validateAppsWithUpdatePolicy(new ArrayList<>(packageIds),customerID);
            // If no package passes validation, nothing further happens for these apps.
            if (!MDMUtil.isCollectionEmpty(validPkgIdsList)) {
                List<Long> appVersionList = AppsUtil.getInstance().getAppGroupIdsFromPackageIds(validPkgIdsList);
                HashMap<Long, List> deviceAndAssociatedAppList = new AppsUtil().getDevicesAssociatedWithApps(appVersionList, customerID,2);

                logger.log(Level.INFO, "Update detected apps to corresponding devices {0}", deviceAndAssociatedAppList);

                // The map holds one resource list per key; merging them into a HashSet collapses a
                // device shared by several apps into one entry, for example lists [7, 8] and [8,
                // 9] become {7, 8, 9}.
                Set resourceList = new HashSet();
                for (List resources : deviceAndAssociatedAppList.values()) {
                    resourceList.addAll(resources);
                }
                //Resolving conflict of Windining Collection among associated policies and associating devices and validated apps
                logger.log(Level.INFO, "Resolving Policy conflict for Update detected PackageIds : {0}, ResourceIds : {1}", new Object[]{validPkgIdsList, resourceList});
                // Resource type 120 and TRUE are passed so the conflict is resolved before the
                // device policy is updated.
                new AFWAppUpdatePolicyPostAssociationListener().resolveConflictAndUpdateAFWDevicePolicy(resourceList, validPkgIdsList, 120, customerID, Boolean.TRUE);

            }            
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in resolveConflictAndUpdateAFWDevicePolicy", ex);
        }
    }
    
    
}
