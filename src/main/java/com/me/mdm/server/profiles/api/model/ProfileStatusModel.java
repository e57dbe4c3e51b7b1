package com.me.mdm.server.profiles.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.me.dmj.core.BaseAPIModel;

/**
 * How many profiles of a kind a customer has, and how many of them are in the trash.
 */
public class ProfileStatusModel extends BaseAPIModel {

    @JsonProperty("profile_count")
    private int profileCount;
    @JsonProperty("trash_profile_count")
    private int trashProfileCount;

    public int getProfileCount() {
        return profileCount;
    }

    public void setProfileCount(int profileCount) {
        this.profileCount = profileCount;
    }

    public int getTrashProfileCount() {
        return trashProfileCount;
    }

    public void setTrashProfileCount(int trashProfileCount) {
        this.trashProfileCount = trashProfileCount;
    }
}
