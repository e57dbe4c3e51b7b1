package com.adventnet.sym.server.admin.task;

import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;

/**
 * A product's share of the server's weekly housekeeping, run by the scheduler (a SchedulerClasses row).
 */
public interface GlobalWeeklyTask extends SchedulerExecutionInterface {

    void executeTask();

    @Override
    default void executeTask(Properties taskProps) {
        executeTask();
    }
}
