/*
 * Forwards the removal of a schedule to the single SchedulerProviderImpl. It logs a failure rather
 * than throwing it, so callers never see one.
 */
package com.me.devicemanagement.framework.server.scheduler;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SchedulerInfo {
    private static final Logger LOGGER = Logger.getLogger("SchedulerLogger");
    private static SchedulerInfo schedulerInfo = null;

    public static synchronized SchedulerInfo getInstance() {
        if (schedulerInfo == null) {
            schedulerInfo = new SchedulerInfo();
        }
        return schedulerInfo;
    }

    /** Removes the schedule of the task (its SchedulerClasses row) with its inputs. */
    public void removeScheduleForTask(Long taskID) {
        try {
            // The task id is used as the schedule's SCHEDULER_CLASS_ID.
            SchedulerProviderImpl.getInstance().removeSchedule(taskID);
        } catch (Exception ex) {
            // If this fails after the inputs were deleted, the schedule row may stay without its
            // inputs.
            LOGGER.log(Level.WARNING, "Exception while removing schedule of task " + taskID, ex);
        }
    }
}
