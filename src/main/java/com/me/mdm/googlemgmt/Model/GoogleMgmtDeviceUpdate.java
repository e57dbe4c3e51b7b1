package com.me.mdm.googlemgmt.Model;

import com.google.api.services.androidmanagement.v1.model.Device;

/**
 * An update (patch) of one device: the device is the request's payload, the update mask names the
 * fields changed.
 */
public class GoogleMgmtDeviceUpdate extends GoogleMgmtRequestModel {
    private String updateMask;

    public Device getDevice() {
        return (Device) getRequestModel();
    }

    /** The device id, the last part of the device's name (enterprises/<e>/devices/<id>). */
    public String getDeviceID() {
        String name = getDevice().getName();
        return name.substring(name.lastIndexOf('/') + 1);
    }

    public String getUpdateMask() {
        return updateMask;
    }

    public void setUpdateMask(String updateMask) {
        this.updateMask = updateMask;
    }

    /** No update here asks for a subset of the answer's fields. */
    public String getFields() {
        return null;
    }
}
