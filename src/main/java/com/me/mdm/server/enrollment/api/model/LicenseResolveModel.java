package com.me.mdm.server.enrollment.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Resolving more managed devices than the licence allows: the devices of the customer that stay
 * managed; the others wait for a licence.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LicenseResolveModel {

    @JsonProperty("customer_id")
    private Long customerId;
    @JsonProperty("device_ids")
    private List<Long> deviceIds;

    public Long getCustomerId() { return customerId; }
    public void setCustomerId(Long customerId) { this.customerId = customerId; }
    public List<Long> getDeviceIds() { return deviceIds; }
    public void setDeviceIds(List<Long> deviceIds) { this.deviceIds = deviceIds; }
}
