package com.me.dc.integration.factory;

/**
 * The help desk integration service, picked by server role in IntegrationFactoryProvider.getSDPIntegrationServiceImpl().
 */
public interface SDPIntegrationServiceInterface {
}
