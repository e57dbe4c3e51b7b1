package com.me.mdm.agent.handlers;

/**
 * One request of a managed device as the server receives it: the device's UDID and customer, the
 * request's data (JSON of an Android agent or the Android Management API, a plist of an Apple
 * device), its raw bytes, and the command repository it answers to.
 */
public class DeviceRequest {
    public String udid;
    public Long customerID;
    public Object deviceRequestData;
    public byte[] deviceRequestDatabytes;
    public int repositoryType;

    public void initDeviceRequest(String udid) {
        this.udid = udid;
    }
}
