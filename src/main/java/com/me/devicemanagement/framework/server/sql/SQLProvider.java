package com.me.devicemanagement.framework.server.sql;

import com.me.devicemanagement.framework.server.util.DBUtil;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * SQL texts by number (sql/sql-templates.properties on the class path: "<id>.<database>" for one
 * database, else "<id>"), with each variable's name (e.g. %CUSTOMER_ID%) replaced by its value.
 */
public class SQLProvider {
    private static final Logger LOGGER = Logger.getLogger(SQLProvider.class.getName());
    private static SQLProvider sqlProvider = null;
    private final Properties templates = new Properties();

    private SQLProvider() {
        try (InputStream in = SQLProvider.class.getClassLoader().getResourceAsStream("sql/sql-templates.properties")) {
            if (in != null) {
                templates.load(in);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while reading the SQL templates", ex);
        }
    }

    public static synchronized SQLProvider getInstance() {
        if (sqlProvider == null) {
            sqlProvider = new SQLProvider();
        }
        return sqlProvider;
    }

    /** The SQL text of the id for the active database; null when none is defined. */
    public String getSQLString(int sqlId, Properties variables) {
        String sql = templates.getProperty(sqlId + "." + DBUtil.getActiveDBName(), templates.getProperty(String.valueOf(sqlId)));
        if (sql == null) {
            LOGGER.log(Level.WARNING, "No SQL text for id {0}", sqlId);
            return null;
        }
        if (variables != null) {
            for (String name : variables.stringPropertyNames()) {
                sql = sql.replace(name, variables.getProperty(name));
            }
        }
        return sql;
    }
}
