package com.me.dc.integration.factory;

/**
 * An integration service, picked by server role or application name in IntegrationFactoryProvider.
 */
public interface IntegrationServiceInterface {
}
