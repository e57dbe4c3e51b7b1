package com.me.ems.onpremise.security.securegatewayserver.api.v1.model;

/**
 * The NAT address and ports the gateway forwards to, part of the secure gateway server settings (SecureGatewayServerSettings).
 */
public class NATProperties {
}
