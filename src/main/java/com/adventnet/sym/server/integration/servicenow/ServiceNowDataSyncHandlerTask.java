/*
 * Scheduled task for the ServiceNow integration, with two modes. In service graph mode it only
 * pushes last software usage, and only when both software usage and SAM are enabled. In the other
 * mode it pulls data from ServiceNow when the enabled flag is 1, then logs how long the pull took.
 * In any other state it does nothing.
 */
package com.adventnet.sym.server.integration.servicenow;

import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.integration.servicenow.util.ServiceNowUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServiceNowDataSyncHandlerTask implements SchedulerExecutionInterface {

    String sourceClass = "ServiceNowDataSyncHandlerTask";
    Logger logger = Logger.getLogger("ServiceNowSyncLogger");

    public ServiceNowDataSyncHandlerTask() {
    }

    @Override
    public void executeTask(Properties props) {
        String sourceMethod = "executeTask";
        if (ServiceNowUtil.getInstance().getIsServiceGraphEnabled()) {
            // Both checks must pass; otherwise the task logs nothing and returns.
            if (ServiceNowUtil.getInstance().isSoftwareUsageEnabled() && ServiceNowUtil.getInstance().isSAMEnabled()) {
                Long startTime = new Long(System.currentTimeMillis());
                // The start and end times are logged as raw epoch milliseconds, not as formatted
                // dates.
                logger.log(Level.INFO, "********** Software Usage to ServiceNow Task is invoked at " + startTime + " **********");
                ServiceNowInvDataHandler.getInstance().softwareLastUsage();
                Long Endtime = new Long(System.currentTimeMillis());
                logger.log(Level.INFO, "********** Software Usage to ServiceNow Task is ended at " + Endtime + " **********");
            }
        } else {
            // Only the value 1 enables the sync.
            if (ServiceNowUtil.getInstance().getIsServiceNowEnabled().intValue() == 1) {
                SyMLogger.info(logger, sourceClass, sourceMethod, "ServiceNow data sync started");
                Long currentTime = System.currentTimeMillis();
                ServiceNowDataSyncHandler.getInstance().syncDataFromServiceNow();
                // Integer division truncates the time, so a run of 2500 ms is logged as 2 seconds.
                SyMLogger.info(logger, sourceClass, sourceMethod, "Total time taken for completing servicenow data sync was " + (System.currentTimeMillis() - currentTime) / 1000 + " Seconds");
                SyMLogger.info(logger, sourceClass, sourceMethod, "ServiceNow data sync completed");
            }
        }

    }
}
