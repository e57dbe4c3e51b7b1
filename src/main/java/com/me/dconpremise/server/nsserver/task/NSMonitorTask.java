package com.me.dconpremise.server.nsserver.task;

import com.me.dconpremise.server.nsserver.NSServiceTrackUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Watches the notification server (scheduler NSMonitorScheduler): each run counts one interval
 * towards a hang unless the server's live status came in since the last run (NSServiceTrackUtil);
 * suspended once the notification server is disabled.
 */
public class NSMonitorTask implements SchedulerExecutionInterface {

    public static final String SCHEDULER_NAME = "NSMonitorScheduler";
    private static final Logger LOGGER = Logger.getLogger("NSControllerLogger");
    private static NSMonitorTask nsMonitorTask = null;

    public static synchronized NSMonitorTask getInstance() {
        if (nsMonitorTask == null) {
            nsMonitorTask = new NSMonitorTask();
        }
        return nsMonitorTask;
    }

    @Override
    public void executeTask(Properties taskProps) {
        NSServiceTrackUtil.getInstance().trackNSHang();
    }

    public void suspendTask() {
        ApiFactoryProvider.getSchedulerAPI().setSchedulerState(false, SCHEDULER_NAME);
        LOGGER.log(Level.INFO, "Notification server monitoring suspended");
    }
}
