/*
 * Scheduled task that runs the high-CPU detector only when its checkForExecution gate passes, then
 * resets its JSON, computes JVM usage, logs threads and compares against earlier database usage,
 * in that order.
 */
package com.me.dconpremise.server.task;

import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;

public class HighCPUUsageDetectorExecutor implements Task {

	@Override
	public void executeTask(TaskContext taskContext) {
	if(HighCPUUsageDetector.getInstance().checkForExecution()) {
		execute();
	}
	}

	@Override
	public void stopTask() {
		
	}
	
	/**
	 * Static synchronized locks on the class, so overlapping task runs perform these four steps
	 * one at a time.
	 */
	static synchronized void execute() {
			HighCPUUsageDetector highCPUUsageDetector = HighCPUUsageDetector.getInstance();
			highCPUUsageDetector.reinitializeHighCPUJson();
			highCPUUsageDetector.calculateJvmPercentage();
			highCPUUsageDetector.logThreads();
			highCPUUsageDetector.checkDBForPrevCPUUsage();
	}
}
