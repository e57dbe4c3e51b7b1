/*
 * Extends the profile counts with app update counts and app store flags, serialised by Jackson
 * under the snake_case names of its annotations.
 */
package com.me.mdm.server.profiles.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The app counts of a customer, with how many apps have updates and which app stores are set up.
 */
public class AppStatusModel extends ProfileStatusModel {

    /**
     * A primitive int, so it reads as 0 until set.
     */
    @JsonProperty("update_count")
    private int updateCount;
    @JsonProperty("store_app_update_count")
    private int storeAppUpdateCount;
    /**
     * A boxed Boolean that stays null until set, unlike bstoreConfigured, and Jackson by default
     * writes that null as a JSON null.
     */
    @JsonProperty("is_vpp_configured")
    private Boolean vppConfigured;
    @JsonProperty("is_pfw_configured")
    private Boolean pfwConfigured;
    /**
     * A primitive, so false when never set and never null in the output.
     */
    @JsonProperty("is_bstore_configured")
    private boolean bstoreConfigured;

    public int getUpdateCount() {
        return updateCount;
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
    }

    public int getStoreAppUpdateCount() {
        return storeAppUpdateCount;
    }

    public void setStoreAppUpdateCount(int storeAppUpdateCount) {
        this.storeAppUpdateCount = storeAppUpdateCount;
    }

    public Boolean getVppConfigured() {
        return vppConfigured;
    }

    public void setVppConfigured(Boolean vppConfigured) {
        this.vppConfigured = vppConfigured;
    }

    public Boolean getPfwConfigured() {
        return pfwConfigured;
    }

    public void setPfwConfigured(Boolean pfwConfigured) {
        this.pfwConfigured = pfwConfigured;
    }

    public boolean isBstoreConfigured() {
        return bstoreConfigured;
    }

    public void setBstoreConfigured(boolean bstoreConfigured) {
        this.bstoreConfigured = bstoreConfigured;
    }
}
