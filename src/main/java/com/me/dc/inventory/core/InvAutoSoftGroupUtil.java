package com.me.dc.inventory.core;

import com.adventnet.sym.server.inventory.InvDBUtil;

/**
 * State of automatic software grouping, kept in the inventory parameters: the feature switch
 * (AUTO_SOFTWARE_GROUP_ENABLED), the last software catalog sync (SW_CATALOG_SYNC_STATUS) and
 * vendor discovery (VENDOR_DISCOVERY_STATUS), and when vendors last changed.
 */
public class InvAutoSoftGroupUtil {

    public static boolean isFeatureEnabled() {
        return Boolean.parseBoolean(InvDBUtil.getInstance().getInvParameter("AUTO_SOFTWARE_GROUP_ENABLED"));
    }

    public static boolean isSoftwareCatalogSynced() {
        return "SUCCESS".equals(InvDBUtil.getInstance().getInvParameter("SW_CATALOG_SYNC_STATUS"));
    }

    public static boolean isVendorDiscovered() {
        return "SUCCESS".equals(InvDBUtil.getInstance().getInvParameter("VENDOR_DISCOVERY_STATUS"));
    }

    public static void updateVendorUpdatedTime() {
        InvDBUtil.getInstance().updateInvParameter("VENDOR_UPDATED_TIME", String.valueOf(System.currentTimeMillis()));
    }
}
