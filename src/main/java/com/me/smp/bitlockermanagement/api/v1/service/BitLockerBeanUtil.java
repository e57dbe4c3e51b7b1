package com.me.smp.bitlockermanagement.api.v1.service;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * BitLocker management's per-customer data after the server is restored from a backup: the
 * server's restore flags (ServerFlags.properties, "Restore." keys) say a restore took place.
 */
public class BitLockerBeanUtil {

    private static final Logger LOGGER = Logger.getLogger("BitLockerLogger");

    /**
     * Logs the restore flags set; the BitLocker add-on's customer data is not part of this server,
     * so there is nothing of it to regenerate here.
     */
    public static void regenerateCustomerMeta(Properties serverFlags) {
        for (String key : serverFlags.stringPropertyNames()) {
            if (key.startsWith("Restore.")) {
                LOGGER.log(Level.INFO, "Restore flag {0}={1}", new Object[]{key, serverFlags.getProperty(key)});
            }
        }
    }
}
