package com.me.dc.factory;

/**
 * The privacy settings service of the server role, handed out by
 * AdminServiceFactoryProvider.getPrivacySettingsService().
 */
public interface PrivacySettingsService {
}
