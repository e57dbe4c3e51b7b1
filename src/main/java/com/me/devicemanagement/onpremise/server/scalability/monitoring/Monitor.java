package com.me.devicemanagement.onpremise.server.scalability.monitoring;

/**
 * executeTask calls every monitor on each tick, so each implementation must itself skip calls that
 * are not due.
 */
public interface Monitor {

	/**
	 * Executes configured monitor
	 * Whenever a new monitor is implemented, that monitor need to implement this method
	 * Also, update {@link com.me.devicemanagement.onpremise.server.scalability.monitoring.MonitoringTask#executeTask(java.util.Properties)}
	 */
	void monitor();

}
