package com.me.devicemanagement.onpremise.server.settings.nat;

import java.util.Properties;

/**
 * The NAT settings of the server: the address agents reach it by, its ports and the outcome of
 * the last save.
 */
public class NATObject {
    public String givenNATAddress;
    public Properties natPorts = new Properties();
    public String statusOnSavingNATdetails;
}
