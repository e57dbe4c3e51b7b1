package com.me.ems.onpremise.security.securegatewayserver.api.v1.model;

/**
 * Whom the gateway's alerts are mailed to, part of the secure gateway server settings (SecureGatewayServerSettings).
 */
public class EmailInformation {
}
