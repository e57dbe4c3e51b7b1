/*
 * Callback that receives the old and new licence type when the licence changes.
 */
package com.me.devicemanagement.framework.server.license;

public interface LicenseListener {
    void licenseChanged(LicenseEvent licenseEvent);
}
