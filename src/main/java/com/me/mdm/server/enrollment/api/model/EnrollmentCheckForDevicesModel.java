package com.me.mdm.server.enrollment.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Whether a tab of the enrollment page has anything to show.
 */
public class EnrollmentCheckForDevicesModel {

    @JsonProperty("has_devices")
    private Boolean hasDevices;

    public Boolean getHasDevices() {
        return hasDevices;
    }

    public void setHasDevices(Boolean hasDevices) {
        this.hasDevices = hasDevices;
    }
}
