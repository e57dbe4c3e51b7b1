/*
 * Returns a schedule's class id by calling getTaskIDForSchedule, which yields the same
 * SCHEDULER_CLASS_ID value.
 */
package com.me.devicemanagement.framework.server.scheduler;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

public class SchedulerUtil {
    public Long getSchedulerClassID(String schedulerName) {
        return ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule(schedulerName);
    }
}
