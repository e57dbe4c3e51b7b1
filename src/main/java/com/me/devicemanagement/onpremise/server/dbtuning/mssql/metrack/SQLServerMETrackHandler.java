package com.me.devicemanagement.onpremise.server.dbtuning.mssql.metrack;

import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.onpremise.server.dbtuning.mssql.SQLServerInfoFetcher;
import com.me.devicemanagement.onpremise.server.scalability.ScalabilityOnPremiseUtil;

import org.json.JSONObject;

/**
 * The SQL Server's settings and database files as SQLServerInfoFetcher stored them; none when the
 * database is not SQL Server.
 */
public class SQLServerMETrackHandler {

    public JSONObject getSQLServerMETrackData() {
        if (!"mssql".equalsIgnoreCase(DBUtil.getActiveDBName())) {
            return null;
        }
        JSONObject details = new JSONObject();
        details.put(SQLServerInfoFetcher.SQL_SERVER_SETTINGS, ScalabilityOnPremiseUtil.getMETrackData(SQLServerInfoFetcher.SQL_SERVER_SETTINGS));
        details.put(SQLServerInfoFetcher.SQL_SERVER_DB_DETAILS, ScalabilityOnPremiseUtil.getMETrackData(SQLServerInfoFetcher.SQL_SERVER_DB_DETAILS));
        return details;
    }
}
