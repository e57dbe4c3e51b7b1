package com.me.devicemanagement.framework.server.license;

/**
 * Whether the installation runs as the free edition (licence type "F").
 */
public class FreeEditionHandler {
    private static FreeEditionHandler freeEditionHandler = null;

    public static synchronized FreeEditionHandler getInstance() {
        if (freeEditionHandler == null) {
            freeEditionHandler = new FreeEditionHandler();
        }
        return freeEditionHandler;
    }

    public boolean isFreeEdition() {
        return LicenseProvider.getGeneralLicenseAPI().isFreeLicense();
    }
}
