package com.me.devicemanagement.onpremise.server.util;

import com.adventnet.persistence.PersistenceInitializer;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.util.Properties;

/**
 * The on-premise server's additions to the framework's DBUtil: facts of its database server.
 */
public class DBUtil extends com.me.devicemanagement.framework.server.util.DBUtil {

    /**
     * db.version, db.edition (the database product) and db.url of the database server; empty when
     * the database cannot be reached.
     */
    public static Properties getDBServerProperties() {
        Properties props = new Properties();
        try (Connection connection = PersistenceInitializer.getConnection()) {
            DatabaseMetaData metaData = connection.getMetaData();
            props.setProperty("db.version", metaData.getDatabaseProductVersion());
            props.setProperty("db.edition", metaData.getDatabaseProductName());
            props.setProperty("db.url", metaData.getURL());
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(DBUtil.class.getName()).log(java.util.logging.Level.WARNING, "Cannot read the database server's facts", ex);
        }
        return props;
    }

    public static boolean isMSSQL() {
        return "mssql".equalsIgnoreCase(getActiveDBName());
    }

    /** Whether the database runs on another machine (its URL names a host other than this one). */
    public static boolean isRemoteDB() {
        String url = SyMUtil.getProductSettingsProperty("db.url", "");
        if (url.startsWith("jdbc:h2:mem:") || url.startsWith("jdbc:h2:file:") || !url.contains("//")) {
            return false;
        }
        String host = url.substring(url.indexOf("//") + 2).split("[:/;]")[0];
        return !(host.equalsIgnoreCase("localhost") || host.equals("127.0.0.1") || host.equals("::1"));
    }
}
