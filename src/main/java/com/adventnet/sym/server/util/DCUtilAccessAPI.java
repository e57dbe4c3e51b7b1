package com.adventnet.sym.server.util;

/**
 * General server helpers, handed out by DCApiFactoryProvider.getDCUtilAccessAPI().
 */
public interface DCUtilAccessAPI {
    java.util.Properties getTrackingProps();
}
