/*
 * Carries a rename request for a managed device, read from the JSON keys device_id and
 * device_name.
 */
package com.me.mdm.server.enrollment.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.me.dmj.core.BaseAPIModel;

/**
 * A new name for a managed device.
 */
public class UpdateDeviceNameModel extends BaseAPIModel {

    /**
     * The JSON key device_id fills managedDeviceId, so the names differ between the JSON and the
     * Java code.
     */
    @JsonProperty("device_id")
    private Long managedDeviceId;
    @JsonProperty("device_name")
    private String deviceName;

    public Long getManagedDeviceId() {
        return managedDeviceId;
    }

    public void setManagedDeviceId(Long managedDeviceId) {
        this.managedDeviceId = managedDeviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
