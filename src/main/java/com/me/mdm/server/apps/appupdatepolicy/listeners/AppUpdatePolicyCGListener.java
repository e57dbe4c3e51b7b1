/*
 * Listens for custom group events. When a distribution group is added, it associates to that group
 * every app update policy assigned to All-Devices for the customer. It builds a
 * profile-to-collection map and per-profile properties that record the assigning user. It then
 * passes them to ProfileAssociateHandler as a group association with associateToDevice set to
 * false. The other three group callbacks do nothing.
 */
package com.me.mdm.server.apps.appupdatepolicy.listeners;

import com.adventnet.sym.server.mdm.config.ProfileAssociateHandler;
import com.adventnet.sym.server.mdm.group.GroupEvent;
import com.adventnet.sym.server.mdm.group.MDMCustomGroupListner;
import com.adventnet.sym.server.mdm.group.MDMGroupHandler;
import com.me.mdm.server.apps.appupdatepolicy.model.AppUpdatePolicyNetworkListenerModel;
import com.me.mdm.server.apps.appupdatepolicy.util.AppUpdatePolicyDBHandler;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppUpdatePolicyCGListener implements MDMCustomGroupListner {
    private static Logger logger=Logger.getLogger("MDMAppUpdateMgmtLogger");

    @Override
    public void customGroupAdded(GroupEvent groupEvent) {
        try {
            Long customerId = groupEvent.customerID;
            //Fetching assigned App update policies to All-Devices group
            List<AppUpdatePolicyNetworkListenerModel> collectionsAssociatedWithNetworkList= AppUpdatePolicyDBHandler.getInstance().getNetworkAssociatedCollections(customerId);
            // The group type decides eligibility: only types listed by getDistributionGroupType
            // receive policies.
            Integer groupType = MDMGroupHandler.getInstance().getGroupType(groupEvent.groupID);
            
            //Skipping when no policy is assigned to All-Devices or the group is not a distribution group
            if (collectionsAssociatedWithNetworkList.isEmpty() || !MDMGroupHandler.getDistributionGroupType().contains(groupType)) {
                logger.log(Level.INFO, "No app update policy associated to All-Devices customerId{0}", new Object[]{customerId});
            }
            else{
                // Both maps are keyed by profile ID, so association properties and collection stay
                // paired per policy.
                HashMap profileCollectionMap = new HashMap();
                HashMap<Long, HashMap> profileAssociationProperties = new HashMap<>();
                
                for (int index = 0; index < collectionsAssociatedWithNetworkList.size(); index++) {
                    AppUpdatePolicyNetworkListenerModel eachRecord = collectionsAssociatedWithNetworkList.get(index);
                    Long profileId = eachRecord.getProfileId();
                    Long collectionId = eachRecord.getCollectionId();
                    Long userId = eachRecord.getAssignedUser();
                    HashMap assoPropertyMap = new HashMap();
                    assoPropertyMap.put("associatedByUser", userId);
                    
                    // A duplicate profile ID overwrites the earlier record; for example two rows
                    // for profile 5 leave only the later collection ID and user.
                    profileCollectionMap.put(profileId, collectionId);
                    profileAssociationProperties.put(profileId, assoPropertyMap);
                } 

                List<Long> groupId = Collections.singletonList(groupEvent.groupID);
                Properties associationProp = new Properties();
                // These property keys are read by associateCollectionForGroup, so their names and
                // value types must match what it expects.
                associationProp.put("resourceList", groupId);
                associationProp.put("isAppConfig", Boolean.FALSE);
                associationProp.put("isAppUpdatePolicyConfig", Boolean.TRUE);
                associationProp.put("customerId", customerId);
                associationProp.put("profileProperties", profileAssociationProperties);
                associationProp.put("profileCollectionMap", profileCollectionMap);
                associationProp.put("associateToDevice", Boolean.FALSE);
                // The association targets only the new group, given as a single-element immutable
                // list.
                ProfileAssociateHandler.getInstance().associateCollectionForGroup(associationProp);
                logger.log(Level.INFO, "Associate app update policy to newly created group successfully completed groupId-> {0}, profileColln -> {1}", new Object[]{groupId,profileCollectionMap});

            
            }
        } catch(Exception ex) {
            // Exceptions are logged and not rethrown to whoever fired the group event.
            logger.log(Level.SEVERE,"Exception in associating App update policy for new group",ex);
        }

    }

    /**
     * No action is taken on group pre-delete, delete or modify events.
     */
    @Override
    public void customGroupPreDelete(GroupEvent ge) {
       
    }

    @Override
    public void customGroupDeleted(GroupEvent groupEvent) {
        
    }

    @Override
    public void customGroupModified(GroupEvent groupEvent) {
        
    }
    
}
