package com.me.mdm.googlemgmt.Model;

import com.google.api.services.androidmanagement.v1.model.Device;

import java.util.HashMap;
import java.util.Map;

/**
 * Outcome of a batch of device gets or updates: the devices returned, by device id, and the error
 * of each device that failed.
 */
public class DevicesAPIResponseStatusModel {
    private Map<String, Device> updatedAMDevicesList = new HashMap<>();
    private Map<String, String> failedDeviceToErrorReason = new HashMap<>();

    public Map<String, Device> getUpdatedAMDevicesList() {
        return updatedAMDevicesList;
    }

    public Map<String, String> getFailedDeviceToErrorReason() {
        return failedDeviceToErrorReason;
    }
}
