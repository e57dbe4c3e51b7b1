package com.me.devicemanagement.framework.server.util;

import com.me.devicemanagement.framework.server.license.LicenseProvider;

/**
 * Which licensed services (add-on modules) are enabled: a module is enabled when the licence
 * carries its properties.
 */
public class EMSServiceUtil {

    private static boolean isModuleLicensed(String moduleName) {
        java.util.Properties props = LicenseProvider.getInstance().getModuleProperties(moduleName);
        return props != null && !props.isEmpty();
    }

    public static boolean isSecurityEnabled() {
        return isModuleLicensed("Security");
    }

    public static boolean isVulnerabilityEnabled() {
        return isModuleLicensed("vulnerability");
    }

    public static boolean isBrowserSecurityEnabled() {
        return isModuleLicensed("BrowserSecurity");
    }

    public static boolean isApplicationControlEnabled() {
        return isModuleLicensed("ApplicationControl");
    }

    public static boolean isDeviceControlEnabled() {
        return isModuleLicensed("DeviceControl");
    }

    public static boolean isBitLockerEnabled() {
        return isModuleLicensed("BitLocker");
    }

    public static boolean isDataLossPreventionEnabled() {
        return isModuleLicensed("DataLossPrevention");
    }
}
