package com.me.ems.onpremise.security.securegatewayserver.api.v1.factory;

/**
 * Reads and saves the secure gateway server settings. SecureGatewayServerServiceFactoryProvider picks the implementation by server role and loads it by class name.
 */
public interface SecureGatewayServerService {
}
