package com.adventnet.sym.server.mdm.apps.vpp;

/**
 * The Apps and Books service handlers of this server (the v2 service).
 */
public class VPPFactory {

    public VPPV2ServiceConfigHandler getVPPServiceConfigHandler() {
        return VPPV2ServiceConfigHandler.getInstance();
    }
}
