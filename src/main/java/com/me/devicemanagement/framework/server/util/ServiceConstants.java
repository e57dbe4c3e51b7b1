package com.me.devicemanagement.framework.server.util;

/**
 * Names of the application agents (MeApplicationAgent.APPLICATION_AGENT_NAME) that make up the
 * security add-on: each carries the name of its add-on module (AddOns.ADD_ON_NAME).
 */
public class ServiceConstants {

    /** The security add-on's modules. */
    public static final String[] SECURITY_GROUP = {"Vulnerability", "ApplicationControl", "DeviceControl", "BitLocker", "BrowserSecurity", "EndpointDLP"};

    /** The security add-on's modules on an MSP server. */
    public static final String[] SECURITY_GROUP_MSP = {"Vulnerability", "ApplicationControl", "DeviceControl", "BitLocker", "BrowserSecurity", "EndpointDLP"};
}
