package com.me.dc.server.core;

/**
 * Checks on the NAT settings that the console saves.
 */
public class NATSettingsUtil {

    /**
     * A port number is valid when it lies in the TCP range 1 to 65535.
     */
    public static boolean checkPortNoValidity(int portNo) {
        return portNo > 0 && portNo <= 65535;
    }
}
