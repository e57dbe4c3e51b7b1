/*
 * Runs SQL Server diagnostics on the same throttled pattern as the other monitors, reading its
 * enabled flag and interval from the shared monitoring settings. A due run does nothing more
 * unless the database is MSSQL. Otherwise it fetches server details and then runs the analysis.
 */
package com.me.devicemanagement.onpremise.server.scalability.monitoring;

import com.me.devicemanagement.onpremise.server.dbtuning.mssql.SQLServerAnalysisUtil;
import com.me.devicemanagement.onpremise.server.dbtuning.mssql.SQLServerInfoFetcher;
import com.me.devicemanagement.onpremise.server.scalability.ScalabilityOnPremiseUtil;
import com.me.devicemanagement.onpremise.server.scalability.monitoring.pojo.MSSQLDBMonitoringSettings;
import com.me.devicemanagement.onpremise.server.util.DBUtil;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public class MSSQLDBMonitor implements Monitor {
	private static MSSQLDBMonitor instance = null;
	boolean monitoringInProgress = false;
	long nextExecutionTimeMills = 0;
	private MSSQLDBMonitoringSettings settings = null;

	private MSSQLDBMonitor() {
		this.settings = MonitoringTask.MONITORING_SETTINGS.mssqlDBMonitoring;
	}

	public static MSSQLDBMonitor getInstance() {
		if (instance == null) {
			instance = new MSSQLDBMonitor();
		}
		return instance;
	}

	@Override
	public void monitor() {
		long startTime = System.currentTimeMillis();

		if (!(this.settings.enabled) || this.monitoringInProgress || System.currentTimeMillis() < nextExecutionTimeMills) {
			// Return if MSSQLDBMonitoring is disabled,it is already in progress or next execution time is not reached.
			return;
		}
		// This return comes before nextExecutionTimeMills is set, so on a non-MSSQL database every
		// scheduler tick repeats this check and log line.
		if (!DBUtil.isMSSQL()) {
			ScalabilityOnPremiseUtil.getScalabilityLogger().log(Level.INFO,"MSSQL DB monitoring is enabled but the database is not MSSQL. Skipping monitoring.");
			return;
		}
		monitoringInProgress = true;

		monitorSQLServerStatus();

		// Measured from the start of the run, so the time the run took does not push back the next
		// one.
		nextExecutionTimeMills = startTime + TimeUnit.MINUTES.toMillis(settings.intervalInMin);
		monitoringInProgress = false;
	}

	private void monitorSQLServerStatus() {
		ScalabilityOnPremiseUtil.getScalabilityLogger().log(Level.INFO, "Monitoring SQL Server status in MSSQLDBMonitor");
		// Fetching runs before analysis; both helper objects are created fresh on each run and are
		// not passed to each other.
		SQLServerInfoFetcher sqlServerInfoFetcher = new SQLServerInfoFetcher();
		sqlServerInfoFetcher.fetchSQLServerDBDetails();
		SQLServerAnalysisUtil sqlServerAnalysisUtil = new SQLServerAnalysisUtil();
		sqlServerAnalysisUtil.analyzeSQLServerData();
	}
}
