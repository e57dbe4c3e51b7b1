package com.me.dc.integration.factory;

/**
 * The help desk settings service, picked by server role in IntegrationFactoryProvider.getHelpDeskServiceImpl().
 */
public interface HelpDeskSettingsServiceInterface {
}
