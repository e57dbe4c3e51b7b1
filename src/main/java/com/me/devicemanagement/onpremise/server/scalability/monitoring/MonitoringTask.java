/*
 * Loads the "monitoring" section of the framework configuration once, through Jackson, into
 * MONITORING_SETTINGS, which each monitor reads in its constructor. The scheduler calls
 * executeTask at the configured interval, and it invokes each monitor in turn. Each monitor
 * decides for itself whether it is enabled and due. addOrUpdateMonitoringScheduler creates,
 * reschedules or disables the schedule to match the enabled flag and monitoringTaskIntervalInMin.
 */
package com.me.devicemanagement.onpremise.server.scalability.monitoring;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scalability.ScalabilityUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerConstants;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.scheduler.SchedulerProviderInterface;
import com.me.devicemanagement.framework.utils.FrameworkConfigurations;
import com.me.devicemanagement.onpremise.server.scalability.monitoring.pojo.MonitoringSettings;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Logger;

import org.json.JSONObject;

public class MonitoringTask implements SchedulerExecutionInterface {

	public static final Logger LOGGER = ScalabilityUtil.getScalabilityLogger();
	public static final MonitoringSettings MONITORING_SETTINGS;

	private static final String MONITORING_SCHEDULER = "MonitoringScheduler";

	static {
		// On a mapping failure the RuntimeException makes class initialization fail, so any class
		// using MONITORING_SETTINGS fails too, including every monitor constructor.
		ObjectMapper objectMapper = new ObjectMapper();
		JSONObject jsonObject = FrameworkConfigurations.getFrameworkConfigurations().getJSONObject("monitoring");

		try {
			LOGGER.info(() -> "Monitoring settings : " + jsonObject.toString());
			MONITORING_SETTINGS = objectMapper.readValue(jsonObject.toString(), MonitoringSettings.class);
			LOGGER.info(() -> "Monitoring settings mapped successfully, Pojo created!");
		} catch (Exception e) {
			LOGGER.severe("Error while mapping monitoring settings, " + e.getMessage());
			throw new RuntimeException(e);
		}
	}

	/**
	 * Monitors run one after another on the calling thread; if one throws, the ones after it do
	 * not run in that call.
	 */
	@Override
	public void executeTask(Properties props) {
		// Whenever a new monitor is implemented, add that monitor call here
		JVMThreadBlockDetection.getInstance().monitor();
		DBConnectionMonitor.getInstance().monitor();
		NginxMonitor.getInstance().monitor();
		SQLServerMonitor.getInstance().monitor();
		MSSQLDBMonitor.getInstance().monitor();
	}

	/**
	 * Must be called again after the settings change to apply a new interval or enabled state.
	 */
	public static void addOrUpdateMonitoringScheduler() {
		SchedulerProviderInterface schedulerAPI = ApiFactoryProvider.getSchedulerAPI();
		int monitoringIntervalInMin = MONITORING_SETTINGS.monitoringTaskIntervalInMin;

		if (!schedulerAPI.isScheduleCreated(MONITORING_SCHEDULER)) {
			// Don't schedule again if scheduler is not enabled
			if (!MONITORING_SETTINGS.enabled) {
				// Neither created nor enabled: nothing to create and nothing to disable.
				return;
			}

			HashMap<String, String> schedulerProps = new HashMap<>();
			schedulerProps.put("workEngineId", MONITORING_SCHEDULER);
			schedulerProps.put("workflowName", MONITORING_SCHEDULER);
			schedulerProps.put("schedulerName", MONITORING_SCHEDULER);
			schedulerProps.put("taskName", MONITORING_SCHEDULER);
			schedulerProps.put("className", MonitoringTask.class.getCanonicalName());
			schedulerProps.put("description", "Monitoring scheduler every " + monitoringIntervalInMin + " minutes");
			schedulerProps.put("schType", "Hourly");
			schedulerProps.put("timePeriod", String.valueOf(monitoringIntervalInMin));
			schedulerProps.put("unitOfTime", "minutes");

			schedulerAPI.createScheduler(schedulerProps);
			schedulerAPI.setSchedulerState(SchedulerConstants.ENABLE, MONITORING_SCHEDULER);
			
			LOGGER.info(() -> "Monitoring scheduler created with frequency as : " + monitoringIntervalInMin + " minutes");
		} else {
			// Disable if scheduler is not enabled
			if (!MONITORING_SETTINGS.enabled) {
				schedulerAPI.setSchedulerState(SchedulerConstants.DISABLE, MONITORING_SCHEDULER);
				LOGGER.info(() -> "Monitoring scheduler disabled");
				return;
			}

			// The update path uses uppercase keys, unlike the creation map above.
			HashMap<String, Object> schedulerProps = new HashMap<>(6);
			schedulerProps.put("SCHEDULE_NAME", MONITORING_SCHEDULER);
			schedulerProps.put("TIME_PERIOD", (long) monitoringIntervalInMin);
			schedulerProps.put("UNIT_OF_TIME", "minutes");
			// Restarts the period from the time of this call.
			schedulerProps.put("START_DATE", new Timestamp(System.currentTimeMillis()));

			schedulerAPI.updatePeriodicSchedule(schedulerProps);
			// Re-enabled because an earlier call may have disabled the schedule.
			schedulerAPI.setSchedulerState(SchedulerConstants.ENABLE, MONITORING_SCHEDULER);

			LOGGER.info(() -> "Monitoring scheduler updated with frequency as : " + monitoringIntervalInMin + " minutes");
		}
	}
}
