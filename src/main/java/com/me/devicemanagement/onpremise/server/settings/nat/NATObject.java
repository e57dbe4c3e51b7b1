package com.me.devicemanagement.onpremise.server.settings.nat;

import java.util.HashMap;

/**
 * The NAT settings of the server: the address agents reach it by, its ports and the outcome of
 * the last save.
 */
public class NATObject {
    public String givenNATAddress;
    public HashMap natPorts = new HashMap();
    public String statusOnSavingNATdetails;
}
