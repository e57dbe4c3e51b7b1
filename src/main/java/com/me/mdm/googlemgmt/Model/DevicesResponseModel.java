/*
 * Wraps one ListDevicesResponse given at construction; with no setter, the field is never
 * reassigned afterwards.
 */
package com.me.mdm.googlemgmt.Model;

import com.google.api.services.androidmanagement.v1.model.ListDevicesResponse;

/**
 * One page of an enterprise's devices.
 */
public class DevicesResponseModel {
    private ListDevicesResponse androidMgmtDevices;

    public DevicesResponseModel(ListDevicesResponse androidMgmtDevices) {
        this.androidMgmtDevices = androidMgmtDevices;
    }

    public ListDevicesResponse getAndroidMgmtDevices() {
        return androidMgmtDevices;
    }
}
