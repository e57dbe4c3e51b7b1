/*
 * Holds a device's details as strings set through setters, plus a resource id; only the resource
 * id has a getter, so the other fields are never read back through this class.
 */
package com.me.mdm.server.device.api.model;

/**
 * The details of a device as the device API answers them (Chrome devices: enrollment, organizational
 * unit, support and hardware details).
 */
public class DeviceDetailsModel {

    /**
     * Dates and times are kept as the strings given, without parsing.
     */
    private String autoUpdateExpiration;
    private String etag;
    private String lastEnrollmentTime;
    private String orgunitpath;
    private String tpmFirmwareVersion;
    private String firstEnrollmentTime;
    private String orgunitid;
    private String supportEndDate;
    /**
     * Fields named with underscores are set by setters of the same form, such as setAuto_renew.
     */
    private String auto_renew;
    private String ethernet_mac_address;
    private String manufacture_date;
    /**
     * No method of the class assigns resourceId.
     */
    private Long resourceId;

    public Long getResourceId() {
        return resourceId;
    }

    public void setAutoUpdateExpiration(String autoUpdateExpiration) {
        this.autoUpdateExpiration = autoUpdateExpiration;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public void setLastEnrollmentTime(String lastEnrollmentTime) {
        this.lastEnrollmentTime = lastEnrollmentTime;
    }

    public void setOrgunitpath(String orgunitpath) {
        this.orgunitpath = orgunitpath;
    }

    public void setTpmFirmwareVersion(String tpmFirmwareVersion) {
        this.tpmFirmwareVersion = tpmFirmwareVersion;
    }

    public void setFirstEnrollmentTime(String firstEnrollmentTime) {
        this.firstEnrollmentTime = firstEnrollmentTime;
    }

    public void setOrgunitid(String orgunitid) {
        this.orgunitid = orgunitid;
    }

    public void setSupportEndDate(String supportEndDate) {
        this.supportEndDate = supportEndDate;
    }

    public void setAuto_renew(String auto_renew) {
        this.auto_renew = auto_renew;
    }

    public void setEthernet_mac_address(String ethernet_mac_address) {
        this.ethernet_mac_address = ethernet_mac_address;
    }

    public void setManufacture_date(String manufacture_date) {
        this.manufacture_date = manufacture_date;
    }
}
