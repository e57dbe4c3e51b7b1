/*
 * Reports the host machine's identity to callers. Each getter asks InetAddress.getLocalHost()
 * afresh through localHost(). Any failure is logged as a warning and the getter returns null
 * instead of throwing. getSecondaryIP builds on getServerIPAddress: it scans the network
 * interfaces for an IPv4 address that differs from it. No state is kept between calls except the
 * logger passed in.
 */
package com.adventnet.sym.server.admin;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The server machine as the agents see it: its name, fully qualified name, address and a second
 * IPv4 address of another interface.
 */
public class DCServerSpec {

    /**
     * Supplied by the caller, so the warnings go to whatever logger the owning component uses.
     */
    private final Logger logger;

    public DCServerSpec(Logger logger) {
        this.logger = logger;
    }

    private InetAddress localHost() throws Exception {
        return InetAddress.getLocalHost();
    }

    public String getServerName() {
        try {
            return localHost().getHostName();
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read the server name", ex);
            return null;
        }
    }

    public String getServerFQDN() {
        try {
            return localHost().getCanonicalHostName();
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read the server's fully qualified name", ex);
            return null;
        }
    }

    public String getServerIPAddress() {
        try {
            return localHost().getHostAddress();
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read the server address", ex);
            return null;
        }
    }

    /** An IPv4 address of an up, non-loopback interface other than the server's address; null when none. */
    public String getSecondaryIP() {
        try {
            // When the primary address cannot be read it is null, so no address equals it and the
            // first IPv4 address of the first up, non-loopback interface is returned.
            String primary = getServerIPAddress();
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // Only IPv4 addresses are considered, so an interface that has only IPv6
                    // addresses contributes nothing and the scan moves on.
                    if (address instanceof Inet4Address && !address.getHostAddress().equals(primary)) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read the server's interfaces", ex);
        }
        return null;
    }
}
