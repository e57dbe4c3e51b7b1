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
        // Any exception is caught and logged with its stack trace; the completion message
        // is logged only when the package listing succeeds.
        try {
            logger.log(Level.INFO, "Linux Non Security Package Automation task is inprogress");
            LinuxUtils.LinuxNonSecurityPackagesList();
            logger.log(Level.INFO, "Linux Non Security Package Automation task is completed");
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occurred while execute LinuxNonSecurityPackageAutomationTask", ex);

        }
    }
}
