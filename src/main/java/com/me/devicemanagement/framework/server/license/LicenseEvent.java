package com.me.devicemanagement.framework.server.license;

/**
 * The licence of the installation changed: the licence type before and after.
 */
public class LicenseEvent {
    public String oldLicenseType;
    public String newLicenseType;

    public LicenseEvent(String oldLicenseType, String newLicenseType) {
        this.oldLicenseType = oldLicenseType;
        this.newLicenseType = newLicenseType;
    }
}
