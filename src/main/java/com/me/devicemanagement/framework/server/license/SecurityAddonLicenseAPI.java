/*
 * Two yes/no checks on the security add-on's UI and its trial configuration file.
 */
package com.me.devicemanagement.framework.server.license;

/**
 * The security add-on's licence (ApiFactoryProvider.getSecurityAddonLicenseAPI()).
 */
public interface SecurityAddonLicenseAPI {
    boolean isSecurityAddonUIApplicable();

    boolean isTrialConfFileApplicable();
}
