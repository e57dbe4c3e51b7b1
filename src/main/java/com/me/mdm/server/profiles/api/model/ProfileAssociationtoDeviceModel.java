package com.me.mdm.server.profiles.api.model;

import java.util.List;

/**
 * Profiles associated to (or taken off) all devices, by a user, for a customer.
 */
public class ProfileAssociationtoDeviceModel {

    private List profileIds;
    private String userName;
    private Long customerId;

    public List getProfileIds() {
        return profileIds;
    }

    public void setProfileIds(List profileIds) {
        this.profileIds = profileIds;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }
}
