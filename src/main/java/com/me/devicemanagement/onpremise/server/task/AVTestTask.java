/*
 * Scheduler task whose executeTask method has an empty body.
 */
package com.me.devicemanagement.onpremise.server.task;

import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Logger;

/**
 * Scheduled test task; does nothing when run.
 *
 */
public class AVTestTask implements SchedulerExecutionInterface {
	Logger logger = Logger.getLogger(AVTestTask.class.getName());


	/**
	 * The taskProperties argument is not read, so whatever the scheduler passes has no effect.
	 */
	@Override
	public void executeTask(Properties taskProperties) {
		
	}
}
