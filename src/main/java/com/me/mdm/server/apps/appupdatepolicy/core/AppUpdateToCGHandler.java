package com.me.mdm.server.apps.appupdatepolicy.core;

/**
 * App updates of groups (MdAppCatalogToGroup).
 */
public class AppUpdateToCGHandler extends AppUpdatesToResourceHandler {

    public AppUpdateToCGHandler() {
        super("MdAppCatalogToGroup");
    }
}
