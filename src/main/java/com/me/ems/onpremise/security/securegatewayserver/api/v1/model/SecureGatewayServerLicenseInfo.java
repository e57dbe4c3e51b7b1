package com.me.ems.onpremise.security.securegatewayserver.api.v1.model;

/**
 * The gateway's trial licence, part of the secure gateway server settings (SecureGatewayServerSettings).
 */
public class SecureGatewayServerLicenseInfo {
}
