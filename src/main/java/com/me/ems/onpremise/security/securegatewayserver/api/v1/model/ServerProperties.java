package com.me.ems.onpremise.security.securegatewayserver.api.v1.model;

/**
 * This server's address and ports as the gateway reaches them, part of the secure gateway server settings (SecureGatewayServerSettings).
 */
public class ServerProperties {
}
