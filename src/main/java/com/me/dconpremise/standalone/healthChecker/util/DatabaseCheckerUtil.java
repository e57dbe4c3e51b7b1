/*
 * Decides whether the database is corrupted by opening a connection and running one count over
 * INFORMATION_SCHEMA.TABLES. The single instance keeps no state between checks.
 */
package com.me.dconpremise.standalone.healthChecker.util;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Health check of the server's database: it is taken as corrupted when it can't be opened and read.
 */
public class DatabaseCheckerUtil {

    private static final Logger LOGGER = Logger.getLogger(DatabaseCheckerUtil.class.getName());
    private static DatabaseCheckerUtil instance = null;

    public static synchronized DatabaseCheckerUtil getInstance() {
        if (instance == null) {
            instance = new DatabaseCheckerUtil();
        }
        return instance;
    }

    public boolean isDbCorrupted() {
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES")) {
            // A COUNT query returns one row whenever it runs, so a successful read gives false. An
            // empty result, or any exception from connecting or querying, gives true.
            return !rs.next();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "The database can't be read", e);
            return true;
        }
    }
}
