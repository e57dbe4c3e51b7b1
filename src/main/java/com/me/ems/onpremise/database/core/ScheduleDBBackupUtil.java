/*
 * Reads and stores the scheduled database backup's settings as SyM parameters and creates its
 * daily schedule. updateScheduledInfo stores nothing until checkBackupPath accepts the folder.
 * saveScheduledValues turns a wall-clock time in the chosen zone into the schedule's first run,
 * and getScheduleDBBackupDetails reads that schedule back as a date and time in the saved zone.
 * The backup task reads the same DB_BACKUP_* parameters, so the names must match on both sides.
 */
package com.me.ems.onpremise.database.core;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * The scheduled database backup's settings (SyM parameters DB_BACKUP_*: folder, number of backups
 * kept, time zone, encrypted password and its hint, mail alert) and its daily schedule
 * ScheduledDBBackupTaskScheduler, which runs ScheduledDBBackupTask.
 */
public class ScheduleDBBackupUtil {
    private static final Logger LOGGER = Logger.getLogger("ScheduleDBBackup");
    private static final String SCHEDULER_NAME = "ScheduledDBBackupTaskScheduler";
    /**
     * Dates go out as month/day/year and times on a 24-hour clock. saveScheduledValues parses
     * dailyTime with the same time pattern, so a time that is shown can be saved back unchanged.
     */
    private static final String DATE_FORMAT = "MM/dd/yyyy";
    private static final String TIME_FORMAT = "HH:mm:ss";

    /** dailyDate and dailyTime of the schedule's next run (today when none) in taskTimeZone, the saved time zone. */
    public static JSONObject getScheduleDBBackupDetails(JSONObject details, String schedulerName) {
        Long nextRun = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForSchedule(schedulerName);
        // A missing or negative next run falls back to now, so dailyDate still shows today while
        // dailyTime is left empty below.
        Date next = new Date(nextRun == null || nextRun < 0 ? System.currentTimeMillis() : nextRun);
        String timeZone = SyMUtil.getSyMParameter("DB_BACKUP_TIMEZONE");
        // TimeZone.getTimeZone gives GMT for an id it does not know, so a bad saved zone shows
        // times in GMT while taskTimeZone still echoes the saved text.
        TimeZone zone = timeZone != null ? TimeZone.getTimeZone(timeZone) : TimeZone.getDefault();
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        SimpleDateFormat timeFormat = new SimpleDateFormat(TIME_FORMAT);
        dateFormat.setTimeZone(zone);
        timeFormat.setTimeZone(zone);
        details.put("dailyDate", dateFormat.format(next));
        details.put("dailyTime", nextRun != null && nextRun >= 0 ? timeFormat.format(next) : "");
        details.put("taskTimeZone", timeZone != null ? timeZone : zone.getID());
        return details;
    }

    public static JSONObject getDBBackupInfo(JSONObject details) {
        String backupDir = SyMUtil.getSyMParameter("DB_BACKUP_DIR");
        details.put("backupDir", backupDir == null ? "" : backupDir);
        // DB_BACKUP_COUNT must hold a decimal number; Integer.valueOf throws when it is missing or
        // not numeric.
        details.put("noOfBackup", Integer.valueOf(SyMUtil.getSyMParameter("DB_BACKUP_COUNT")));
        details.put("ENABLE_PASSWORD_PROTECTION", com.me.devicemanagement.onpremise.server.util.ScheduleDBBackupUtil.isRecoveryCodeNeededForBackup());
        return details;
    }

    public static JSONObject getEmailAlertConfigInfo(JSONObject details) {
        details.put("ENABLE_EMAIL_ALERT", Boolean.parseBoolean(SyMUtil.getSyMParameter("DB_BACKUP_EMAIL_ALERT")));
        String emailId = SyMUtil.getSyMParameter("DB_BACKUP_EMAIL_ID");
        details.put("EMAIL_ID", emailId == null ? "" : emailId);
        return details;
    }

    public static void updateEmailAlertInfo(JSONObject details) {
        // optBoolean reads a missing or non-boolean flag as false, whereas EMAIL_ID must be
        // present or get throws.
        SyMUtil.updateSyMParameter("DB_BACKUP_EMAIL_ALERT", String.valueOf(details.optBoolean("ENABLE_EMAIL_ALERT")));
        SyMUtil.updateSyMParameter("DB_BACKUP_EMAIL_ID", String.valueOf(details.get("EMAIL_ID")));
    }

    /** A folder of another machine (\\host\share or //host/share). */
    public static boolean isRemoteBackupPath(String backupDir) {
        return backupDir != null && (backupDir.startsWith("\\\\") || backupDir.startsWith("//"));
    }

    public static boolean isRecoveryCodeNeededForBackup() {
        return com.me.devicemanagement.onpremise.server.util.ScheduleDBBackupUtil.isRecoveryCodeNeededForBackup();
    }

    /**
     * Creates or moves the daily schedule to the settings' dailyTime (in their time zone): the
     * first run is the next such time. Returns the schedule's id.
     */
    public static Long saveScheduledValues(String workEngineId, String operationType, String workflowName, Long taskId, JSONObject settings) throws Exception {
        SimpleDateFormat timeFormat = new SimpleDateFormat(TIME_FORMAT);
        TimeZone timeZone = settings.opt("timezone") == null ? TimeZone.getDefault() : TimeZone.getTimeZone(String.valueOf(settings.get("timezone")));
        timeFormat.setTimeZone(timeZone);
        Calendar time = Calendar.getInstance(timeZone);
        // Parsing only a time gives that time on the epoch's first day in the zone. Only hour,
        // minute and second are copied below, onto today's date in the same zone.
        time.setTime(timeFormat.parse(settings.getString("dailyTime")));
        Calendar firstRun = Calendar.getInstance(timeZone);
        firstRun.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        firstRun.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        firstRun.set(Calendar.SECOND, time.get(Calendar.SECOND));
        // Example: with dailyTime 02:30:00 and the time now 10:00 in that zone, today's 02:30 has
        // passed, so the first run moves to 02:30 tomorrow. At 01:00 it would stay today.
        if (firstRun.getTimeInMillis() <= System.currentTimeMillis()) {
            firstRun.add(Calendar.DAY_OF_MONTH, 1);
        }
        Map<String, Object> schedulerProps = new HashMap<>();
        schedulerProps.put("workEngineId", workEngineId);
        schedulerProps.put("operationType", operationType);
        schedulerProps.put("workflowName", workflowName);
        schedulerProps.put("schedulerName", SCHEDULER_NAME);
        schedulerProps.put("taskName", workflowName);
        schedulerProps.put("className", ScheduledDBBackupTask.class.getName());
        schedulerProps.put("schType", settings.optString("scheduleType", "Daily"));
        // The period is fixed at 24 hours here; only scheduleType, customerId and the computed
        // start come from the settings.
        schedulerProps.put("timePeriod", "24");
        schedulerProps.put("unitOfTime", "hours");
        schedulerProps.put("customerID", settings.opt("customerId"));
        schedulerProps.put("startDate", new java.sql.Timestamp(firstRun.getTimeInMillis()));
        return ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
    }

    /**
     * Stores the settings (with the mail alert's flag when given) once their folder is a valid one; returns "validPath", else the folder's
     * status (see checkBackupPath).
     */
    public static String updateScheduledInfo(JSONObject settings) throws Exception {
        String backupDir = settings.optString("backupDir", null);
        String status = (String) checkBackupPath(backupDir).get("statusMsg");
        // A folder that fails any check returns its status and stores nothing, so the task never
        // reads settings whose folder was refused.
        if (!"validPath".equals(status)) {
            return status;
        }
        SyMUtil.updateSyMParameter("DB_BACKUP_DIR", backupDir);
        SyMUtil.updateSyMParameter("DB_BACKUP_COUNT", String.valueOf(settings.getInt("noOfBackup")));
        if (settings.opt("timezone") != null) {
            SyMUtil.updateSyMParameter("DB_BACKUP_TIMEZONE", String.valueOf(settings.get("timezone")));
        }
        if (settings.opt("ENABLE_EMAIL_ALERT") != null) {
            SyMUtil.updateSyMParameter("DB_BACKUP_EMAIL_ALERT", String.valueOf(settings.get("ENABLE_EMAIL_ALERT")));
        }
        // The password is kept only in encrypted form, and the task decrypts it before each
        // backup. The hint is rewritten only together with a new password.
        if (settings.has("NewBackupPassword")) {
            SyMUtil.updateSyMParameter("DB_BACKUP_PASSWORD", ApiFactoryProvider.getCryptoAPI().encrypt(settings.getString("NewBackupPassword"), null));
            SyMUtil.updateSyMParameter("DB_BACKUP_PASSWORD_HINT", settings.optString("BackupPasswordHint", ""));
        }
        LOGGER.log(Level.INFO, "Scheduled database backup settings stored by {0}", settings.opt("loginName"));
        return status;
    }

    /**
     * statusMsg: emptyPath, invalidPath (not an absolute path), BackupPathInServerHhome (inside
     * the server's folder), fileAccessDenied (cannot be created or written) or validPath.
     */
    public static Map<String, Object> checkBackupPath(String backupDir) {
        Map<String, Object> result = new ConcurrentHashMap<>();
        String status;
        try {
            // The checks run in this order and the first that fails names the status: empty, then
            // not absolute (remote shares pass), then inside the installation folder, then not
            // writable.
            if (backupDir == null || backupDir.trim().isEmpty()) {
                status = "emptyPath";
            } else if (!new File(backupDir).isAbsolute() && !isRemoteBackupPath(backupDir)) {
                status = "invalidPath";
            } else if (new File(backupDir).getCanonicalFile().toPath().startsWith(new File(SyMUtil.getInstallationDir()).getCanonicalFile().toPath())) {
                status = "BackupPathInServerHhome";
            } else {
                File folder = new File(backupDir);
                // mkdirs creates a missing folder and its parents as a side effect of the check,
                // even when the folder then proves not writable.
                status = (folder.isDirectory() || folder.mkdirs()) && folder.canWrite() ? "validPath" : "fileAccessDenied";
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while checking the backup folder " + backupDir, ex);
            // Any failure while resolving the paths, such as an I/O error from getCanonicalFile,
            // is reported as invalidPath.
            status = "invalidPath";
        }
        result.put("statusMsg", status);
        return result;
    }
}
