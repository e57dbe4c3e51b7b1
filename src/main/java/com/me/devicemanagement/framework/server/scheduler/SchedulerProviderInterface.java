/*
 * Declares the scheduler's operations: running a named class in the background (optionally on a
 * named pool or after a delay), creating and updating schedules from property maps, turning
 * schedules on or off and querying their state, mapping between schedule names, task ids and class
 * ids, and reading next run times and periods. Callers reach an implementation through
 * ApiFactoryProvider.getSchedulerAPI().
 */
package com.me.devicemanagement.framework.server.scheduler;

import java.util.Map;
import java.util.Properties;

/**
 * The scheduler (ApiFactoryProvider.getSchedulerAPI()). A task id and a scheduler class id are
 * both the SCHEDULER_CLASS_ID of the schedule's SchedulerClasses row.
 */
public interface SchedulerProviderInterface {

    void executeAsynchronously(String className, Map taskInfoMap, Properties taskProps);

    void executeAsynchronously(String className, Map taskInfoMap, Properties taskProps, String poolName);

    void executeAsynchronousWithDelay(String className, Map taskInfoMap, Properties taskProps);

    Long createScheduler(Map schedulerProps);

    void updatePeriodicSchedule(Map schedulerProps);

    void setSchedulerState(boolean state, String schedulerName);

    boolean getSchedulerState(Long schedulerClassID);

    boolean isSchedulerDisabled(String schedulerName);

    boolean isScheduleCreated(String schedulerName);

    Long getTaskIDForSchedule(String schedulerName);

    Long getTaskIDForSchedule(Long schedulerClassID);

    Long getSchedulerClassIDForTask(Long taskID);

    /**
     * Takes the same input name and value pair that addOrUpdateScheduleSpecificInput stores, here
     * as a lookup key.
     */
    Long getSchedulerClassIDFromInput(String inputName, String inputValue);

    void addOrUpdateScheduleSpecificInput(Long schedulerClassID, String inputName, String inputValue);

    Long getNextExecutionTimeForSchedule(String schedulerName);

    Long getNextExecutionTimeForTask(Long taskID);

    Long getPeriodicTimePeriod(Long taskID);
}
