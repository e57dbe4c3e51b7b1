package com.me.mdm.server.profiles.api.model;

import com.me.dmj.core.BaseAPIModel;

import java.util.List;

/**
 * Profiles associated to (or taken off) all devices, by a user, for a customer (those two kept by
 * BaseAPIModel).
 */
public class ProfileAssociationtoDeviceModel extends BaseAPIModel {

    private List profileIds;

    public List getProfileIds() {
        return profileIds;
    }

    public void setProfileIds(List profileIds) {
        this.profileIds = profileIds;
    }
}
