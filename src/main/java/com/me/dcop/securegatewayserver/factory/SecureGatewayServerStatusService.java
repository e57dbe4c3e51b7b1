package com.me.dcop.securegatewayserver.factory;

/**
 * Type of the Secure Gateway Server status service that SecureGatewayServerServiceFactoryProvider loads by name for the deployment (standalone/summary/probe).
 */
public interface SecureGatewayServerStatusService {
}
