/*
 * Once per configured number of days, when enabled and the database is MSSQL, fetches SQL Server
 * settings through SQLServerInfoFetcher. monitor holds the schedule and an in-progress flag on a
 * lazily built singleton.
 */
package com.me.devicemanagement.onpremise.server.scalability.monitoring;

import com.me.devicemanagement.onpremise.server.dbtuning.mssql.SQLServerInfoFetcher;
import com.me.devicemanagement.onpremise.server.scalability.ScalabilityOnPremiseUtil;
import com.me.devicemanagement.onpremise.server.scalability.monitoring.pojo.SQLServerMonitoringSettings;
import com.me.devicemanagement.onpremise.server.util.DBUtil;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public class SQLServerMonitor implements Monitor{

    boolean monitoringInProgress = false;
    long nextExecutionTimeMills = 0;
    private SQLServerMonitoringSettings settings = null;

    private static SQLServerMonitor instance = null;

    private SQLServerMonitor() {
        // Reads the SQL Server section of the shared monitoring settings when the first
        // getInstance call builds the singleton.
        this.settings = MonitoringTask.MONITORING_SETTINGS.sqlServerMonitoring;
    }

    public static SQLServerMonitor getInstance() {
        if (instance == null) {
            instance = new SQLServerMonitor();
        }
        return instance;
    }

    @Override
    public void monitor() {
        long startTime = System.currentTimeMillis();
        if (settings.enabled && !monitoringInProgress && System.currentTimeMillis() >= nextExecutionTimeMills) {
            // Returns without moving the next execution time, so every later due call checks again
            // and logs this message again.
            if(!DBUtil.isMSSQL()) {
                ScalabilityOnPremiseUtil.getScalabilityLogger().log(Level.INFO, "SQL Server monitoring is enabled but the database is not MSSQL. Skipping monitoring.");
                return;
            }
            monitoringInProgress = true;
            try {
                monitorSQLServerStatus();
                // Reached only when the fetch returns normally; after an exception the schedule
                // stays unchanged, so the next call retries, while finally still clears the
                // in-progress flag.
                nextExecutionTimeMills = startTime + TimeUnit.DAYS.toMillis(settings.intervalInDays);
            } finally {
                monitoringInProgress = false;
            }
        }
    }
    private void monitorSQLServerStatus() {
        ScalabilityOnPremiseUtil.getScalabilityLogger().log(Level.INFO, "Monitoring SQL Server status in SQLServerMonitor");
        // A new fetcher is created on every run; nothing is kept between runs.
        SQLServerInfoFetcher sqlServerInfoFetcher = new SQLServerInfoFetcher();
        sqlServerInfoFetcher.fetchSQLServerSettings();
    }
    
}
