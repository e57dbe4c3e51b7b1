package com.me.dcop.license.api.core;

/**
 * Helpers of the licence operations of the on-premise server.
 */
public class LicenseOpUtil {

    /** True when the licence file is for another product than the one installed. */
    public boolean isProductChanged(String oldProductName, String newProductName) {
        return oldProductName == null || !oldProductName.equalsIgnoreCase(newProductName);
    }
}
