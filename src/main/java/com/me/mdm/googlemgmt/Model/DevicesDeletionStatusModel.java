package com.me.mdm.googlemgmt.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Outcome of a batch of device deletions (wipes): the devices deleted and the error of each that
 * failed.
 */
public class DevicesDeletionStatusModel {
    private List<String> deletedDevices = new ArrayList<>();
    private Map<String, String> failedDeviceToErrorReason = new HashMap<>();

    public List<String> getDeletedDevices() {
        return deletedDevices;
    }

    public Map<String, String> getFailedDeviceToErrorReason() {
        return failedDeviceToErrorReason;
    }
}
