package com.adventnet.sym.server.admin.task;

import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;

/**
 * A product's share of the server's monthly housekeeping, run by the scheduler (a SchedulerClasses row).
 */
public interface GlobalMonthlyTask extends SchedulerExecutionInterface {

    void executeTask();

    @Override
    default void executeTask(Properties taskProps) {
        executeTask();
    }
}
