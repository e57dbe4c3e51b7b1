package com.me.dc.server.core;

import com.me.devicemanagement.onpremise.start.StartupUtil;
import com.me.devicemanagement.onpremise.start.util.ServerMigrationUtil;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;

import java.io.File;
import java.net.InetAddress;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

/**
 * Moving the server to another machine: the current server's name and port, the settings saved
 * for the new server (ServerMigrationUtil.getMigrateConfFile()) and the steps page that lists them.
 */
public class ServerMigrationApiUtil {
    private static Logger logger = Logger.getLogger(ServerMigrationApiUtil.class.getName());

    public static void getCurrentServerSettings(Map migrationDetails) throws Exception {
        migrationDetails.put("serverName", InetAddress.getLocalHost().getHostName());
        migrationDetails.put("serverPort", WebServerUtil.getServerPort());
    }

    /** The saved settings for the new server, from the migrate conf file. */
    public static void getMigrationDetailsFromProps(Map migrationDetails) throws Exception {
        migrationDetails.putAll(StartupUtil.getProperties(ServerMigrationUtil.getMigrateConfFile()));
    }

    /** The given settings for the new server as properties (values that are set). */
    public static Properties getModRewriteProps(Map migrationDetails) {
        Properties props = new Properties();
        for (Object key : migrationDetails.keySet()) {
            Object value = migrationDetails.get(key);
            if (value != null) {
                props.setProperty(String.valueOf(key), String.valueOf(value));
            }
        }
        return props;
    }

    /** Writes the settings anew as the migrate conf file. */
    public static void generateMigrateConf(Properties modRewriteProps) throws Exception {
        new File(ServerMigrationUtil.getMigrateConfFile()).delete();
        StartupUtil.storeProperties(modRewriteProps, ServerMigrationUtil.getMigrateConfFile(), null);
        logger.log(Level.INFO, "Migrate conf generated: {0}", ServerMigrationUtil.getMigrateConfFile());
    }

    /** The steps page: the saved settings for the new server, as an HTML download. */
    public Response generateMigrationHtml() {
        StringBuilder html = new StringBuilder("<html><head><title>Server Migration</title></head><body><table>");
        try {
            Properties props = StartupUtil.getProperties(ServerMigrationUtil.getMigrateConfFile());
            for (String key : new java.util.TreeSet<>(props.stringPropertyNames())) {
                html.append("<tr><td>").append(escape(key)).append("</td><td>").append(escape(props.getProperty(key))).append("</td></tr>");
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading the migrate conf", e);
        }
        html.append("</table></body></html>");
        return Response.ok(html.toString(), "text/html").header("Content-Disposition", "attachment; filename=\"ServerMigration.html\"").build();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
