package com.me.dc.integration.factory;

/**
 * The help desk integration's database helper, picked by server role in IntegrationFactoryProvider.getSDPIntegrationDBUtilImpl().
 */
public interface SDPIntegDBUtilInterface {
}
