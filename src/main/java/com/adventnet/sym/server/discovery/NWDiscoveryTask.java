/*
 * Runs one network discovery pass for a resource type when the scheduler invokes it, guarded by a
 * per-type flag kept in NWDiscoveryTaskExecutor's cache. The task reads RESOURCE_TYPE from its
 * properties and falls back to 111 when it is absent. It skips the run if the flag is already
 * TRUE. Otherwise it sets the flag to TRUE, calls
 * ResourceDataUpdateHandler.discoverAndUpdateDomains with the same properties and clears the flag
 * in a finally block.
 */
package com.adventnet.sym.server.discovery;

import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.resource.ResourceDataUpdateHandler;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Logger;

public class NWDiscoveryTask implements SchedulerExecutionInterface {
	public static final String TASK_NAME = "NWDiscoveryTask";

	private Logger logger;
	private String sourceClass;

	/**
	 * Kept across calls on the same instance and replaced only when the props carry RESOURCE_TYPE,
	 * so a fresh instance starts at null and then falls back to 111.
	 */
	private Integer resourceType;

	public NWDiscoveryTask() {
		this.logger = Logger.getLogger("ADLogger");
		this.sourceClass = "NWDiscoveryTask";
		this.resourceType = null;
	}

	@Override
	public void executeTask(Properties taskProps) {
		String sourceMethod = "executeTask";

		java.lang.Long startTime = new java.lang.Long(System.currentTimeMillis());
		SyMLogger.info(this.logger, this.sourceClass, sourceMethod, "NWDiscoveryTask  is invoked at " + startTime);
		SyMLogger.info(this.logger, this.sourceClass, sourceMethod, "User Object from NWDiscoveryTask: " + taskProps);

		if (taskProps != null && !taskProps.isEmpty()) {
			if (taskProps.get("RESOURCE_TYPE") != null) {
				// The cast expects an Integer; a value of any other type throws ClassCastException
				// here, before any flag is set.
				this.resourceType = (Integer) taskProps.get("RESOURCE_TYPE");
			}
		}

		SyMLogger.info(this.logger, this.sourceClass, sourceMethod, "TaskInfo - attributes value at NWDiscoveryTask " + taskProps);
		if (this.resourceType == null) {
			this.resourceType = new Integer(111);
		}

		Boolean isTaskExists = NWDiscoveryTaskExecutor.getTaskFromList(this.resourceType);
		// A FALSE flag, which executeTaskNow sets when it queues this task, lets the run go ahead;
		// only TRUE means another run is active.
		if (isTaskExists != null && isTaskExists.booleanValue() == true) {
			SyMLogger.warning(this.logger, this.sourceClass, sourceMethod, "NWDiscoveryTask is already running. Details: " + isTaskExists);
			return;
		}
		// Switching the flag to TRUE marks the type as running, which is what isUpdateInProgress
		// reports.
		NWDiscoveryTaskExecutor.addToTaskList(this.resourceType, true);

		try {
			SyMLogger.info(this.logger, this.sourceClass, sourceMethod, "Executing NWDiscoveryTask");
			ResourceDataUpdateHandler.discoverAndUpdateDomains(taskProps);
		}
		catch (Exception ex) {
			SyMLogger.error(this.logger, this.sourceClass, sourceMethod, "Caught exception while executing NWDiscoveryTask.", ex);
		} finally {
			// Clearing the flag in finally lets the next request for this type through even when
			// discovery throws.
			Long endTime = new Long(System.currentTimeMillis());
			SyMLogger.info(this.logger, this.sourceClass, sourceMethod, "NWDiscoveryTask is completed at " + endTime);
			NWDiscoveryTaskExecutor.removeFromTaskList(this.resourceType);
		}
		SyMLogger.info(this.logger, this.sourceClass, sourceMethod, "Completed execution of NWDiscoveryTask.");
	}

	/**
	 * Only logs; a discovery that is already running keeps going.
	 */
	public void stopTask() throws Exception {
		String sourceMethod = "stopTask";
		SyMLogger.info(this.logger, this.sourceClass, sourceMethod, "Invoked stopTask() of  NWDiscoveryTask.");
	}

	public String toString() {
		return "NWDiscoveryTask: " + this.resourceType;
	}
}
