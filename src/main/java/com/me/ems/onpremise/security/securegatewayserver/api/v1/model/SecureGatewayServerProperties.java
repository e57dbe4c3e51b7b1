package com.me.ems.onpremise.security.securegatewayserver.api.v1.model;

/**
 * The gateway's own address and ports, part of the secure gateway server settings (SecureGatewayServerSettings).
 */
public class SecureGatewayServerProperties {
}
