package com.me.dconpremise.server.nsserver;

import com.adventnet.sym.server.util.SecurityUtil;

import java.util.logging.Level;

/**
 * The notification server's settings: whether it still accepts the older TLS versions (security
 * parameter OLDER_TLS_ENABLED); a change takes effect when the server starts again
 * (TLS_RESTART_REQUIRED).
 */
public class NSUtil {
    private static NSUtil nsUtil = null;

    public static synchronized NSUtil getInstance() {
        if (nsUtil == null) {
            nsUtil = new NSUtil();
        }
        return nsUtil;
    }

    /** Turns the notification server off (SyM parameter NS_ENABLED false). */
    public void disableNS() throws com.me.devicemanagement.framework.server.exception.SyMException {
        try {
            com.me.devicemanagement.framework.server.util.SyMUtil.updateSyMParameter("NS_ENABLED", "false");
            NSConstants.NS_CONTROLLER_LOGGER.log(Level.INFO, "Notification server disabled");
        } catch (Exception ex) {
            throw new com.me.devicemanagement.framework.server.exception.SyMException(1001, "Cannot disable the notification server", ex);
        }
    }

    public void disableOldTLSVersions(boolean enableOlderTLS, boolean restartRequired) {
        if (SecurityUtil.isTLSEnabled() == enableOlderTLS) {
            return;
        }
        SecurityUtil.updateSecurityParameter("OLDER_TLS_ENABLED", String.valueOf(enableOlderTLS));
        if (restartRequired) {
            SecurityUtil.updateSecurityParameter("TLS_RESTART_REQUIRED", "true");
        }
        NSConstants.NS_CONTROLLER_LOGGER.log(Level.INFO, "Older TLS versions enabled: {0}", enableOlderTLS);
    }
}
