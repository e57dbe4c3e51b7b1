/*
 * Keeps a per-resource-type task flag in the org-level Boolean cache and queues NWDiscoveryTask on
 * the scheduler when no flag exists. The key is "taskList_" plus the type, for example
 * "taskList_111". An absent key means idle, FALSE means queued, and TRUE means running, a state
 * the task sets itself. All methods are static and synchronized on the class, so the check and the
 * following add in executeTaskNow happen under one lock within this JVM.
 */
package com.adventnet.sym.server.discovery;

import com.me.devicemanagement.framework.server.cache.CacheAccess;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NWDiscoveryTaskExecutor {

	private static Logger logger = Logger.getLogger("ADLogger");
	public static final String TASK_LIST = "taskList_";

	private NWDiscoveryTaskExecutor() {
		logger.log(Level.INFO, "NWDiscoveryTaskExecutor constructor called");
	}

	/**
	 * Rejects the request with SyMException code 1012 when any flag exists for the type, whether
	 * queued or running; any other failure is wrapped with code 1001.
	 */
	public static synchronized void executeTaskNow (Hashtable attributes)
			throws SyMException {

		Integer resourceType = null;
		logger.log(Level.INFO, "NWDiscoveryTaskExecutor: excuteTaskNow() invoked with attributes: " + attributes);

		try {

			if (attributes != null) {
				resourceType = (Integer) attributes.get("RESOURCE_TYPE");
			} else {
				attributes = new Hashtable();
			}

			if (resourceType == null) {
				logger.log(Level.WARNING, "NWDiscoveryTaskExecutor: excuteTaskNow() invoked with RESOURCE_TYPE as null. Setting to UNKNOWN");
				// Matches the task's own fallback, so both sides use the same cache key.
				resourceType = new Integer(111);
			}

			Boolean isTaskExists = getTaskFromList(resourceType);
			// Unlike the task's check, any value here, FALSE included, blocks a new request.
			if (isTaskExists != null) {
				logger.log(Level.WARNING, "NWDiscoveryTask is already running with given attributes: " + attributes);
				throw new SyMException(1012, "NWDiscoveryTask is already running", null);
			}

			HashMap taskInfoMap = new HashMap();
			taskInfoMap.put("taskName", "NWDiscoveryTask");
			taskInfoMap.put("schedulerTime", new Long(System.currentTimeMillis()));

			logger.log(Level.INFO, "Task Info which is passed to Scheduler.executeAsynchronously(): " + taskInfoMap + " and with userProps ::" + attributes);
			Properties asyncProps = new Properties();
			// Entries are copied as they are, so RESOURCE_TYPE stays the Integer that
			// NWDiscoveryTask casts back.
			asyncProps.putAll(attributes);
			// Set before scheduling so that a second call sees the type as queued; the catch below
			// clears it if scheduling throws, so a failed submit does not leave the type blocked.
			addToTaskList(resourceType, Boolean.FALSE);
			try {
				ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.discovery.NWDiscoveryTask", taskInfoMap, asyncProps, "somAsynchPool");
			} catch (Exception schedEx) {
				removeFromTaskList(resourceType);
				throw schedEx;
			}

		} catch (SyMException symEx) {
			throw symEx;
		} catch (Exception exp) {
			throw new SyMException(1001, exp);
		}
	}

	public static synchronized void addToTaskList(Integer resourceType, Boolean updateTask) {
		logger.log(Level.INFO, "Adding to NWDiscoveryTask List: ResourceType: {0} TaskObject: {1}", new Object[]{resourceType, updateTask});
		CacheAccess.getBooleanImpl().OrgCache.key("taskList_" + resourceType.toString()).set(updateTask);
	}

	public static synchronized void removeFromTaskList(Integer resourceType) {
		CacheAccess.getBooleanImpl().OrgCache.key("taskList_" + resourceType.toString()).remove();
		logger.log(Level.INFO, "Removing from NWDiscoveryTask List: ResourceType: {0}", new Object[]{resourceType});
	}

	public static synchronized Boolean getTaskFromList(Integer resourceType) {
		Boolean isTaskExists = CacheAccess.getBooleanImpl().OrgCache.key("taskList_" + resourceType.toString()).get();
		if (isTaskExists == null) {
			return null;
		}
		return isTaskExists;
	}

	/**
	 * True only while a run holds the TRUE flag; a task that is queued but not yet started counts
	 * as not in progress.
	 */
	public static synchronized boolean isUpdateInProgress(Integer resourceType) {
		Boolean isTaskExists = getTaskFromList(resourceType);
		if (isTaskExists != null) {
			return isTaskExists.booleanValue();
		}
		return false;
	}
}
