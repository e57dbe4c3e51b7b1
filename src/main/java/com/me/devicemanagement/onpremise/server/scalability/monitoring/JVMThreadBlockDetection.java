/*
 * Each time monitor() runs, it queries the JVM's ThreadMXBean. Deadlocked threads are logged in
 * full at SEVERE, each thread currently BLOCKED is logged at WARNING with its lock and owner, and
 * a summary line counts both. Any exception is logged rather than thrown, so a failing check does
 * not reach the caller.
 */
package com.me.devicemanagement.onpremise.server.scalability.monitoring;

import com.me.devicemanagement.framework.server.scalability.ScalabilityUtil;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * On each monitoring tick, logs the JVM's deadlocked threads and the threads blocked on a lock,
 * with the lock and its owner.
 */
public class JVMThreadBlockDetection implements Monitor {
	private static final Logger LOGGER = ScalabilityUtil.getScalabilityLogger();
	private static JVMThreadBlockDetection instance = null;

	public static JVMThreadBlockDetection getInstance() {
		if (instance == null) {
			instance = new JVMThreadBlockDetection();
		}
		return instance;
	}

	@Override
	public void monitor() {
		try {
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			// findDeadlockedThreads returns null, not an empty array, when no thread is
			// deadlocked; passing true, true includes locked monitors and synchronizers in each
			// logged entry.
			long[] deadlocked = threadMXBean.findDeadlockedThreads();
			if (deadlocked != null) {
				for (ThreadInfo info : threadMXBean.getThreadInfo(deadlocked, true, true)) {
					LOGGER.log(Level.SEVERE, "Deadlocked thread : {0}", info);
				}
			}
			int blockedCount = 0;
			// Only the thread state and the blocking lock are read, so locked monitors and
			// synchronizers are not collected here.
			for (ThreadInfo info : threadMXBean.dumpAllThreads(false, false)) {
				if (info.getThreadState() == Thread.State.BLOCKED) {
					blockedCount++;
					LOGGER.log(Level.WARNING, "Thread {0} is blocked on {1} held by {2}",
							new Object[]{info.getThreadName(), info.getLockName(), info.getLockOwnerName()});
				}
			}
			LOGGER.log(Level.INFO, "JVMThreadBlockDetection : {0} deadlocked, {1} blocked threads",
					new Object[]{deadlocked == null ? 0 : deadlocked.length, blockedCount});
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in JVM thread block detection", e);
		}
	}
}
