package com.me.ems.onpremise.server.core;

import com.me.devicemanagement.onpremise.start.util.WebServerUtil;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * HTTPS enforcement: while the web setting enforce.https.communication is on, the server serves
 * HTTPS (server_info ENABLE_HTTPS) and the web server's configuration is written for it.
 */
public class EnforceSecurePortUtil {

    private static final Logger LOGGER = Logger.getLogger("SecurityLogger");

    /** The daily steps: an enforcement whose server settings are not in force yet is applied. */
    public static void doHttpsEnforcementTasks() throws Exception {
        boolean enforced = Boolean.parseBoolean(WebServerUtil.getWebServerSettings(Boolean.FALSE).getProperty("enforce.https.communication"));
        boolean httpsEnabled = Boolean.parseBoolean(WebServerUtil.getServerInfoProps().getProperty("ENABLE_HTTPS"));
        if (enforced && !httpsEnabled) {
            autoEnforcement();
        }
    }

    /** Enforces HTTPS: the web setting, ENABLE_HTTPS, and the web server's configuration. */
    public static void autoEnforcement() throws Exception {
        WebServerUtil.addOrUpdateWebServerProps("enforce.https.communication", "true");
        Properties serverInfoProps = new Properties();
        serverInfoProps.setProperty("ENABLE_HTTPS", "true");
        WebServerUtil.updateServerInfoProps(serverInfoProps, true);
        WebServerUtil.generateWebServerConfFiles();
        LOGGER.log(Level.INFO, "HTTPS enforced");
    }
}
