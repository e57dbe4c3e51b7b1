package com.adventnet.sym.webclient.admin;

/**
 * Server settings helpers, handed out by DCApiFactoryProvider.getDcServerSettingUtilAPI().
 */
public interface DCServerSettingsAPI {

    boolean isEmergencyFixAutoApproved();
}
