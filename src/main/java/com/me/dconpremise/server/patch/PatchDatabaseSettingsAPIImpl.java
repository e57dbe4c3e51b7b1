/*
 * Builds or updates the patch database sync schedule from one PatchDatabaseSchedulerDetails
 * request. When a schedule type is given, the schedule properties go to createScheduler: the
 * period is set by the type and the first run falls at the chosen time. Afterwards the schedule's
 * task id is looked up, its on/off state is set and the whole details object is stored as JSON
 * input. The lookup comes after creation, so a call without a type when no schedule exists only
 * logs a warning.
 */
package com.me.dconpremise.server.patch;

import com.adventnet.sym.server.patch.task.UpdateDBTask;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerProviderInterface;
import com.me.uems.patch_mgmt.patch_database_settings.api.v1.model.PatchDatabaseSchedulerDetails;
import com.me.uems.patch_mgmt.patch_database_settings.util.PatchDatabaseSettingsAPI;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * On-premise schedule of the patch database sync (PatchDBSyncScheduler): daily, weekly or monthly
 * at the time given, kept with its details (notification e-mails, force sync) as the schedule's
 * inputs; disabled when schedulerDisabled is set.
 */
public class PatchDatabaseSettingsAPIImpl implements PatchDatabaseSettingsAPI {

    private static final Logger LOGGER = Logger.getLogger("PatchMgmtLogger");
    public static final String SCHEDULER_NAME = "PatchDBSyncScheduler";
    // the scheduler runs the update task, which hands on to the sync of the server's role
    public static final String TASK_CLASS = UpdateDBTask.class.getName();

    @Override
    public void updatePatchSchedulerSettings(Long userId, boolean isAdmin, PatchDatabaseSchedulerDetails details) throws Exception {
        SchedulerProviderInterface scheduler = ApiFactoryProvider.getSchedulerAPI();
        if (details.getScheduleType() != null) {
            String type = details.getScheduleType();
            // Any type other than Weekly or Monthly (any case) takes the daily time, so "weekly"
            // reads getWeeklyTime and "Hourly" falls to getDailyTime.
            String time = "Weekly".equalsIgnoreCase(type) ? details.getWeeklyTime() : "Monthly".equalsIgnoreCase(type) ? details.getMonthlyTime() : details.getDailyTime();
            HashMap schedulerProps = new HashMap();
            schedulerProps.put("schedulerName", SCHEDULER_NAME);
            schedulerProps.put("taskName", "PatchDBSyncTask");
            schedulerProps.put("className", TASK_CLASS);
            schedulerProps.put("schType", type);
            // Period in hours: 7×24 = 168 for weekly, 30×24 = 720 for monthly, 24 for anything
            // else.
            schedulerProps.put("timePeriod", "Weekly".equalsIgnoreCase(type) ? 168L : "Monthly".equalsIgnoreCase(type) ? 720L : 24L);
            schedulerProps.put("unitOfTime", "hours");
            schedulerProps.put("userID", userId);
            // A null or empty time puts no startDate key in the properties.
            if (time != null && !time.isEmpty()) {
                ZoneId zone = details.getTaskTimeZone() != null ? ZoneId.of(details.getTaskTimeZone()) : ZoneId.systemDefault();
                // LocalTime.parse needs ISO text such as "14:30"; other text throws before
                // createScheduler is reached.
                LocalDateTime start = LocalDate.now(zone).atTime(LocalTime.parse(time));
                // Example: at 15:00 with time "14:30", today's 14:30 has passed, so the first run
                // moves to tomorrow at 14:30, by one day whatever the type.
                if (start.isBefore(LocalDateTime.now(zone))) {
                    start = start.plusDays(1);
                }
                schedulerProps.put("startDate", new Timestamp(start.atZone(zone).toInstant().toEpochMilli()));
            }
            scheduler.createScheduler(schedulerProps);
        }
        // Found only if a schedule exists, either created just above or by an earlier call.
        Long schedulerClassId = scheduler.getTaskIDForSchedule(SCHEDULER_NAME);
        if (schedulerClassId == null) {
            LOGGER.log(Level.WARNING, "No patch database sync schedule to update");
            return;
        }
        // Null leaves the state as it is; true turns the schedule off, false turns it on.
        if (details.getSchedulerDisabled() != null) {
            scheduler.setSchedulerState(!details.getSchedulerDisabled(), SCHEDULER_NAME);
        }
        // Jackson writes every field of the request into the schedulerDetails input of this task.
        scheduler.addOrUpdateScheduleSpecificInput(schedulerClassId, "schedulerDetails", new ObjectMapper().writeValueAsString(details));
        LOGGER.log(Level.INFO, "Patch database sync schedule updated by user {0} (admin {1})", new Object[]{userId, isAdmin});
    }
}
