/*
 * Weekly task whose only work is to hand a software-group-details request to InvUtil; errors are
 * logged and never rethrown.
 */
package com.me.dconpremise.server.task;

import com.adventnet.sym.server.admin.task.GlobalWeeklyTask;
import com.adventnet.sym.server.inventory.InvUtil;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DCOnPremiseGlobalWeeklyTask implements GlobalWeeklyTask {

	private static Logger logger = Logger.getLogger(DCOnPremiseGlobalWeeklyTask.class.getName());

	@Override
	public void executeTask() {
		final String className = "DCOnPremiseGlobalWeeklyTask";
		final String methodName = "executeTask";
		logger.log(Level.INFO, "{0} is invoked", className);
		try {
			logger.log(Level.INFO, "Starting the thread for sending software group details to Creator.");
			sendSoftwareGroupDetails();
			logger.log(Level.INFO, "sendSoftwareGroupDetails() Ended.");
		} catch (final Exception ex) {
			logger.logp(Level.SEVERE, className, methodName, "Caught Exception in DCOnPremiseGlobalWeeklyTask.executeTask()", ex);
		}
	}

	/**
	 * Builds a Properties holding only operationType 192 and passes it to executeAsAsynTask; any
	 * exception from that call is logged here, so executeTask's own catch sees only what escapes
	 * this method.
	 */
	private void sendSoftwareGroupDetails() {
		try {
			InvUtil invUtil = new InvUtil();
			Properties props = new Properties();
			props.put("operationType", 192);
			invUtil.executeAsAsynTask(props);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while adding software group details. ", ex);

		}
	}

}
