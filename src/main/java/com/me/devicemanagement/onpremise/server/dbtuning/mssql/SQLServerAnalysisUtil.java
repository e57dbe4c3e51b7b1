package com.me.devicemanagement.onpremise.server.dbtuning.mssql;

import com.me.devicemanagement.onpremise.server.scalability.ScalabilityOnPremiseUtil;

import java.util.logging.Level;

import org.json.JSONObject;

/**
 * Looks at the fetched database details: a transaction log grown larger than the data files is
 * reported, since it points to log backups or shrinking not being done.
 */
public class SQLServerAnalysisUtil {

    public void analyzeSQLServerData() {
        try {
            JSONObject details = ScalabilityOnPremiseUtil.getMETrackData(SQLServerInfoFetcher.SQL_SERVER_DB_DETAILS);
            if (details == null) {
                return;
            }
            long dataPages = sum(details.optJSONObject("dataFiles"));
            long logPages = sum(details.optJSONObject("logFiles"));
            if (logPages > dataPages) {
                ScalabilityOnPremiseUtil.getScalabilityLogger().log(Level.WARNING, "SQL Server log files ({0} pages) are larger than the data files ({1} pages)", new Object[]{logPages, dataPages});
            }
        } catch (Exception e) {
            ScalabilityOnPremiseUtil.getScalabilityLogger().log(Level.SEVERE, "Exception while analysing SQL Server details", e);
        }
    }

    private long sum(JSONObject files) {
        long total = 0;
        if (files != null) {
            for (String name : files.keySet()) {
                total += files.optLong(name);
            }
        }
        return total;
    }
}
