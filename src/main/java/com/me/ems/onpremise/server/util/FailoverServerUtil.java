package com.me.ems.onpremise.server.util;

import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.server.fos.FosUtil;

import java.net.InetAddress;
import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Facts of the failover server (FOS) setup: whether a secondary server is configured (server
 * parameter SECONDARY_SERVER_IP) and whether the database is in this server's network.
 */
public class FailoverServerUtil {

    private static final Logger LOGGER = Logger.getLogger("FosLogger");

    public static boolean isFosConfigured() {
        String secondaryServerIP = SyMUtil.getServerParameter("SECONDARY_SERVER_IP");
        return secondaryServerIP != null && !secondaryServerIP.trim().isEmpty();
    }

    /**
     * The database host of the setting db.url (jdbc:subprotocol://host...) against this server; a
     * database without a host (embedded) runs on this server.
     */
    public static boolean isDBInSameNetwork() {
        try {
            String dbUrl = SyMUtil.getProductSettingsProperty("db.url", "");
            String dbHost = dbUrl.contains("//") ? new URI(dbUrl.substring(dbUrl.indexOf("//"))).getHost() : null;
            return dbHost == null || FosUtil.isInSameNetwork(InetAddress.getLocalHost().getHostAddress(), dbHost);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while checking the database's network", ex);
        }
        return false;
    }
}
