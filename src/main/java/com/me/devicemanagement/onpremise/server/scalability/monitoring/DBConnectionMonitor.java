/*
 * Samples the database connections in use on a throttled schedule, logs a full connection dump
 * when a threshold is crossed, and keeps rolling statistics. monitor() skips the run when
 * monitoring is disabled, a run is in progress, or the next due time has not come. Otherwise it
 * runs one check and sets the next due time. A check first compares the in-use count with a
 * percentage of the pool maximum, which getInstance reads once. Only if that threshold is not
 * crossed does it look for connections held longer than the duration threshold. Results go into
 * the shared MetrackData, which resets itself after a configured number of samples.
 */
package com.me.devicemanagement.onpremise.server.scalability.monitoring;

import com.adventnet.ds.DSUtil;
import com.adventnet.persistence.PersistenceInitializer;
import com.me.devicemanagement.framework.server.scalability.ScalabilityUtil;
import com.me.devicemanagement.onpremise.server.scalability.monitoring.pojo.DBConnectionMonitoringSettings;
import com.zoho.cp.TraceInfo;

import java.util.PriorityQueue;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class DBConnectionMonitor implements Monitor {

	private Logger scalabilityLogger = ScalabilityUtil.getScalabilityLogger();

	public static final Logger CONNECTION_DUMP_LOGGER = Logger.getLogger("DMConnectionDump");

	private static DBConnectionMonitor instance = null;

	private DBConnectionMonitoringSettings settings = null;

	// Internal data
	private boolean monitoringInProgress = false;
	/**
	 * Epoch milliseconds before which monitor() returns without checking; the initial 0 lets the
	 * first call run.
	 */
	private long nextExecutionTimeMills = 0;
	/**
	 * Denominator of the usage percentage; stays 50 when reading maxsize fails.
	 */
	private int dbMaximumConnectionLimit = 50;

	/**
	 * Rolling statistics for one reset window. The PriorityQueues are min-heaps, so poll() drops
	 * the smallest value and the N largest counts are kept: with N = 3, {5, 8, 9} plus 7 polls 5
	 * and leaves {7, 8, 9}.
	 */
	public class MetrackData {
		private int counter = 0;
		private int percentThresholdBreachCount = 0;
		private int durationThresholdBreachCount = 0;
		private PriorityQueue<Integer> percentThresholdMaxConnectionCounts = new PriorityQueue<>();
		private PriorityQueue<Integer> durationThresholdMaxConnectionCounts = new PriorityQueue<>();
		private PriorityQueue<Integer> topConnectionCounts = new PriorityQueue<>();

		/**
		 * Runs before counter is incremented, so the sample that triggers a reset becomes the
		 * first of the new window. With a reset counter of 100, the 101st check clears the data
		 * and then counts itself as 1.
		 */
		void clearIfRequired() {
			if(counter < settings.metrackDataResetCounter){
				return;
			}
			ScalabilityUtil.getScalabilityLogger().info(() -> "Clearing DBConnectionMonitor Metrack Data Current data: " + getJson());
			this.counter = 0;
			this.percentThresholdBreachCount = 0;
			this.durationThresholdBreachCount = 0;
			this.percentThresholdMaxConnectionCounts.clear();
			this.durationThresholdMaxConnectionCounts.clear();
			this.topConnectionCounts.clear();
		}

		/**
		 * Also logs the snapshot. The queues are emitted in PriorityQueue iteration order, which
		 * is heap order, not sorted.
		 */
		public JSONObject getJson() {
			JSONObject metrackJson = new JSONObject();
			metrackJson.put("percentThresholdBreachCount", this.percentThresholdBreachCount);
			metrackJson.put("durationThresholdBreachCount", this.durationThresholdBreachCount);
			metrackJson.put("percentThresholdMaxConnectionCounts", this.percentThresholdMaxConnectionCounts);
			metrackJson.put("durationThresholdMaxConnectionCounts", this.durationThresholdMaxConnectionCounts);
			metrackJson.put("topConnectionCounts", this.topConnectionCounts);
			metrackJson.put("counter", this.counter);
			ScalabilityUtil.getScalabilityLogger().info(() -> "DBConnectionMonitor Metrack Data : " + metrackJson);
			return metrackJson;
		}
	}

	/**
	 * Public and final, so callers read the same statistics object that the checks update.
	 */
	public final MetrackData metrack = new MetrackData();

	public static final String DB_CONNECTION_MONITORING = "DBConnectionMonitoring";

	private DBConnectionMonitor() {
		// Touching MonitoringTask runs its static initializer, which throws if the monitoring
		// configuration cannot be mapped.
		this.settings = MonitoringTask.MONITORING_SETTINGS.dbConnectionMonitoring;
	}

	public static DBConnectionMonitor getInstance() {
		if(instance == null) {
			instance = new DBConnectionMonitor();
			try {
				// Any read or parse failure, such as a non-numeric maxsize, is logged and leaves
				// the limit at 50; a missing key also yields "50".
				instance.dbMaximumConnectionLimit = Integer.parseInt(PersistenceInitializer
						.getDBProps(PersistenceInitializer.getDBParamsFilePath()).getProperty("maxsize", "50"));
			}
			catch (Exception e) {
				instance.scalabilityLogger.log(Level.SEVERE,"Error while reading maximum connection limit from database_params.properties file, setting default value as 50", e);
			}
		}
		return instance;
	}

	@Override
	public void monitor() {
		long startTime = System.currentTimeMillis();

		if(!(settings.enabled) || monitoringInProgress || startTime < nextExecutionTimeMills){
			return;
		}

		monitoringInProgress = true;

		initiateDBConnectionMonitoring();

		// The next due time counts from when the run started, not when it ended: a run starting at
		// t with a 5-minute interval is due again at t + 300000 ms, however long it took.
		nextExecutionTimeMills = startTime + TimeUnit.MINUTES.toMillis(settings.intervalInMin);
		monitoringInProgress = false;
	}

	private void initiateDBConnectionMonitoring() {
		long startTime = System.currentTimeMillis();
		TreeSet<TraceInfo> connectionDetails = null;
		try {
			connectionDetails = DSUtil.getInUseTraceInfo(0);

			// The size of the set returned for 0 is what gets logged as the in-use count.
			scalabilityLogger.log(Level.INFO, "DBConnectionMonitor : {0}(In Use)/{1}(Maximum) connections are in use",
					new Object[]{connectionDetails.size(), dbMaximumConnectionLimit});

			metrack.clearIfRequired();
			metrack.counter++;
			// Every sample enters topConnectionCounts, whether or not a threshold is crossed.
			metrack.topConnectionCounts.add(connectionDetails.size());
			while(metrack.topConnectionCounts.size() > settings.trackTopNConnections){
				metrack.topConnectionCounts.poll();
			}

			// Float arithmetic, so 40 in use of 50 gives 80.0, which crosses an 80 percent
			// threshold.
			float connectionPercent = connectionDetails.size() * 100.0f / dbMaximumConnectionLimit;

			if(connectionPercent >= settings.connectionThresholdPercent){
				metrack.percentThresholdBreachCount++;
				metrack.percentThresholdMaxConnectionCounts.add(connectionDetails.size());
				if(metrack.percentThresholdMaxConnectionCounts.size() > settings.trackTopNConnections){
					metrack.percentThresholdMaxConnectionCounts.poll();
				}

				scalabilityLogger.log(Level.WARNING, "Crossed DBConnection threshold limit {0}%, {1}% in use. {2}(In Use)/{3}(Maximum)",
						new Object[]{settings.connectionThresholdPercent, connectionPercent, connectionDetails.size(), dbMaximumConnectionLimit});
				CONNECTION_DUMP_LOGGER.info("**********************START*************************");
				CONNECTION_DUMP_LOGGER.log(Level.WARNING, "Crossed DBConnection threshold limit {0}%, {1}% in use. {2}(In Use)/{3}(Maximum) : Connection Dump {4}",
						new Object[]{settings.connectionThresholdPercent, connectionPercent, connectionDetails.size(), dbMaximumConnectionLimit, connectionDetails.toString()});
				CONNECTION_DUMP_LOGGER.info("***********************END************************");

				logDuration("DBConnectionMonitor Duration", startTime);
				// Returning here skips the duration check, so a sample counts as a percent breach
				// or a duration breach, never both.
				return;
			}

			// The duration threshold is passed in seconds: 30 minutes becomes 1800.
			connectionDetails = DSUtil.getInUseTraceInfo(TimeUnit.MINUTES.toSeconds(settings.connectionDurationThresholdInMin));

			// An empty result is not a breach; the run duration is logged only on breach paths.
			if (connectionDetails.size() > 0) {
				metrack.durationThresholdBreachCount++;
				metrack.durationThresholdMaxConnectionCounts.add(connectionDetails.size());
				while(metrack.durationThresholdMaxConnectionCounts.size() > settings.trackTopNConnections){
					metrack.durationThresholdMaxConnectionCounts.poll();
				}

				scalabilityLogger.log(Level.WARNING,
						"DBConnection is not closed more than {0} min, No of connections : {1}",
						new Object[]{settings.connectionDurationThresholdInMin,connectionDetails.size()});
				CONNECTION_DUMP_LOGGER.info("**********************START*************************");
				CONNECTION_DUMP_LOGGER.log(Level.WARNING,"DBConnection is not closed more than {0} min, No of connections : {1} : Connection Dump {2}", new Object[]{settings.connectionDurationThresholdInMin, connectionDetails.size(), connectionDetails.toString()});
				CONNECTION_DUMP_LOGGER.info("***********************END************************");

				logDuration("DBConnectionMonitor Duration", startTime);
			}
		} catch (Exception e) {
			// Exceptions are logged and swallowed, so monitor() still sets the next due time and
			// clears the in-progress flag.
			scalabilityLogger.log(Level.SEVERE, "Exception in DBConnection Monitor", e);
		}
	}

	private void logDuration(String message, long startTime){
		long endTime = System.currentTimeMillis();
		scalabilityLogger.info(() -> message + " : " + (endTime - startTime) + " ms");
	}

}
