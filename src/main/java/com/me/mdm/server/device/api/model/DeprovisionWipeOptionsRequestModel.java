/*
 * Holds the device ids sent as device_ids in a request body, bound by Jackson, which ignores
 * unknown fields when reading.
 */
package com.me.mdm.server.device.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The devices whose wipe options are asked for.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeprovisionWipeOptionsRequestModel {

    /**
     * Stays null when the body has no device_ids.
     */
    @JsonProperty("device_ids")
    private List<Long> deviceIds;

    public List<Long> getDeviceIds() {
        return deviceIds;
    }

    public void setDeviceIds(List<Long> deviceIds) {
        this.deviceIds = deviceIds;
    }
}
