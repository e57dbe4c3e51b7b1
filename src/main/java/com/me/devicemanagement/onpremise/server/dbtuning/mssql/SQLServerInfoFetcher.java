package com.me.devicemanagement.onpremise.server.dbtuning.mssql;

import com.adventnet.db.api.RelationalAPI;
import com.me.devicemanagement.onpremise.server.scalability.ScalabilityOnPremiseUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.logging.Level;

import org.json.JSONObject;

/**
 * Reads the SQL Server's settings and the sizes of the database's files and keeps them in the
 * scalability tracking data (keys SQLServerSettings and SQLServerDBDetails).
 */
public class SQLServerInfoFetcher {
    public static final String SQL_SERVER_SETTINGS = "SQLServerSettings";
    public static final String SQL_SERVER_DB_DETAILS = "SQLServerDBDetails";

    /** sys.configurations: setting name to the value in use. */
    public void fetchSQLServerSettings() {
        ScalabilityOnPremiseUtil.storeMETrackData(SQL_SERVER_SETTINGS, query("SELECT name, value_in_use FROM sys.configurations"));
    }

    /** sys.database_files: file name to its size in 8 KB pages; type 1 marks the log file. */
    public void fetchSQLServerDBDetails() {
        JSONObject details = new JSONObject();
        details.put("dataFiles", query("SELECT name, size FROM sys.database_files WHERE type = 0"));
        details.put("logFiles", query("SELECT name, size FROM sys.database_files WHERE type = 1"));
        ScalabilityOnPremiseUtil.storeMETrackData(SQL_SERVER_DB_DETAILS, details);
    }

    private JSONObject query(String sql) {
        JSONObject result = new JSONObject();
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             Statement statement = connection.createStatement();
             ResultSet resultSet = statement.executeQuery(sql)) {
            while (resultSet.next()) {
                result.put(resultSet.getString(1), resultSet.getObject(2));
            }
        } catch (Exception e) {
            ScalabilityOnPremiseUtil.getScalabilityLogger().log(Level.SEVERE, "Exception while reading SQL Server details", e);
        }
        return result;
    }
}
