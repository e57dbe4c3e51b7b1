package com.me.devicemanagement.onpremise.start.util;

import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.start.StartupUtil;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Settings of the web container, kept in the server home's conf folder: websettings.conf (web
 * server; starting values from conf/websettings.conf on the class path), wsSettings.conf
 * (gateway) and server_info.props. The embedded container reads them when the server starts.
 */
public class WebServerUtil {

    private static final Logger LOGGER = Logger.getLogger(WebServerUtil.class.getName());
    private static Properties webServerSettings = null;

    private static String getConfFile(String fileName) {
        return SyMUtil.getInstallationDir() + File.separator + "conf" + File.separator + fileName;
    }

    public static Properties getWebServerSettings() throws Exception {
        return getWebServerSettings(Boolean.TRUE);
    }

    /** The settings; read again from the files unless fromCache. */
    public static synchronized Properties getWebServerSettings(Boolean fromCache) throws Exception {
        if (webServerSettings == null || !fromCache) {
            Properties props = new Properties();
            try (InputStream in = WebServerUtil.class.getClassLoader().getResourceAsStream("conf/websettings.conf")) {
                if (in != null) {
                    props.load(in);
                }
            }
            props.putAll(StartupUtil.getProperties(getConfFile("websettings.conf")));
            webServerSettings = props;
        }
        Properties settings = new Properties();
        settings.putAll(webServerSettings);
        return settings;
    }

    public static synchronized void storeProperWebServerSettings(Properties webServerProps) throws Exception {
        StartupUtil.storeProperties(webServerProps, getConfFile("websettings.conf"));
        webServerSettings = null;
    }

    public static void addOrUpdateWebServerProps(String key, String value) throws Exception {
        Properties props = new Properties();
        props.setProperty(key, value);
        storeProperWebServerSettings(props);
    }

    /** The embedded container takes its settings at start; no configuration file is generated. */
    public static void generateWebServerConfFiles() throws Exception {
        LOGGER.log(Level.INFO, "Web server settings stored; they take effect when the server starts again");
    }

    public static int getServerPort() throws Exception {
        return Integer.parseInt(SyMUtil.getProductSettingsProperty("http.port", "8020"));
    }

    public static Properties getWSSettingsProps() throws Exception {
        return StartupUtil.getProperties(getConfFile("wsSettings.conf"));
    }

    public static void storeWSSettingsProps(Properties wsSettingsProps) throws Exception {
        StartupUtil.storeProperties(wsSettingsProps, getConfFile("wsSettings.conf"));
    }

    public static Properties getServerInfoProps() throws Exception {
        return StartupUtil.getProperties(getConfFile("server_info.props"));
    }

    /** Adds the properties to server_info.props, or replaces its content unless merge. */
    public static void updateServerInfoProps(Properties serverInfoProps, boolean merge) throws Exception {
        if (!merge) {
            new File(getConfFile("server_info.props")).delete();
        }
        StartupUtil.storeProperties(serverInfoProps, getConfFile("server_info.props"));
    }
}
