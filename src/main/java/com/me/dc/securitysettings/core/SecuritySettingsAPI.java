package com.me.dc.securitysettings.core;

/**
 * Security settings, handed out by DCApiFactoryProvider.getSecuritySettingsAPI().
 */
public interface SecuritySettingsAPI {
}
