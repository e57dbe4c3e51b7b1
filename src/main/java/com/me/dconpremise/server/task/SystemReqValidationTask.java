/*
 * Scheduled check of minimum system requirements that stops at once when the feature flag is off
 * and otherwise asks SystemRequirementsManager to check and alert, passing true. Any exception is
 * caught and logged, so a failing run never propagates to the scheduler.
 */
package com.me.dconpremise.server.task;

import com.me.dconpremise.server.serverrequirements.manager.SystemRequirementsManager;
import com.me.dconpremise.server.serverrequirements.utils.ServerRequirementsHelper;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SystemReqValidationTask implements SchedulerExecutionInterface {

	Logger logger = Logger.getLogger("SysStatusLogger");

	@Override
	public void executeTask(Properties props) {
		try {
			// The flag is read on every run, so enabling or disabling the feature takes effect
			// from the next execution.
			if (!ServerRequirementsHelper.isFeatureEnabled()) {
				logger.log(Level.INFO, "Running SystemReqValidationTask -this feature is disabled. terminating the scheduler.", false);
				return;
			}

			logger.log(Level.INFO, "Running SystemReqValidationTask - To check and alert on Minimum System Requirement");
			SystemRequirementsManager.getInstance().checkAndAlertMinimumSystemRequirement(true);
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception raised in system requirement checker");
		}
	}

}
