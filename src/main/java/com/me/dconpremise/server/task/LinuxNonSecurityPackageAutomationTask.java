package com.me.dconpremise.server.task;

import com.me.dcop.patch.util.LinuxUtils;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LinuxNonSecurityPackageAutomationTask implements SchedulerExecutionInterface {

    private Logger logger = Logger.getLogger("PatchManagementLogger");

    @Override
    public void executeTask(Properties props) {
        // Any exception is swallowed and logged without its stack trace, so the completion message
        // below is logged even when the package listing fails.
        try {
            logger.log(Level.INFO, "Linux Non Security Package Automation task is inprogress");
            LinuxUtils.LinuxNonSecurityPackagesList();
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occurred while execute LinuxNonSecurityPackageAutomationTask");

        }
        logger.log(Level.INFO, "Linux Non Security Package Automation task is completed");
    }
}
