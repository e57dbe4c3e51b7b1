package com.me.devicemanagement.framework.addons;

import com.me.devicemanagement.framework.addons.crypto.AddOnCryptoAPI;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The add-on trials: conf/AddOns/addonsTrial.conf of the server home holds, for each add-on that
 * started its trial, "&lt;add-on&gt;TrialStarted" = the trial's end (epoch milliseconds) through
 * the add-on cipher; an add-on counts as enabled before once "&lt;ADD-ON&gt;_ADDON_ENABLED_ONCE" is
 * stored.
 */
public class AddOnTrialHandler {
    private static final Logger LOGGER = Logger.getLogger("SecurityAddonLogger");
    public static String addOnTrialExpKey = "TrialStarted";
    private static AddOnTrialHandler addOnTrialHandler = null;

    public static synchronized AddOnTrialHandler getInstance() {
        if (addOnTrialHandler == null) {
            addOnTrialHandler = new AddOnTrialHandler();
        }
        return addOnTrialHandler;
    }

    private static File getConfFile() {
        return new File(System.getProperty("server.home") + File.separator + "conf" + File.separator + "AddOns" + File.separator + "addonsTrial.conf");
    }

    private static Properties loadProperties(File confFile) throws Exception {
        Properties properties = new Properties();
        if (confFile.exists()) {
            try (InputStream in = new FileInputStream(confFile)) {
                properties.load(in);
            }
        }
        return properties;
    }

    /** Whole days between two epoch-millisecond times, negative when the end is earlier. */
    public static long getDateDiff(long startTimeInMS, long endTimeInMS) {
        return (endTimeInMS - startTimeInMS) / 86400000L;
    }

    /** True while the add-on has never been enabled. */
    public boolean isAddonEnabledForFirstTime(String addOnName) {
        return SyMUtil.getSyMParameter(addOnName.toUpperCase() + "_ADDON_ENABLED_ONCE") == null;
    }

    /** Days left of the add-on's trial; null when it has none or its end can't be read. */
    public Long getAddOnTrialPeriodDiff(String addOnName) {
        try {
            String value = loadProperties(getConfFile()).getProperty(addOnName + addOnTrialExpKey);
            if (value == null) {
                return null;
            }
            long expiryTime = Long.parseLong(AddOnCryptoAPI.getInstance().decrypt(value));
            return getDateDiff(System.currentTimeMillis(), expiryTime);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while reading the trial of add-on " + addOnName, ex);
            return null;
        }
    }

    /** Ends the add-on's trial: its entry leaves the trial file. */
    public void disableTrialConfFile(String addOnName) {
        File confFile = getConfFile();
        try {
            Properties properties = loadProperties(confFile);
            if (properties.remove(addOnName + addOnTrialExpKey) != null) {
                try (OutputStream out = new FileOutputStream(confFile)) {
                    properties.store(out, null);
                }
                LOGGER.log(Level.INFO, "Trial of add-on {0} disabled", addOnName);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while disabling the trial of add-on " + addOnName, ex);
        }
    }
}
