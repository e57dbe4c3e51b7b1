package com.me.devicemanagement.onpremise.server.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The on-premise server's additions to the framework's SyMUtil: its own ports, database kind and
 * parameter batches.
 */
public class SyMUtil extends com.me.devicemanagement.framework.server.util.SyMUtil {
    private static SyMUtil syMUtil = null;

    public static synchronized SyMUtil getInstance() {
        if (syMUtil == null) {
            syMUtil = new SyMUtil();
        }
        return syMUtil;
    }

    /** The HTTPS port (setting https.port); -1 when the server has none. */
    public static int getSSLPort() {
        return Integer.parseInt(getProductSettingsProperty("https.port", "-1"));
    }

    /** The port of the non-blocking web server (setting nio.port); -1 when it has none. */
    public static int getNioWebServerPort() {
        return Integer.parseInt(getProductSettingsProperty("nio.port", "-1"));
    }

    /** Whether the database is an Azure SQL database (by the host in setting db.url). */
    public static boolean isAzureDB() {
        String url = getProductSettingsProperty("db.url", "");
        return url.toLowerCase().contains(".database.windows.net");
    }

    public static boolean isOEMMigratedBuild() {
        return Boolean.parseBoolean(getSyMParameter("OEM_MIGRATED_BUILD"));
    }

    public static void resetDailyLogonCount() {
        updateSyMParameter("DAILY_LOGON_COUNT", "0");
    }

    public static String getDate(long time) {
        return new SimpleDateFormat("MMM d, yyyy hh:mm:ss a").format(new Date(time));
    }

    public static void updateSyMParams(Map<String, String> params) {
        for (Map.Entry<String, String> param : params.entrySet()) {
            updateSyMParameter(param.getKey(), param.getValue());
        }
    }

    public static void deleteSyMParams(List<String> paramNames) {
        for (String paramName : paramNames) {
            deleteSyMParameter(paramName);
        }
    }
}
