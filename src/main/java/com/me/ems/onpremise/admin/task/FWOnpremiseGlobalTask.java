/*
 * Runs as a scheduled job that performs the HTTPS enforcement steps in EnforceSecurePortUtil,
 * writing start and end markers to the security log.
 */
package com.me.ems.onpremise.admin.task;

import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.ems.onpremise.server.core.EnforceSecurePortUtil;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FWOnpremiseGlobalTask implements SchedulerExecutionInterface {

    private final Logger logger = Logger.getLogger(FWOnpremiseGlobalTask.class.getName());

    @Override
    public void executeTask(Properties taskProps) {
        try {
        	Logger.getLogger("SecurityLogger").log(Level.INFO, "FWOnpremiseGlobalTask Started...");
            EnforceSecurePortUtil.doHttpsEnforcementTasks();
            Logger.getLogger("SecurityLogger").log(Level.INFO, "FWOnpremiseGlobalTask Ended...");
        } catch (final Exception ex) {
            logger.log(Level.SEVERE, "Exception in FWOnpremiseGlobalTask : ", ex);
        }
    }
}
