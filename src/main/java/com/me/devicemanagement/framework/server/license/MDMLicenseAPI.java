package com.me.devicemanagement.framework.server.license;

/**
 * Use of the mobile-device-management licence.
 */
public interface MDMLicenseAPI {
    String getMDMLiceseEditionType();

    int getManagedDeviceCount();

    String getNoOfMobileDevicesManaged();
}
