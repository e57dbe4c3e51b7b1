package com.me.mdm.server.apps.appupdatepolicy.model;

/**
 * An app update policy associated to all devices of a customer: the policy (profile), its
 * collection and the user who assigned it.
 */
public class AppUpdatePolicyNetworkListenerModel {

    private Long profileId;
    private Long collectionId;
    private Long assignedUser;

    public AppUpdatePolicyNetworkListenerModel(Long profileId, Long collectionId, Long assignedUser) {
        this.profileId = profileId;
        this.collectionId = collectionId;
        this.assignedUser = assignedUser;
    }

    public Long getProfileId() {
        return profileId;
    }

    public Long getCollectionId() {
        return collectionId;
    }

    public Long getAssignedUser() {
        return assignedUser;
    }
}
