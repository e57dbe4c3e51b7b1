package com.me.mdm.googlemgmt.Model.devices;

import com.google.api.services.androidmanagement.v1.model.ListDevicesResponse;

/**
 * Holds the page of devices that a batched list call's callback receives.
 */
public class ListDevicesResponseContainer {
    private ListDevicesResponse devicesResponse;

    public ListDevicesResponse getDevicesResponse() {
        return devicesResponse;
    }

    public void setDevicesResponse(ListDevicesResponse devicesResponse) {
        this.devicesResponse = devicesResponse;
    }
}
