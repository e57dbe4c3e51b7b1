/*
 * Tells the console whether the server has a public NAT address. The NAT handler fills an empty
 * map with the saved NAT values, and the NAT_ADDRESS entry is then checked.
 */
package com.me.devicemanagement.framework.webclient.settings;

import com.me.devicemanagement.onpremise.server.settings.nat.NATHandler;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Server settings the console asks about.
 */
public class SettingsUtil {
    private static final Logger LOGGER = Logger.getLogger(SettingsUtil.class.getName());

    /** True when a NAT (public) address is set for the server. */
    public static boolean isNATConfigured() {
        try {
            Map natDetails = NATHandler.getInstance().setNATvaluesInForm(new HashMap());
            Object natAddress = natDetails == null ? null : natDetails.get("NAT_ADDRESS");
            // A null map, a missing key and a blank address such as "  " all count as not
            // configured.
            return natAddress != null && !natAddress.toString().trim().isEmpty();
        } catch (Exception ex) {
            // A failure while reading the settings is reported as not configured rather than
            // thrown.
            LOGGER.log(Level.WARNING, "Unable to read the NAT settings", ex);
            return false;
        }
    }
}
