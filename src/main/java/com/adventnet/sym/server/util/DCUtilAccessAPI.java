package com.adventnet.sym.server.util;

/**
 * General server helpers, handed out by DCApiFactoryProvider.getDCUtilAccessAPI().
 */
public interface DCUtilAccessAPI {
    java.util.Properties getTrackingProps();

    /** Whether the web console shows the licence tabs. */
    boolean isLicenseTabsApplicable();

    /** Whether the web console shows the offer tab. */
    boolean isTabApplicableToDisplay();
}
