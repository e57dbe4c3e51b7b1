/*
 * Points the shared update logic at the device catalog and adds nothing of its own.
 */
package com.me.mdm.server.apps.appupdatepolicy.core;

/**
 * App updates of devices (MdAppCatalogToResource).
 */
public class AppUpdatesToDeviceHandler extends AppUpdatesToResourceHandler {

    public AppUpdatesToDeviceHandler() {
        super("MdAppCatalogToResource");
    }
}
