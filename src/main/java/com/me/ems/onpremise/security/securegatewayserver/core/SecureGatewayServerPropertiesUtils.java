package com.me.ems.onpremise.security.securegatewayserver.core;

import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.start.StartupUtil;

import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * What the secure gateway server's status syncs leave on this server (conf/sgsSync.properties
 * under the server home): statusLastSync (time of the last sync), statusSyncFrequency (minutes
 * between syncs), serverStatus ("running" while the gateway reports itself up), authTokenFailed.
 */
public class SecureGatewayServerPropertiesUtils {

    private static final Logger LOGGER = Logger.getLogger("SecureGatewayServerLogger");

    private static String getSyncFile() {
        return SyMUtil.getInstallationDir() + File.separator + "conf" + File.separator + "sgsSync.properties";
    }

    /** The property's value; null when it is not set or the file cannot be read. */
    public static String getSGSSyncProperty(String key) {
        try {
            return StartupUtil.getProperties(getSyncFile()).getProperty(key);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read the secure gateway sync properties", e);
            return null;
        }
    }

    public static void setSGSSyncProperty(String key, String value) {
        try {
            Properties props = new Properties();
            props.setProperty(key, value);
            StartupUtil.storeProperties(props, getSyncFile());
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot store the secure gateway sync property " + key, e);
        }
    }
}
