package com.me.mdm.googlemgmt.Model.Command;

import com.google.api.services.androidmanagement.v1.model.Operation;

import java.util.HashMap;
import java.util.Map;

/**
 * Outcome of a batch of commands issued to devices: the operation started on each device, and the
 * error of each device the command failed for.
 */
public class CommandResponseModel {
    private Map<String, Operation> deviceToOperation = new HashMap<>();
    private Map<String, String> failedDeviceToErrorReason = new HashMap<>();

    public Map<String, Operation> getDeviceToOperation() {
        return deviceToOperation;
    }

    public Map<String, String> getFailedDeviceToErrorReason() {
        return failedDeviceToErrorReason;
    }
}
