package com.me.devicemanagement.framework.server.license;

/**
 * Use of the computer-management licence.
 */
public interface DCLicenseAPI {
    int getManagedComputersCount(boolean serverPropertyPresent);
}
