package com.me.devicemanagement.onpremise.server.fos;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.net.InetAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The failover pair: this (primary) server and the secondary server of the server parameter
 * SECONDARY_SERVER_IP.
 */
public class FosUtil {

    private static final Logger LOGGER = Logger.getLogger("FosLogger");

    /** Whether both addresses are one machine or lie in one IPv4 /24 network. */
    public static boolean isInSameNetwork(String firstHost, String secondHost) {
        try {
            InetAddress first = InetAddress.getByName(firstHost);
            InetAddress second = InetAddress.getByName(secondHost);
            if (first.equals(second) || (first.isLoopbackAddress() && second.isLoopbackAddress())) {
                return true;
            }
            byte[] firstBytes = first.getAddress();
            byte[] secondBytes = second.getAddress();
            return firstBytes.length == 4 && secondBytes.length == 4
                    && firstBytes[0] == secondBytes[0] && firstBytes[1] == secondBytes[1] && firstBytes[2] == secondBytes[2];
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while comparing the networks of " + firstHost + " and " + secondHost, ex);
        }
        return false;
    }

    /** Whether the secondary server is in this server's network; false without a secondary. */
    public static boolean isFOSInSameNetwork() {
        String secondaryServerIP = SyMUtil.getServerParameter("SECONDARY_SERVER_IP");
        try {
            return secondaryServerIP != null && isInSameNetwork(InetAddress.getLocalHost().getHostAddress(), secondaryServerIP);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while reading this server's address", ex);
        }
        return false;
    }
}
