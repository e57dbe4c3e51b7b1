package com.me.devicemanagement.framework.server.scheduler;

import java.util.Properties;

/**
 * A task the scheduler runs by class name, once (executeAsynchronously) or on a schedule
 * (createScheduler, or a starting row of SchedulerClasses).
 */
public interface SchedulerExecutionInterface {
    void executeTask(Properties taskProps);
}
