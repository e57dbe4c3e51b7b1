package com.me.dc.integration.mdm;

/**
 * Mobile device management integration, handed out by DCApiFactoryProvider.getMDMIntegrationAPI().
 */
public interface MDMIntegrationAPI {
}
