/*
 * Reads the state of the server maintenance schedule from the scheduler API: whether it has been
 * created, and whether it is enabled. Both checks log a scheduler exception and report false, so a
 * failed lookup looks the same as no maintenance.
 */
package com.me.dcop.maintenance.core;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The server's database maintenance window: the schedule "ServerMaintenanceSchedule", scheduled
 * once it is created and in force while it is not disabled.
 */
public class MaintenanceUtil {

    private static final Logger LOGGER = Logger.getLogger("MaintenanceLogger");
    public static final String MAINTENANCE_SCHEDULE = "ServerMaintenanceSchedule";

    public static boolean isMaintenanceScheduled() {
        try {
            return ApiFactoryProvider.getSchedulerAPI().isScheduleCreated(MAINTENANCE_SCHEDULE);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while checking the maintenance schedule", e);
            return false;
        }
    }

    /**
     * True only when the scheduler reports the schedule not disabled; this does not check that the
     * schedule was created.
     */
    public static boolean maintenanceScheduleState() {
        try {
            return !ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled(MAINTENANCE_SCHEDULE);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while reading the maintenance schedule state", e);
            return false;
        }
    }
}
