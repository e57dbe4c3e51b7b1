/*
 * Decides when patch binaries are fetched into the server store and records what happened to each
 * one. Weekly windows from DownloadWindowDetails are turned into epoch start and end pairs, from
 * which a one-shot scheduler entry is created, while the DownloadSettings flags decide whether the
 * periodic approved-missing schedule and the failure alert schedule are created or enabled. For a
 * single patch, checkIfPatchDownloadRequired asks isPatchDownloadRequired, which may delete or
 * rename a stale store file, and when no fetch is needed hands a property bundle to
 * handlePatchAlreadyDownloaded to write the store path, history and checksum map and notify the
 * listener. One shared instance is used, and the full-window flag and the RestrictCopyPastePatch
 * flag are cached in the organisation cache, which the reset methods rewrite along with the
 * tables.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.patch.epm.BinaryChecksumException;
import com.adventnet.sym.server.patch.epm.BinaryChecksumUtil;
import com.adventnet.sym.server.patch.epm.EPMCriteriaProvider;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.task.PatchDownloadTaskListener;
import com.adventnet.sym.server.taskengine.DCTaskExecutor;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.FileUploadUtil;
import com.me.dc.patch.api.v1.dao.DownloadSettingsDao;
import com.me.dc.patch.api.v1.dao.DownloadWindowDao;
import com.me.devicemanagement.framework.server.cache.CacheAccess;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerConstants;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;
import com.me.devicemanagement.framework.server.scheduler.SchedulerUtil;
import com.me.devicemanagement.framework.server.util.ChecksumProvider;
import com.me.devicemanagement.framework.server.util.DateTimeUtil;
import com.me.uems.patch_mgmt.patch_database_settings.util.PatchDBHandler;
import com.me.uems.patch_mgmt.upload.util.PatchUploadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PatchDownloadUtil {

    /**
     * Shared logger for scheduling and download decisions; actionLogger below receives only the
     * failures of resetDownloadSettingsAndWindow and the two meta-data update methods.
     */
    private static final Logger LOGGER = Logger.getLogger("PatchManagementLogger");
    private Logger actionLogger = Logger.getLogger("PatchActionLogger");
    /**
     * Fetched once when the single instance is built and reused by the download-decision and
     * store-path methods.
     */
    private final EPMPatchUtil epmPatchUtil = EPMPatchUtil.getInstance();

    /**
     * Prefix of every web path written with a stored file: the file name is appended after a
     * slash, so file "101-name" is recorded as "/store/101-name".
     */
    private static final String WEB_STORE_PATH = "/store";

    /**
     * Status texts for storePathToDB and the history rows; each use pairs them with status ids 221
     * and 223 respectively.
     */
    private static final String STATUS_AVAILABLE = "AVAILABLE";
    private static final String STATUS_DLOAD_FAILED = "DLOAD_FAILED";

    DownloadWindowDao downloadWindowDao;
    DownloadSettingsDao downloadSettingsDao;

    /**
     * Created lazily by getInstance and then reused for every later call.
     */
    private static PatchDownloadUtil instance = null;

    /**
     * Synchronized so that concurrent first calls cannot build two instances; each later call
     * still takes the lock before returning the cached one.
     */
    synchronized public static PatchDownloadUtil getInstance() {
        if (instance == null) {
            instance = new PatchDownloadUtil();
        }
        return instance;
    }

    /**
     * Private so getInstance is the only way to obtain an instance; the fields are initialised
     * inline.
     */
    private PatchDownloadUtil() {

    }

    /**
     * Returns one entry per DownloadWindowDetails row, formatted "startMillis\tendMillis": the
     * soonest upcoming or current start and the soonest end over that row's days. With no rows the
     * list is empty. For each day digit the slot is placed in the current calendar week, and a
     * slot already passed is moved seven days on. When considerCurrTime is true and now lies
     * inside a slot, now itself is used as that slot's start, which lets callers treat the window
     * as open.
     */
    public ArrayList identifyDownloadScheduleTime(boolean considerCurrTime) throws Exception {
        // getWindowProps prints and swallows query errors, so a failed read gives an empty list
        // here and an empty result rather than an exception.
        ArrayList<Hashtable> windowProps = getWindowProps();
        ArrayList<String> downloadDates = new ArrayList<>();
        if (!windowProps.isEmpty() && windowProps.size() > 0) {
            for (int k = 0; k < windowProps.size(); k++) {
                ArrayList<Long> startMinTime = new ArrayList<>();
                ArrayList<Long> endMinTime = new ArrayList<>();
                Hashtable<String, String> details = (Hashtable<String, String>) windowProps.get(k);
                String windowDays = details.get("WINDOW_DAY_OF_WEEK");
                String windowStartTime = details.get("WINDOW_START_TIME");
                String windowEndTime = details.get("WINDOW_END_TIME");
                // Times must be "HH:mm"; a value without a colon or with non-digits throws out of
                // this method, since only the query inside getWindowProps is guarded.
                String[] startTimeSplit = windowStartTime.split(":");
                int startTimeHours = Integer.parseInt(startTimeSplit[0]);
                int startTimeMinutes = Integer.parseInt(startTimeSplit[1]);
                String[] endTimeSplit = windowEndTime.split(":");
                int endTimeHours = Integer.parseInt(endTimeSplit[0]);
                int endTimeMinutes = Integer.parseInt(endTimeSplit[1]);
                // Minutes since midnight, used only to detect a window that crosses midnight:
                // "22:30" gives 1350 and "06:00" gives 360, so 22:30–06:00 has start > end.
                int startTime = (startTimeHours * 60) + startTimeMinutes;
                int endTime = (endTimeHours * 60) + endTimeMinutes;
                // Day digits are read at every second character, matching the comma-separated form
                // "1,2,3,4,5,6,7" that resetDownloadWindowValuesInDB writes; each must be a single
                // digit from Calendar.SUNDAY (1) to Calendar.SATURDAY (7).
                for (int i = 0; i < windowDays.length(); i = i + 2) {
                    // All three calendars begin at the current instant; cal1 stays as "now" for
                    // the comparisons while startcal and endcal are moved to the slot.
                    Calendar startcal = Calendar.getInstance();
                    Calendar endcal = Calendar.getInstance();
                    Calendar cal1 = Calendar.getInstance();
                    // Setting DAY_OF_WEEK moves to that weekday within the current calendar week,
                    // so the slot can fall before or after today.
                    startcal.set(Calendar.DAY_OF_WEEK, Integer.parseInt(windowDays.charAt(i) + ""));
                    endcal.set(Calendar.DAY_OF_WEEK, Integer.parseInt(windowDays.charAt(i) + ""));
                    startcal.set(Calendar.HOUR_OF_DAY, startTimeHours);
                    startcal.set(Calendar.MINUTE, startTimeMinutes);
                    startcal.set(Calendar.MINUTE, startTimeMinutes);
                    startcal.set(Calendar.SECOND, 0);
                    endcal.set(Calendar.HOUR_OF_DAY, endTimeHours);
                    endcal.set(Calendar.MINUTE, endTimeMinutes);
                    endcal.set(Calendar.SECOND, 0);
                    // For an overnight window the end belongs to the next day: Monday 22:00–06:00
                    // ends Tuesday 06:00.
                    if (startTime > endTime) {
                        endcal.add(Calendar.DATE, 1);
                        // The previous week's occurrence may still be open when the week has just
                        // turned over.
                        Calendar prevEndCal = (Calendar) endcal.clone();
                        prevEndCal.add(Calendar.DATE, -7);
                        // Example with Sunday as first day of the week: a Saturday 22:00–06:00
                        // window checked on Sunday at 03:00 is first placed on the coming
                        // Saturday, but last week's end is today 06:00, still ahead of now, so
                        // both ends move back seven days and the slot spans last Saturday 22:00 to
                        // today 06:00.
                        if (cal1.before(prevEndCal)) {
                            startcal.add(Calendar.DATE, -7);
                            endcal = prevEndCal;
                        }
                    }

                    // Three outcomes: a start still ahead of now is used as is; now inside the
                    // slot with considerCurrTime gives now as the start; anything else, including
                    // now inside the slot without considerCurrTime, takes the last branch and uses
                    // the same slot next week.
                    if ((cal1.getTime().getTime()) < (startcal.getTime().getTime())) {
                        startMinTime.add(startcal.getTime().getTime());
                    } else if ((cal1.getTime().getTime()) >= (startcal.getTime().getTime()) && (cal1.getTime().getTime()) < (endcal.getTime().getTime()) && considerCurrTime) {
                        if (!considerCurrTime) {
                            cal1.set(Calendar.HOUR_OF_DAY, startTimeHours);
                            cal1.set(Calendar.MINUTE, startTimeMinutes);
                            cal1.set(Calendar.SECOND, 0);
                        }
                        // For an overnight window the start reported for an open slot is one day
                        // before now, so it still compares as not later than now in the callers.
                        if (startTime > endTime) {
                            cal1.add(Calendar.DATE, -1);
                        }
                        startMinTime.add(cal1.getTime().getTime());
                    } else {
                        // Adding 7 to DAY_OF_WEEK advances the date by a full week; the end moves
                        // too so the end list holds next week's end for this day.
                        startcal.add(Calendar.DAY_OF_WEEK, 7);
                        endcal.add(Calendar.DAY_OF_WEEK, 7);
                        startMinTime.add(startcal.getTime().getTime());
                    }
                    // Every day contributes one end, whichever branch set the start.
                    endMinTime.add(endcal.getTime().getTime());
                }
                // The two lists are sorted independently, so the start taken is the soonest start
                // over the row's days and the end is the soonest end; an empty day string leaves
                // both lists empty and get(0) throws IndexOutOfBoundsException.
                Collections.sort(startMinTime);
                Collections.sort(endMinTime);
                long firstMin = startMinTime.get(0);
                long endMin = endMinTime.get(0);
                // The millisecond values pass through Date and Calendar unchanged; the two numbers
                // are joined by a tab, which both callers split on.
                Date d = new Date();
                d.setTime(firstMin);
                Date d1 = new Date();
                d1.setTime(endMin);
                Calendar firstMinStartCal = Calendar.getInstance();
                Calendar firstMinEndCal = Calendar.getInstance();
                firstMinStartCal.setTime(d);
                firstMinEndCal.setTime(d1);
                downloadDates.add(firstMinStartCal.getTime().getTime() + "\t" + firstMinEndCal.getTime().getTime());
            }
        }
        return downloadDates;
    }

    /**
     * Replaces the pending one-shot "patchDownloadSchedule" with one that fires at the soonest
     * moment any window opens; nothing is done for isSAS or a full-week window. The old schedule
     * is deleted before the new time is computed, so an error after that point, printed by the
     * catch, leaves no window schedule at all, for example when no window rows exist and the
     * candidate list stays empty.
     */
    public void createPatchDownloadTaskBasedOnWindow(boolean considerCurTime) {
        try {
            if (CustomerInfoUtil.isSAS() || this.hasFullDownloadWindow()) {
                return;
            }
            this.deleteDownloadWindowSchedule();
            Long taskId;
            ArrayList value = this.identifyDownloadScheduleTime(considerCurTime);
            ArrayList min = new ArrayList();
            for (int i = 0; i < value.size(); i++) {
                String s = (String) value.get(i);
                String[] arr = s.split("\t");
                Long value1 = Long.valueOf(arr[0]);
                Long value2 = Long.valueOf(arr[1]);

                Date d = new Date();
                Long current = d.getTime();
                if ((value1 <= current) && (current <= value2) && considerCurTime) {
                    // Inside an open window the schedule is set two minutes (120 × 1000 ms) after
                    // now: in a 09:00–17:00 window at 10:00 it fires at 10:02.
                    current = current + (120 * 1000L);
                    min.add(current);
                } else if ((value1 >= current) && (current <= value2)) {
                    min.add(value1);
                }
            }
            // The soonest candidate wins; with no window rows the list is empty and get(0) throws
            // into the catch below.
            Collections.sort(min);
            Long firstMinStartCal = (Long) min.get(0);
            HashMap schedulerProps = new HashMap();
            String workflowName = "PatchDownloadTask";
            String workEngineId = "PatchManagement";
            String schedulerName = "patchDownloadSchedule";
            String taskName = "patchDownloadScheduleTask";
            Long CustomerId = CustomerInfoUtil.getInstance().getCustomerId();
            Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            String userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            // The epoch value is formatted as "MM/dd/yyyy HH:mm:ss" and split on the space,
            // because the scheduler takes the date and time as separate "date" and "time"
            // properties.
            String date_time = DateTimeUtil.longdateToString(firstMinStartCal, "MM/dd/yyyy HH:mm:ss");
            String[] result = date_time.split(" ");
            String scheduledDate = result[0];
            String scheduledTime = result[1];
            schedulerProps.put("workEngineId", workEngineId);
            schedulerProps.put("operationType", String.valueOf(3));
            schedulerProps.put("workflowName", workflowName);
            schedulerProps.put("schedulerName", schedulerName);
            schedulerProps.put("taskName", taskName);
            schedulerProps.put("className", "com.adventnet.sym.server.patch.task.DownloadWindowScheduleTask");
            schedulerProps.put("description", "scheduled to execute once");
            schedulerProps.put("customerID", CustomerId);
            schedulerProps.put("userID", userId);
            schedulerProps.put("owner", userName);
            // "Once" makes this a single run of DownloadWindowScheduleTask at the computed date
            // and time.
            schedulerProps.put("schType", "Once");
            schedulerProps.put("time", scheduledTime);
            schedulerProps.put("date", scheduledDate);
            taskId = ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
            LOGGER.log(Level.INFO, "Schedule is created for download window" + taskId + "\tSchedule StartTime" + firstMinStartCal);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each DownloadWindowDetails row into a Hashtable under the keys WINDOW_DAY_OF_WEEK,
     * WINDOW_START_TIME and WINDOW_END_TIME. Hashtable rejects null values, so a row with a null
     * column throws; like any query failure this is printed and the rows read so far are returned.
     */
    public ArrayList<Hashtable> getWindowProps() throws Exception {
        ArrayList<Hashtable> windowProps = new ArrayList();
        try {
            SelectQuery query = downloadWindowQuery();
            DataObject dataObject = SyMUtil.getPersistence().get(query);
            if (!dataObject.isEmpty()) {
                Iterator itr = dataObject.getRows("DownloadWindowDetails");
                while (itr.hasNext()) {
                    Hashtable<String, String> details = new Hashtable();
                    Row r = (Row) itr.next();
                    String WINDOW_DAY_OF_WEEK = (String) r.get("WINDOW_DAY_OF_WEEK");
                    String WINDOW_START_TIME = (String) r.get("WINDOW_START_TIME");
                    String WINDOW_END_TIME = (String) r.get("WINDOW_END_TIME");
                    details.put("WINDOW_DAY_OF_WEEK", WINDOW_DAY_OF_WEEK);
                    details.put("WINDOW_START_TIME", WINDOW_START_TIME);
                    details.put("WINDOW_END_TIME", WINDOW_END_TIME);
                    windowProps.add(details);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return windowProps;
    }

    /**
     * Return true if the current time is within download window else returns false.
     *
     * @throws Exception
     */
    public boolean initiateDownloadBasedonWindow() throws Exception {
        // A full-week window answers true at once from the cached flag. Otherwise the pairs are
        // built with considerCurrTime set, so an open window yields a start at or before now. Any
        // error is printed and reported as false.
        boolean initiateDownload = false;
        try {
            boolean isFullWindow = this.hasFullDownloadWindow();
            if (isFullWindow) {
                return true;
            }
            ArrayList value = this.identifyDownloadScheduleTime(true);
            for (int i = 0; i < value.size(); i++) {
                String s = (String) value.get(i);
                String[] arr = s.split("\t");
                Long value1 = Long.valueOf(arr[0]);
                Long value2 = Long.valueOf(arr[1]);

                Date d = new Date();
                Long current = d.getTime();
                // Both ends are inclusive, and the first pair containing now decides.
                if ((value1 <= current) && (current <= value2)) {
                    initiateDownload = true;
                    return initiateDownload;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return initiateDownload;
    }

    /**
     * Creates "downloadApprovedMissingPatchesSchedule", which runs
     * DownloadMissingApprovedPatchTask every 30 minutes under the Hourly type with a minutes unit;
     * for isSAS nothing is created. The flag is stored as schedule-specific input
     * CONSIDER_APPROVED_PATCHES in text form ("true", "false", or "null" for a null Boolean) and
     * only when the scheduler returns a task id. Errors are printed, not thrown.
     */
    public void createDownloadApprovedMissingPatchesSchedule(Boolean considerOnlyApproved) {
        try {
            if (CustomerInfoUtil.isSAS()) {
                return;
            }
            Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            String userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            HashMap schedulerProps = new HashMap();
            schedulerProps.put("workEngineId", "DesktopCentral");
            schedulerProps.put("operationType", String.valueOf(3));
            schedulerProps.put("workflowName", "downloadApprovedMissingPatchesScheduleTask");
            schedulerProps.put("schedulerName", "downloadApprovedMissingPatchesSchedule");
            schedulerProps.put("taskName", "downloadApprovedMissingPatchesTask");
            schedulerProps.put("className", "com.adventnet.sym.server.patch.task.DownloadMissingApprovedPatchTask");
            schedulerProps.put("description", "download approved missing patches in interval time");
            schedulerProps.put("schType", "Hourly");
            schedulerProps.put("timePeriod", String.valueOf(30));
            schedulerProps.put("unitOfTime", "minutes");
            schedulerProps.put("customerID", CustomerInfoUtil.getInstance().getCustomerId());
            schedulerProps.put("owner", userName);
            schedulerProps.put("userID", userId);
            Long taskId = ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
            if (taskId != null) {
                Long scheduleClassID = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDForTask(taskId);
                ApiFactoryProvider.getSchedulerAPI().addOrUpdateScheduleSpecificInput(scheduleClassID, "CONSIDER_APPROVED_PATCHES", String.valueOf(considerOnlyApproved));
            }
            LOGGER.log(Level.INFO, "downloadApprovedMissingPatchesSchedule schedule has been created");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks the schedule up by name and disables it only when it exists and is currently enabled,
     * so a second call does nothing.
     */
    public void disableDownloadApprovedMissingPatchesSchedule() throws Exception {
        Long schedulerClassId = new SchedulerUtil().getSchedulerClassID("downloadApprovedMissingPatchesSchedule");
        if (schedulerClassId != null && ApiFactoryProvider.getSchedulerAPI().getSchedulerState(schedulerClassId)) {
            ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, "downloadApprovedMissingPatchesSchedule");
            LOGGER.log(Level.INFO, "downloadApprovedMissingPatchesSchedule schedule has been disabled");
        }
    }

    /**
     * Same pattern for "patchDownloadFailureAlert": disabled only if it exists and is enabled.
     */
    public void disableFailureNotificationSchedule() throws Exception {
        Long schedulerClassId = new SchedulerUtil().getSchedulerClassID("patchDownloadFailureAlert");
        if (schedulerClassId != null && ApiFactoryProvider.getSchedulerAPI().getSchedulerState(schedulerClassId)) {
            ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, "patchDownloadFailureAlert");
            LOGGER.log(Level.INFO, "downloadApprovedMissingPatchesSchedule schedule has been disabled");
        }
    }

    /**
     * Re-enables the failure alert only when NOTIFY_ENABLE is set in DownloadSettings and the
     * schedule exists in a disabled state; it never creates the schedule.
     */
    public void enableFailureNotificationSchedule() throws Exception {
        Boolean isNotificationEnabled = isFailureNotificationEnabled();
        if (isNotificationEnabled) {
            Long schedulerClassId = new SchedulerUtil().getSchedulerClassID("patchDownloadFailureAlert");
            if (schedulerClassId != null && !ApiFactoryProvider.getSchedulerAPI().getSchedulerState(schedulerClassId)) {
                ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE, "patchDownloadFailureAlert");
                LOGGER.log(Level.INFO, "downloadApprovedMissingPatchesSchedule schedule has been disabled");
            }
        }
    }

    /**
     * Derives both flags from DownloadSettings: when either the all-missing or the
     * approved-missing option is on, the schedule is created if absent or re-enabled with the
     * current approved flag. Example: all-missing on and approved-missing off gives
     * CONSIDER_APPROVED_PATCHES "false". With both off nothing changes, so an existing schedule
     * keeps its state.
     */
    public void enableDownloadApprovedMissingPatchesSchedule() throws Exception {

        Boolean downloadApprovedMissing = getDownloadApprovedMissingPatchesValue();

        Boolean downloadAllMissing = getInstance().getDownloadAllMissingPatchesValue();

        if (downloadAllMissing || downloadApprovedMissing) {
            if (!ApiFactoryProvider.getSchedulerAPI().isScheduleCreated("downloadApprovedMissingPatchesSchedule")) {
                createDownloadApprovedMissingPatchesSchedule(downloadApprovedMissing);
            } else {
                enableDownloadApprovedMissingPatchesSchedule(downloadApprovedMissing);
            }
        }

    }

    /**
     * The input is rewritten before the state check, so a changed approved flag reaches a schedule
     * that is already enabled; the enable call only happens when it is disabled.
     */
    public void enableDownloadApprovedMissingPatchesSchedule(Boolean considerOnlyApproved) throws Exception {
        Long schedulerClassId = new SchedulerUtil().getSchedulerClassID("downloadApprovedMissingPatchesSchedule");
        ApiFactoryProvider.getSchedulerAPI().addOrUpdateScheduleSpecificInput(schedulerClassId, "CONSIDER_APPROVED_PATCHES", String.valueOf(considerOnlyApproved));
        if (schedulerClassId != null && !ApiFactoryProvider.getSchedulerAPI().getSchedulerState(schedulerClassId)) {
            ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE, "downloadApprovedMissingPatchesSchedule");
            LOGGER.log(Level.INFO, "downloadApprovedMissingPatchesSchedule schedule has been enabled");
        }
    }

    /**
     * Each settings getter runs its own query over the whole DownloadSettings table and reads the
     * first row, so the table is expected to hold one row, as resetDownloadSettingsValuesInDB
     * keeps it. No row gives false; a null column value fails when the Boolean is unboxed into the
     * boolean return.
     */
    public boolean getDownloadApprovedMissingPatchesValue() throws Exception {
        Boolean downloadApprovedMissingPatches = false;
        SelectQuery query = new SelectQueryImpl(Table.getTable("DownloadSettings"));
        query.addSelectColumn(Column.getColumn("DownloadSettings", "*"));
        query.setCriteria(null);
        DataObject dataObject = DataAccess.get(query);
        if (!dataObject.isEmpty()) {
            downloadApprovedMissingPatches = (Boolean) dataObject.getFirstValue("DownloadSettings", "DOWNLOAD_APPROVED_MISSING_PATCHES");
        }
        return downloadApprovedMissingPatches;
    }

    /**
     * Same first-row read, of NOTIFY_ENABLE; getNotifyDownloadFailureSchedule below reads the same
     * column.
     */
    public boolean isFailureNotificationEnabled() throws Exception {
        Boolean notificationEnabled = false;
        SelectQuery query = new SelectQueryImpl(Table.getTable("DownloadSettings"));
        query.addSelectColumn(Column.getColumn("DownloadSettings", "*"));
        query.setCriteria(null);
        DataObject dataObject = DataAccess.get(query);
        if (!dataObject.isEmpty()) {
            notificationEnabled = (Boolean) dataObject.getFirstValue("DownloadSettings", "NOTIFY_ENABLE");
        }
        return notificationEnabled;
    }

    /**
     * Reads DOWNLOAD_ALL_MISSING_PATCHES from the first row, false when the table is empty.
     */
    public boolean getDownloadAllMissingPatchesValue() throws Exception {
        Boolean downloadApprovedMissingPatches = false;
        SelectQuery query = new SelectQueryImpl(Table.getTable("DownloadSettings"));
        query.addSelectColumn(Column.getColumn("DownloadSettings", "*"));
        query.setCriteria(null);
        DataObject dataObject = DataAccess.get(query);
        if (!dataObject.isEmpty()) {
            downloadApprovedMissingPatches = (Boolean) dataObject.getFirstValue("DownloadSettings", "DOWNLOAD_ALL_MISSING_PATCHES");
        }
        return downloadApprovedMissingPatches;
    }

    public boolean getNotifyDownloadFailureSchedule() throws Exception {
        Boolean failedNotify = false;
        SelectQuery query = new SelectQueryImpl(Table.getTable("DownloadSettings"));
        query.addSelectColumn(Column.getColumn("DownloadSettings", "*"));
        query.setCriteria(null);
        DataObject dataObject = DataAccess.get(query);
        if (!dataObject.isEmpty()) {
            failedNotify = (Boolean) dataObject.getFirstValue("DownloadSettings", "NOTIFY_ENABLE");
        }
        return failedNotify;
    }

    /**
     * Returns the failure alert task's periodic time period divided by 3600 with integer
     * truncation, so 7200 gives 2 and 5400 gives 1. The result -1 means the table is empty,
     * NOTIFY_TASK_ID is null, or the scheduler has no period for that task.
     */
    public int getNotifyDownloadFailureScheduleValue() throws Exception {
        int value = -1;
        SelectQuery query = new SelectQueryImpl(Table.getTable("DownloadSettings"));
        query.addSelectColumn(Column.getColumn("DownloadSettings", "*"));
        query.setCriteria(null);
        DataObject dataObject = DataAccess.get(query);
        if (!dataObject.isEmpty()) {
            Long failedNotifyTaskId = (Long) dataObject.getFirstValue("DownloadSettings", "NOTIFY_TASK_ID");
            if (failedNotifyTaskId != null) {
                Long periodicTimePeriod = ApiFactoryProvider.getSchedulerAPI().getPeriodicTimePeriod(failedNotifyTaskId);
                if (periodicTimePeriod != null) {
                    value = periodicTimePeriod.intValue() / 3600;
                }
            }

        }
        return value;
    }

    /**
     * Null when the table is empty or no alert task id is stored; resetDownloadSettingsValuesInDB
     * clears it back to null.
     */
    public Long getNotifyDownloadFailureScheduleTaskId() throws Exception {
        Long failedNotifyTaskId = null;
        SelectQuery query = new SelectQueryImpl(Table.getTable("DownloadSettings"));
        query.addSelectColumn(Column.getColumn("DownloadSettings", "*"));
        query.setCriteria(null);
        DataObject dataObject = DataAccess.get(query);
        if (!dataObject.isEmpty()) {
            failedNotifyTaskId = (Long) dataObject.getFirstValue("DownloadSettings", "NOTIFY_TASK_ID");
        }
        return failedNotifyTaskId;
    }

    /**
     * With a partial window, creates the one-shot window schedule unless proxy type is 3 or
     * isDSDirectDownloadEnabled. With a full-week window, the one-shot schedule is removed and
     * work left at status 246 is queued at once: patch ids from PatchStoreLocation, plus their
     * dependency ids and the ids from getPatchesForNotDownloadedDependencyFiles, go to an
     * immediate task run as "DC-SYSTEM-USER", and package ids from PackageDownloadStatus go to an
     * asynchronous DependencyDownloadTask. Errors are logged with their message only.
     */
    public void scheduleDownloadWindow() {
        try {
            if (!hasFullDownloadWindow()) {
                if (!(DownloadManager.proxyType == 3) && !PatchUtil.getInstance().isDSDirectDownloadEnabled()) {
                    createPatchDownloadTaskBasedOnWindow(true);
                }
            } else {
                // Deleting also re-enables the DependencyDownload scheduler if it was disabled,
                // before the work below is queued.
                deleteDownloadWindowSchedule();
                ArrayList<Long> patchList = new ArrayList();
                SelectQuery query = new SelectQueryImpl(Table.getTable("PatchStoreLocation"));
                query.addJoin(new Join("PatchStoreLocation", "Patch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN));
                // 246 is the status id setDownloadStatusForPatches writes together with
                // "DLOAD_REQUESTED". With the superseded extension, PatchDetails and PMPatchType
                // are joined and the criteria comes from PatchDBHandler; otherwise ISSUPERCEDED =
                // 0 is added to the status filter.
                Criteria crit = new Criteria(Column.getColumn("PatchStoreLocation", "STATUS_ID"), 246, QueryConstants.EQUAL);
                if (PatchDBHandler.isSupersededPatchesExtensionSupported()) {
                    Join patchDetailsJoin = new Join("Patch", "PatchDetails", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
                    Join pmPatchTypeJoin = new Join("Patch", "PMPatchType", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
                    query.addJoin(patchDetailsJoin);
                    query.addJoin(pmPatchTypeJoin);
                    crit = PatchDBHandler.getSupersededPatchExtensionSupportCri();
                } else {
                    crit = crit.and(new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), 0, QueryConstants.EQUAL));
                }
                query.setCriteria(crit);
                query.addSelectColumn(Column.getColumn("Patch", "PATCHID"));
                DataObject dataObject = SyMUtil.getPersistence().get(query);
                if (!dataObject.isEmpty()) {
                    Iterator itr = dataObject.getRows("Patch");
                    while (itr.hasNext()) {
                        Row r = (Row) itr.next();
                        Long patchId = (Long) r.get("PATCHID");
                        patchList.add(patchId);
                    }
                }
                ArrayList patchesArrayFinal = new ArrayList();
                patchesArrayFinal.addAll(patchList);

                // Dependencies are looked up from the requested ids only; the DEPENDENCYPATCHID
                // values of their PatchDeployDependency rows are appended, then the ids returned
                // for dependency files.
                DataObject depPatchDO = new PatchConfigUtil().getDependenciesPatchDO(patchList);
                if(!depPatchDO.isEmpty()){
                    ArrayList dependentList = EPMPatchUtil.getInstance().getColumnValuesAsList(depPatchDO, "PatchDeployDependency", "DEPENDENCYPATCHID");
                    patchesArrayFinal.addAll(dependentList);
                }
                
                patchesArrayFinal.addAll(new PatchConfigUtil().getPatchesForNotDownloadedDependencyFiles());

                Properties prop = new Properties();
                prop.put("operationType", new Integer(3));
                prop.put("downloadAgain", "false");
                prop.put("patches", patchesArrayFinal);
                String userName = "DC-SYSTEM-USER";
                prop.put("userName", userName);
                // The immediate task only runs when at least one id was collected.
                if (patchesArrayFinal.size() > 0) {
                    DCTaskExecutor taskExec = new DCTaskExecutor();
                    taskExec.executeNow(prop);
                }

                // Packages are chosen independently of the patch list above: every distinct
                // package tied to a non-superseded patch whose PackageDownloadStatus is 246.
                ArrayList dependencyList = new ArrayList();
                query = new SelectQueryImpl(Table.getTable("PackageDownloadStatus"));
                query.addJoin(new Join("PackageDownloadStatus", "PackageInfo", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.INNER_JOIN));
                query.addJoin(new Join("PackageInfo", "PatchToPackageRel", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.INNER_JOIN));
                query.addJoin(new Join("PatchToPackageRel", "Patch", new String[]{"PATCH_ID"}, new String[]{"PATCHID"}, Join.INNER_JOIN));
                query.addSelectColumn(Column.getColumn("PackageInfo", "PACKAGE_ID"));
                Criteria criteria = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), 0, QueryConstants.EQUAL);
                criteria = criteria.and(new Criteria(Column.getColumn("PackageDownloadStatus", "STATUS_ID"), 246, QueryConstants.EQUAL));
                query.setCriteria(criteria);
                query.setDistinct(true);
                dataObject = DataAccess.get(query);
                if (!dataObject.isEmpty()) {
                    Iterator itr = dataObject.getRows("PackageInfo");
                    while (itr.hasNext()) {
                        Row r = (Row) itr.next();
                        Long packageID = (Long) r.get("PACKAGE_ID");
                        dependencyList.add(packageID);
                    }
                }
                // The dependency task is launched for the current time with the package ids passed
                // through getPackagesWithFlavor, whether or not any packages were found.
                HashMap taskInfoMap = new HashMap();
                taskInfoMap.put("taskName", "DependencyDownloadTask");
                taskInfoMap.put("schedulerTime", System.currentTimeMillis());
                Properties userProps = new Properties();
                userProps.put("packagesList", new PatchConfigUtil().getPackagesWithFlavor(dependencyList));
                ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.patch.task.DependencyDownloadTask", taskInfoMap, userProps);
            }

        } catch (Exception e) {
            LOGGER.severe("Exception while scheduling download windows, " + e.getMessage());
        }
    }

    /**
     * Shared by getWindowProps and multiDownloadWindowConfiguredCount: every column of every
     * DownloadWindowDetails row, with no filter.
     */
    private SelectQuery downloadWindowQuery() throws Exception {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DownloadWindowDetails"));
        selectQuery.addSelectColumn(Column.getColumn("DownloadWindowDetails", "*"));
        selectQuery.setCriteria(null);
        return selectQuery;
    }

    /**
     * The answer is cached under HAS_FULL_DOWNLOAD_WINDOW, false included, so later calls skip the
     * table until the key is written again, as resetDownloadWindowValuesInDB does. A row counts as
     * full when its days, with commas removed and sorted, read "1234567" and its times are exactly
     * "00:00" and "23:59": "7,1,2,3,4,5,6" qualifies, while an end of "23:58" or a repeated day
     * does not. A failed read counts as no rows and caches false.
     */
    private boolean hasFullDownloadWindow() throws Exception {
        Boolean isFullWindow = CacheAccess.getBooleanImpl().OrgCache.key("HAS_FULL_DOWNLOAD_WINDOW").get();

        if (isFullWindow == null) {
            ArrayList<Hashtable> windowDetails = getWindowProps();
            if (windowDetails != null) {
                ArrayList<Hashtable> windowList = windowDetails;
                for (int i = 0; i < windowList.size(); i++) {
                    Hashtable windowHash = windowList.get(i);
                    String windowDayofWeek = (String) windowHash.get("WINDOW_DAY_OF_WEEK");
                    String windowStartTime = (String) windowHash.get("WINDOW_START_TIME");
                    String windowEndTime = (String) windowHash.get("WINDOW_END_TIME");

                    windowDayofWeek = windowDayofWeek.replaceAll(",", "");
                    char[] tempArray = windowDayofWeek.toCharArray();
                    Arrays.sort(tempArray);
                    windowDayofWeek = new String(tempArray);

                    if ((windowDayofWeek.equals("1234567")) && (windowStartTime.equals("00:00")) && (windowEndTime.equals("23:59"))) {
                        isFullWindow = true;
                        break;
                    }
                }
            }
            if (isFullWindow == null) {
                isFullWindow = false;
            }
            CacheAccess.getBooleanImpl().OrgCache.key("HAS_FULL_DOWNLOAD_WINDOW").set(isFullWindow);
        }

        return isFullWindow;
    }

    /**
     * Returns the row count only when more than one window is configured; zero or one row both
     * give 0.
     */
    public int multiDownloadWindowConfiguredCount() throws Exception {
        int count = 0;
        SelectQuery selectQuery = downloadWindowQuery();
        int dbcount = new PatchConfigUtil().getCount(selectQuery);
        if (dbcount > 1) {
            count = dbcount;
        }
        return count;
    }

    /**
     * False whenever isDSDirectDownloadEnabled; otherwise true unless the full-week window is in
     * place. The cache is read here first, and hasFullDownloadWindow runs only on a miss, where it
     * fills the key.
     */
    public boolean isWindowConfigured() throws Exception {
        boolean isWindowConfigured = false;
        if (!PatchUtil.getInstance().isDSDirectDownloadEnabled()) {
            Boolean hasFullDownloadWindow = CacheAccess.getBooleanImpl().OrgCache.key("HAS_FULL_DOWNLOAD_WINDOW").get();
            if (hasFullDownloadWindow == null) {
                hasFullDownloadWindow = hasFullDownloadWindow();
            }
            if (!hasFullDownloadWindow) {
                isWindowConfigured = true;
            }
        }
        return isWindowConfigured;
    }

    /**
     * Removes the one-shot "patchDownloadSchedule" if a task exists for it, and in every case
     * turns the DependencyDownload scheduler back on when it is disabled.
     */
    public void deleteDownloadWindowSchedule() throws Exception {
        Long taskId = ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule("patchDownloadSchedule");
        if (taskId != null) {
            SchedulerInfo.getInstance().removeScheduleForTask(taskId);
        }

        if (ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled("DependencyDownload")) {
            ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE, "DependencyDownload");
        }

    }

    /**
     * Same gate as the partial-window branch of scheduleDownloadWindow: nothing happens for proxy
     * type 3, isDSDirectDownloadEnabled or a full-week window; otherwise the pending schedule is
     * replaced using the current time.
     */
    public void createDownloadWindowSchedule() throws Exception {
        if (!(DownloadManager.proxyType == 3) && !PatchUtil.getInstance().isDSDirectDownloadEnabled()) {
            boolean isWindowConfigured = isWindowConfigured();
            if (isWindowConfigured) {
                createPatchDownloadTaskBasedOnWindow(true);
            }
        }
    }

    /**
     * EMAIL_ADDR of the first DownloadSettings row, or null when there is no row;
     * resetDownloadSettingsValuesInDB stores "--" there.
     */
    public String getAlertEmailAddress() throws Exception {
        String email = null;
        SelectQuery query = new SelectQueryImpl(Table.getTable("DownloadSettings"));
        query.addSelectColumn(Column.getColumn("DownloadSettings", "SETTINGS_ID"));
        query.addSelectColumn(Column.getColumn("DownloadSettings", "EMAIL_ADDR"));
        DataObject dataObject = DataAccess.get(query);
        if (!dataObject.isEmpty()) {
            email = (String) dataObject.getFirstValue("DownloadSettings", "EMAIL_ADDR");
        }
        return email;
    }

    /**
     * True when a PatchStoreLocation row for this patch and language has status 221, the id the
     * already-downloaded handler writes with STATUS_AVAILABLE.
     */
    public boolean isPatchAlreadyDownloaded(long patchId, int languageId) throws Exception {
        boolean isAlreadyDownloaded = false;
        Criteria crit = new Criteria(Column.getColumn("PatchStoreLocation", "PATCHID"), patchId, QueryConstants.EQUAL);
        crit = crit.and(Column.getColumn("PatchStoreLocation", "LANGUAGEID"), languageId, QueryConstants.EQUAL);
        crit = crit.and(Column.getColumn("PatchStoreLocation", "STATUS_ID"), 221, QueryConstants.EQUAL);
        DataObject dataObject = DataAccess.get("PatchStoreLocation", crit);
        if (!dataObject.isEmpty()) {
            isAlreadyDownloaded = true;
        }

        return isAlreadyDownloaded;
    }

    /**
     * Same status 221 test for a deployment file row in FileStoreLocation.
     */
    public boolean isFileAlreadyDownloaded(long fileId) throws Exception {
        boolean isAlreadyDownloaded = false;
        Criteria crit = new Criteria(Column.getColumn("FileStoreLocation", "FILE_ID"), fileId, QueryConstants.EQUAL);
        crit = crit.and(Column.getColumn("FileStoreLocation", "STATUS_ID"), 221, QueryConstants.EQUAL);
        DataObject dataObject = DataAccess.get("FileStoreLocation", crit);
        if (!dataObject.isEmpty()) {
            isAlreadyDownloaded = true;
        }
        return isAlreadyDownloaded;
    }

    /**
     * Packages are tested for status 222 in PackageDownloadStatus, not 221.
     */
    public boolean isPackageAlreadyDownloaded(long packageId) throws Exception {
        boolean isAlreadyDownloaded = false;
        Criteria crit = new Criteria(Column.getColumn("PackageDownloadStatus", "PACKAGE_ID"), packageId, QueryConstants.EQUAL);
        crit = crit.and(Column.getColumn("PackageDownloadStatus", "STATUS_ID"), 222, QueryConstants.EQUAL);
        DataObject dataObject = DataAccess.get("PackageDownloadStatus", crit);
        if (!dataObject.isEmpty()) {
            isAlreadyDownloaded = true;
        }
        return isAlreadyDownloaded;
    }

    /**
     * The old list is removed first so a query that now finds nothing leaves the key absent
     * instead of holding the previous ids; only a non-empty list is stored. Errors are printed.
     */
    public void setAVPatchesInCache() {
        try {
            if (CacheAccess.getListImpl().OrgCache.key("AV_PATCHES_LIST").get() != null) {
                CacheAccess.getListImpl().OrgCache.key("AV_PATCHES_LIST").remove();
            }
            ArrayList<String> avPatches = getAvPatches();
            if (avPatches != null && avPatches.size() > 0) {
                CacheAccess.getListImpl().OrgCache.key("AV_PATCHES_LIST").set(avPatches);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Ids of patches whose PMPatchType TYPE is 4, as strings. With the superseded extension the
     * PatchDetails join and the PatchDBHandler criteria filter them; otherwise they must be
     * non-superseded and have a STATUS among PatchUtil.SupportedPatchTypes. Errors are printed and
     * leave an empty or partial list.
     */
    private ArrayList<String> getAvPatches() {
        ArrayList<String> avPatchesList = new ArrayList<String>();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("Patch"));
            query.addJoin(new Join("Patch", "PMPatchType", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("Patch", "PATCHID"));
            Criteria avCriteria = new Criteria(Column.getColumn("PMPatchType", "TYPE"), 4, QueryConstants.EQUAL);
            if (PatchDBHandler.isSupersededPatchesExtensionSupported()) {
                Join patchDetailsJoin = new Join("Patch", "PatchDetails", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
                query.addJoin(patchDetailsJoin);
                query.setCriteria(avCriteria.and(PatchDBHandler.getSupersededPatchExtensionSupportCri()));
            } else {
                Criteria patchSupercedCrit = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), 0, QueryConstants.EQUAL);
                Criteria patchTypeCrit = new Criteria(Column.getColumn("PMPatchType", "STATUS"), PatchUtil.getInstance().SupportedPatchTypes(), QueryConstants.IN);
                query.setCriteria(avCriteria.and(patchTypeCrit).and(patchSupercedCrit));
            }
            DataObject dobj = SyMUtil.getPersistence().get(query);
            if (!dobj.isEmpty()) {
                Iterator itr = dobj.getRows("Patch");
                while (itr.hasNext()) {
                    Row r = (Row) itr.next();
                    Long PatchId = (Long) r.get("PATCHID");
                    avPatchesList.add(String.valueOf(PatchId));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return avPatchesList;
    }

    /**
     * True when PMPatchLocation has a row for the patch with LANGUAGEID 0;
     * setDownloadStatusForPatches then keeps a single store row at language 0 for it. Any error is
     * printed and answers false.
     */
    public boolean isCommonDownloadPatch(Long patchid) {
        try {
            DataObject dataObject = null;
            SelectQuery sq = new SelectQueryImpl(Table.getTable("PMPatchLocation"));
            sq.addSelectColumn(Column.getColumn("PMPatchLocation", "PMLOCATIONID"));
            sq.addSelectColumn(Column.getColumn("PMPatchLocation", "PATCHID"));

            Criteria crit = new Criteria(Column.getColumn("PMPatchLocation", "PATCHID"), patchid, QueryConstants.EQUAL);
            crit = crit.and(new Criteria(Column.getColumn("PMPatchLocation", "LANGUAGEID"), 0, QueryConstants.EQUAL));

            sq.setCriteria(crit);
            dataObject = SyMUtil.getPersistence().get(sq);
            if (dataObject == null || dataObject.isEmpty()) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes a PatchStoreLocation status row for each patch: one row at language 0 when
     * isCommonDownloadPatch holds, otherwise one row per chosen language. For status 246 the row
     * is also reset to "DLOAD_REQUESTED" with zero size, empty paths and the download-requested
     * remark; for any other status the map lacks those keys, so the upsert writes null into them.
     * One exception stops the remaining patches, since the catch sits outside the loop.
     */
    public void setDownloadStatusForPatches(ArrayList patchesArray, int statusId) {
        try {
            for (int i = 0; i < patchesArray.size(); i++) {
                Long patchId = (Long) patchesArray.get(i);
                Boolean isCommonPatchDownload = isCommonDownloadPatch(patchId);
                if (isCommonPatchDownload) {
                    HashMap hash = new HashMap();
                    hash.put("patchId", patchId);
                    hash.put("languageId", 0);
                    hash.put("statusId", statusId);
                    if (statusId == 246) {
                        hash.put("status", "DLOAD_REQUESTED");
                        hash.put("size", 0L);
                        hash.put("webPath", "");
                        hash.put("storePath", "");
                        hash.put("remarks", "dc.patch.download_requested_in_server");
                        hash.put("remarksArgs", null);
                    }
                    hash.put("downloadTime", System.currentTimeMillis());
                    addorUpdatePatchStoreLocationTable(hash);
                } else {
                    ArrayList patchLanguageList = new ArrayList();
                    ArrayList networkApplicableLangs = PatchUtil.getInstance().getLanguagesInNetwork();
                    // Narrowing only applies when the network has more than one language. The
                    // patch is first expanded through getPatchesFromDependenciesPatches (itself if
                    // that is empty), the missing-computer languages replace the network list when
                    // non-empty, and if more than one language remains the list is cut to those
                    // with an available link. Example: network [1,2,3], missing [2,3] gives [2,3];
                    // link-available [3] leaves [3].
                    if(networkApplicableLangs.size() > 1) {
                        ArrayList patchList = new ArrayList();
                        patchList.add(patchId);
                        patchList = new PatchConfigUtil().getPatchesFromDependenciesPatches(patchList);
                        if(patchList.size() == 0) {
                            patchList.add(patchId);
                        }
                        ArrayList missingLangs = PatchUtil.getInstance().getMissingComputerLangsForPatch(patchList);
                        if(missingLangs.size() > 0) {
                            networkApplicableLangs = missingLangs;
                        }
                        if(networkApplicableLangs.size() > 1) {
                            patchList = new ArrayList();
                            patchList.add(patchId);
                            ArrayList linkAvailableLangs = PatchUtil.getInstance().getLinkAvailableLangsForPatch(patchList);
                            networkApplicableLangs.retainAll(linkAvailableLangs);
                        }
                    }
                    patchLanguageList = networkApplicableLangs;
                    for (int j = 0; j < patchLanguageList.size(); j++) {
                        // Elements must be Integer values, since the cast unboxes them; the same
                        // int becomes the row's language.
                        int languageId = (int) patchLanguageList.get(j);
                        HashMap hash = new HashMap();
                        hash.put("patchId", patchId);
                        hash.put("languageId", languageId);
                        hash.put("statusId", statusId);
                        if (statusId == 246) {
                            hash.put("status", "DLOAD_REQUESTED");
                            hash.put("size", 0L);
                            hash.put("webPath", "");
                            hash.put("storePath", "");
                            hash.put("remarks", "dc.patch.download_requested_in_server");
                            hash.put("remarksArgs", null);
                        }
                        hash.put("downloadTime", System.currentTimeMillis());
                        addorUpdatePatchStoreLocationTable(hash);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upserts the PatchStoreLocation row keyed by patch and language through the EPM persistence.
     * The map must hold a Long "patchId" and an Integer "languageId", which is unboxed so its
     * absence throws; every other column is set from its key, null when absent. Errors are
     * printed.
     */
    public void addorUpdatePatchStoreLocationTable(HashMap hash) {
        try {
            Long patchId = (Long) hash.get("patchId");
            int languageId = (int) hash.get("languageId");
            Criteria crt = new Criteria(Column.getColumn("PatchStoreLocation", "PATCHID"), patchId, QueryConstants.EQUAL).
                    and(new Criteria(Column.getColumn("PatchStoreLocation", "LANGUAGEID"), languageId, QueryConstants.EQUAL));
            DataObject dobj = ApiFactory.getEPMPersistence().get("PatchStoreLocation", crt);
            Row row = null;
            DataObject dataObject = null;
            // dobj holds an existing row; the insert case builds a separate DataObject, and the
            // same emptiness test below picks update or add.
            if (!dobj.isEmpty()) {
                row = dobj.getRow("PatchStoreLocation");
            } else {
                dataObject = ApiFactory.getEPMPersistence().constructDataObject();
                row = new Row("PatchStoreLocation");
                row.set("PATCHID", patchId);
                row.set("LANGUAGEID", languageId);
            }
            row.set("DOWNLOAD_TIME", hash.get("downloadTime"));
            row.set("FILE_SIZE", hash.get("size"));
            row.set("STATUS_ID", hash.get("statusId"));
            row.set("STATUS", hash.get("status"));
            row.set("FILE_SIZE", hash.get("size"));
            row.set("WEBPATH", hash.get("webPath"));
            row.set("STORE_PATH", hash.get("storePath"));
            row.set("REMARKS", hash.get("remarks"));
            row.set("REMARKS_ARGS", hash.get("remarksArgs"));
            if (!dobj.isEmpty()) {
                dobj.updateRow(row);
                ApiFactory.getEPMPersistence().update(dobj);
            } else {
                dataObject.addRow(row);
                ApiFactory.getEPMPersistence().add(dataObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Publishes the approved-missing setting as master meta data for the current customer, then
     * regenerates that customer's meta data.
     */
    public void updateDownloadApprovedMissingPatchesOptionForDS() {
        try {
            boolean downloadApprovedMissingPatches = getDownloadApprovedMissingPatchesValue();
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            DCMetaDataUtil metaDataUtil = DCMetaDataUtil.getInstance();
            metaDataUtil.addOrUpdateMasterMetaDataParam("DOWNLOAD_MISSING_APPROVED_PATCHES", String.valueOf(downloadApprovedMissingPatches), customerId);
            metaDataUtil.generateMasterMetaData(customerId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the same meta-data parameter for the current customer and regenerates its meta data.
     */
    public void removeDownloadApprovedMissingPatchesOptionForDS() {
        try {
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            DCMetaDataUtil metaDataUtil = DCMetaDataUtil.getInstance();
            metaDataUtil.deleteMasterMetaDataParam("DOWNLOAD_MISSING_APPROVED_PATCHES", customerId);
            metaDataUtil.generateMasterMetaData(customerId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides for one patch and language whether it must be fetched. The store file is
     * "<patchId>-<download name>" under the storedir parameter, so patch 101 named "fix" becomes
     * storedir/101-fix, and the patch counts as available when the store table has it at status
     * 221 or it was uploaded. When no fetch is needed the already-downloaded handling runs before
     * returning false; exceptions from isPatchDownloadRequired reach the caller.
     */
    public boolean checkIfPatchDownloadRequired(Long patchId, Integer languageId, PatchDownloadTaskListener listener, Properties inputProps) throws Exception {
        String fileName = patchId+"-"+epmPatchUtil.getDownloadPatchName(patchId, languageId);  
        String storeFilePath = SyMUtil.getSyMParameter("storedir") + File.separator + fileName;
        boolean hasPatchActions = epmPatchUtil.hasEntryInPMPatchActions(patchId);
        Long locationId = epmPatchUtil.getPatchLocationId(patchId, languageId);
        boolean isDownloadAgainEnabled = Boolean.parseBoolean(inputProps.getProperty("downloadAgain", "false"));
        boolean isUploadedPatch = PatchUploadUtil.isUploadedPatch(patchId,languageId);
        boolean isPatchAvailableInStore = (isPatchAvailableInStoreTable(patchId,languageId) || isUploadedPatch)  ;
        boolean isDownloadRequired = isPatchDownloadRequired(patchId, languageId, locationId, hasPatchActions, isDownloadAgainEnabled, isPatchAvailableInStore,isUploadedPatch, inputProps);
        if (!isDownloadRequired) {
            boolean fileExists = ApiFactory.getFileAccessAPI().isFileExists(storeFilePath);
            // Size is 0 when the file is absent, which can happen when isPatchDownloadRequired
            // returned false without a store file, as with DisableServerDownload set.
            long fileSize = fileExists ? ApiFactory.getFileAccessAPI().getFileSize(storeFilePath) : 0;
            HashMap<String, String> checksumDetails = epmPatchUtil.getCheckSumAndTypeFromPMPatchLocationExtn(patchId, languageId);
            String checkSumType = checksumDetails.getOrDefault("CHECKSUM_TYPE", PatchUtil.getInstance().getDefaultCheckSumType());
            String checkSum = checksumDetails.getOrDefault("CHECKSUM", "");
            LOGGER.log(Level.INFO, "patchId - {0} | languageId - {1} download not required !!", new Object[]{String.valueOf(patchId), languageId});
            try {
                //handling patches which is downloaded already
                Properties props = new Properties();
                // Properties is a Hashtable and throws NullPointerException on a null value, which
                // is why checkSumType is guarded, and why locationId is added only when present.
                // A null checkSum throws here: the already-downloaded handling is skipped, the
                // error is logged, and the method still returns false.
                props.put("fileName", fileName);
                props.put("checkSumType", checkSumType == null ? "" : checkSumType);
                props.put("checkSum", checkSum);
                props.put("hasPatchActions", hasPatchActions);
                if (locationId != null) {
                    props.put("locationId", locationId);
                }
                props.put("fileSize", fileSize);
                props.put("storeFilePath", storeFilePath);
                props.put("listener", listener);
                props.put("userName", inputProps.getProperty("userName", ""));
                if (inputProps.containsKey("userId")) {
                    props.put("userId", inputProps.get("userId"));
                }
                // Carried under "isSWTab", the key handlePatchAlreadyDownloaded reads; when true,
                // the event log entry is skipped there.
                props.put("isSWTab", Boolean.parseBoolean(inputProps.getProperty("isSWTab", "false")));
                if (inputProps.containsKey("taskId")) {
                    props.put("taskId", inputProps.get("taskId"));
                }
                if (inputProps.containsKey("customerId")) {
                    props.put("customerId", inputProps.get("customerId"));
                }
                if (inputProps.containsKey("downloadHistoryId")) {
                    props.put("downloadHistoryId", inputProps.get("downloadHistoryId"));
                }
                // The handler uses isPatchAvailableInStore to decide whether the product XML is
                // regenerated.
                props.put("isUploadedPatch", isUploadedPatch); //No I18N
                props.put("isPatchAvailableInStore", isPatchAvailableInStore);
                handlePatchAlreadyDownloaded(patchId, languageId, props);
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Exception occurred in handlePatchDownloadedAlready", ex);
            }
        }
        return isDownloadRequired;
    }

    /**
     * Determines whether a patch download is required based on the provided
     * criteria.
     *
     * @param patchId The ID of the patch.
     * @param languageId The ID of the language.
     * @param locationId The ID of the patch location.
     * @param hasPatchActions True if the patch has associated actions.
     * @param isDownloadAgainEnabled Whether download is enabled again.
     * @param isPatchAvailableInStore Whether the patch is available in the
     * store.
     * @param isUploadedPatch Whether the patch was uploaded manually.
     * @param inputProps The additional input properties.
     * @return True if the patch download is required, false otherwise.
     *
     * @throws Exception If an error occurs during the process.
     */
    private boolean isPatchDownloadRequired(Long patchId, Integer languageId, Long locationId, boolean hasPatchActions, boolean isDownloadAgainEnabled, boolean isPatchAvailableInStore, boolean isUploadedPatch, Properties inputProps) throws Exception {
        // The store directory is read again on every call, as checkIfPatchDownloadRequired also
        // does, so both name the same file.
        String localStoreDir = SyMUtil.getSyMParameter("storedir");
        // The default store under the server home is exempt from the character check below, but
        // not from the restricted-path check.
        String defaultStorePath = ApiFactoryProvider.getUtilAccessAPI().getServerHome() + File.separator + "webapps"
                + File.separator + "DesktopCentral" + File.separator + "store";
        String fileName = patchId + "-" + epmPatchUtil.getDownloadPatchName(patchId, languageId);
        // The file name is checked before any path is built; a flagged name throws, and
        // checkIfPatchDownloadRequired passes that on to its caller.
        if (FileUploadUtil.hasVulnerabilityInFileName(fileName)) {
            //Vulnerability detected in patch file, not downloading...
            LOGGER.log(Level.WARNING, "Vulnerability in file name:{0},for the patch id:{1} and language id:{2}", new Object[]{fileName, patchId, languageId});
            throw new Exception("Vulnerability in file name");//No I18N
        }
        String storeFilePath = localStoreDir + File.separator + fileName;
        // && binds tighter than ||, so the test is (not default AND has flagged characters) OR
        // restricted: a restricted path throws even when it is the default store.
        if (!(localStoreDir.equalsIgnoreCase(defaultStorePath)) && FileAccessUtil.isPathHasVulnerableChars(localStoreDir) || PatchUtil.getInstance().isRestrictedStorePath(localStoreDir)) {
            LOGGER.log(Level.WARNING, "Vulnerability in file path :{0}", new Object[]{localStoreDir});
            throw new Exception("Vulnerability in file name"+localStoreDir);//No I18N
        }
        boolean fileExists = ApiFactory.getFileAccessAPI().isFileExists(storeFilePath);
        boolean isUploadEnabledPatch = PatchUploadUtil.isHowToURLLinkedForPatch(locationId) != null;
        // A DisableServerDownload parameter of "true", in any case, reports no download before
        // download-again or the file is considered.
        String isServerDownloadDisabled = PatchUtil.getInstance().getPatchDBParameter("DisableServerDownload");
        if ("true".equalsIgnoreCase(isServerDownloadDisabled)) {
            return false;
        }
        // Download-again applies only when isHowToURLLinkedForPatch returns null and the patch is
        // not a supported superseded patch; the existing file is deleted and a fetch is requested.
        // With proxy type 3, patchDwnStatus 224 is also left in inputProps for the caller.
        if (isDownloadAgainEnabled && !isUploadEnabledPatch && !PatchDBHandler.isSupportedSupersededPatch(patchId)) {
            if (fileExists) {
                deletePatch(fileName, storeFilePath);
                LOGGER.log(Level.INFO, "Patch {0} : deleted and re-downloading", new Object[]{patchId});
            }
            if (inputProps != null  && DownloadManager.proxyType == 3) {
                inputProps.put("patchDwnStatus", 224);
            }
            return true;
        } else if (fileExists) {
            long fileSize = ApiFactory.getFileAccessAPI().getFileSize(storeFilePath);
            DownloadManager.getInstance();
            boolean isClosedNW = DownloadManager.proxyType == 3;
            boolean restrictPatchFromStore = restrictPatchFromStore();
            // Validation is required only when isValidationRequiredForPatch returns 1 and the
            // patch was not uploaded.
            boolean isValReq = (epmPatchUtil.isValidationRequiredForPatch(patchId, languageId) == 1) && !isUploadedPatch;
            if (fileSize > 0 && (isPatchAvailableInStore || isClosedNW || restrictPatchFromStore)) {
                // Uploaded patches take their checksum from the upload details, others from
                // PMPatchLocationExtn, with the default checksum type when none is stored.
                HashMap<String, String> checksumDetails = isUploadedPatch ? PatchUploadUtil.getCheckSumAndTypeFromUploadedPatchDetails(patchId,languageId) : epmPatchUtil.getCheckSumAndTypeFromPMPatchLocationExtn(patchId, languageId);
                String expectedChecksum = checksumDetails.getOrDefault("CHECKSUM", "");
                String checkSumType = checksumDetails.getOrDefault("CHECKSUM_TYPE", PatchUtil.getInstance().getDefaultCheckSumType());
                // Checksums count as enabled unless the checksum-enabled parameter equals "false"
                // ignoring case, so a missing parameter leaves them enabled.
                boolean checksumEnabled = !"false".equalsIgnoreCase(SyMUtil.getSyMParameter("checksum-enabled"));
                // For a patch with actions only its zip matters: an existing zip means no
                // download, a missing one means a fetch.
                if (hasPatchActions) {
                    // Download Patch Actions, then re- download checksum validation is not done here
                    return !epmPatchUtil.ifZipExists(patchId, languageId);
                } else if (!checksumEnabled || !isValReq) {
                    LOGGER.log(Level.INFO, "patchId - {0}, patchName: {1} already available in store and no validation", new Object[]{patchId, fileName});
                    return false;
                } else if (!expectedChecksum.isEmpty() && !checkSumType.isEmpty()) {
                    boolean isChecksumValid = ChecksumProvider.getInstance().ValidateFileCheckSum(storeFilePath, expectedChecksum, checkSumType);
                    if (inputProps != null && isClosedNW) {
                        inputProps.put("patchDwnStatus", isChecksumValid ? 221 : 223);
                    }
                    if (isChecksumValid) {
                        LOGGER.log(Level.INFO, "patchId - {0}, patchName: {1} already available in store and checksum is valid", new Object[]{patchId, fileName});
                        return false;
                    } else {
                        deletePatch(fileName, storeFilePath);
                        LOGGER.log(Level.INFO, "patchId - {0}, patchName: {1} already available in store but checksum is not valid", new Object[]{patchId, fileName});
                    }
                } else {
                    // Without a stored checksum, a how-to-linked patch or proxy type 3 keeps the
                    // file as is; otherwise it is moved aside to "Rename-<name>" in the same
                    // directory, replacing any earlier renamed copy, and a fetch is requested.
                    if (isUploadEnabledPatch || isClosedNW) {
                        return false;
                    }
                    String renamedFilePath = localStoreDir + File.separator + "Rename-" + fileName;
                    File storeFile = new File(storeFilePath);
                    File renamedFile = new File(renamedFilePath);
                    // Throws only when both hold: the renamed path has characters FileAccessUtil
                    // flags and its canonical form lies outside the server home validation path.
                    if (FileAccessUtil.isPathHasVulnerableChars(renamedFilePath) && !renamedFile.getCanonicalPath().startsWith(ApiFactoryProvider.getFileAccessAPI().getPathForServerHomeValidation())) {
                        throw new Exception("Filepath is outside of the target dir: " + renamedFile);
                    }
                    if (storeFile.exists()) {
                        if (renamedFile.exists()) {
                            ApiFactoryProvider.getFileAccessAPI().deleteFile(renamedFilePath);
                        }
                        storeFile.renameTo(renamedFile);
                        LOGGER.log(Level.INFO, "Renamed store file {0} to {1}", new Object[]{storeFilePath, renamedFile});
                    }
                }
            }
        } else if (inputProps != null  && DownloadManager.proxyType == 3) {
            // No store file: with proxy type 3 the caller gets 224 through inputProps, and a fetch
            // is requested.
            inputProps.put("patchDwnStatus", 224);
        }
        return true;
    }

    /**
     * Handles the case where the patch has already been downloaded and is
     * available in the store.
     *
     */
    private void handlePatchAlreadyDownloaded(Long patchId, Integer languageId, Properties props) {
        // The listener hears downloadStarted before any work, and the finally block always reports
        // completion with status 221 and the localized already-available message, even when a step
        // below throws; that exception then reaches the catch in checkIfPatchDownloadRequired.
        PatchDownloadTaskListener taskListener = (PatchDownloadTaskListener) props.get("listener");
        if (taskListener != null) {
            taskListener.downloadStarted(patchId, languageId);
        }
        try {
            String fileName = props.getProperty("fileName");
            String checkSum = props.getProperty("checkSum");
            String checkSumType = props.getProperty("checkSumType");
            // These casts need the types checkIfPatchDownloadRequired stores: hasPatchActions as
            // Boolean, fileSize as Long, and locationId, taskId and customerId as Long or absent.
            boolean hasPatchActions = (boolean) props.get("hasPatchActions");
            Long locationId = (Long) props.get("locationId");
            boolean isFromSwDep = (boolean) props.getOrDefault("isSWTab", false);
            Long taskId = (Long) props.get("taskId");
            Long customerId = (Long) props.get("customerId");
            Long downloadHistoryId = (Long) props.get("downloadHistoryId");
            Long fileSize = (Long) props.get("fileSize");
            String storeFilePath = props.getProperty("storeFilePath");

            // Entries for this file name are cleared from the deleted-patches table, matched by
            // the criteria EPMCriteriaProvider builds.
            Criteria cri = EPMCriteriaProvider.getInstance().getDeletedPatchesCleanupCri(fileName);
            EPMPatchUtil.getInstance().deletedPatchesTableCleanup(cri);
            String webPathUrl = WEB_STORE_PATH + "/" + fileName;
            Long userId = (Long) props.get("userId");
            String userName = props.getProperty("userName");
            // A user id is looked up from the user name only when none was passed; a lookup
            // failure is printed and the id stays null.
            if (userId == null && userName != null && !userName.isEmpty()) {
                try {
                    userId = DCCoreUserHandler.getUserID(userName);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // For a patch with actions, size, store path and web path come from its ACTIONTYPE 9
            // action file when one is found; otherwise the caller's values stay.
            if (hasPatchActions) {
                Properties patchActionProps = getPatchActionProps(patchId, languageId);
                fileSize = (Long) patchActionProps.getOrDefault("fileSize", fileSize);
                storeFilePath = patchActionProps.getProperty("storeFilePath", storeFilePath);
                webPathUrl = patchActionProps.getProperty("webPathUrl", webPathUrl);
            }
            // The in-progress mark is cleared before the status is written.
            PatchCacheUtil.getInstance().removePatchDownloadInprogress(patchId);
            // Records the patch as available, status 221, with the already-available remark,
            // passing the software-tab flag and the user and customer ids through.
            epmPatchUtil.storePathToDB(patchId, languageId, fileSize, webPathUrl, storeFilePath, STATUS_AVAILABLE, 221, true, "desktopcentral.server.patchmgmt.patch_already_available", null, 0, isFromSwDep, userId, customerId);
            // Patches reached from the software tab get no event-log entry.
            if (!isFromSwDep) {
                DCEventLogUtil.getInstance().addEventToPatch(taskId, patchId, 107, "desktopcentral.server.patch.patch_already_available", patchId, customerId);
            }
            // A download history row is added only when the caller passed downloadHistoryId.
            if (downloadHistoryId != null) {
                Properties historyProp = new Properties();
                historyProp.put("STATUS", STATUS_AVAILABLE);
                historyProp.put("STATUS_ID", 221);
                historyProp.put("REMARKS", "desktopcentral.server.patch.patch_already_available");
                historyProp.put("REMARKS_ARGS", patchId);
                historyProp.put("TASK_HISTORY_ID", downloadHistoryId);
                historyProp.put("PATCH_ID", patchId);
                new PatchConfigUtil().addtoPatchDownloadHistory(historyProp);
            }
            try {
                // Only patches without actions are mapped to their checksum, keyed by
                // PMLOCATIONID; a BinaryChecksumException rewrites the record as failed, status
                // 223, with the exception message as remark and error code 5007.
                if (!hasPatchActions) {
                    BinaryChecksumUtil.getInstance().addOrUpdateBinaryCheckSumMapTable("CSToPatch", "PMLOCATIONID", locationId, webPathUrl, storeFilePath, fileSize, checkSumType, checkSum);
                }
            } catch (BinaryChecksumException e) {
                epmPatchUtil.storePathToDB(patchId, languageId, fileSize, webPathUrl, storeFilePath, STATUS_DLOAD_FAILED, 223, true, e.getMessage(), null, 5007, isFromSwDep, userId, customerId);
            }
            boolean isPatchAvailableInStore = (boolean) props.get("isPatchAvailableInStore");
            DownloadManager.getInstance();
            boolean isClosedNW = DownloadManager.proxyType == 3;
            // Regenerate the product XML so that the patch is listed
            if (isClosedNW || restrictPatchFromStore() && !isPatchAvailableInStore) {
                // Reached for proxy type 3, or when restrictPatchFromStore is on and the patch was
                // not recorded in the store, since && binds first in the condition above.
                LOGGER.log(Level.INFO, "Product XML regenerated for patch id : {0} and language id {1}", new Object[]{patchId, languageId});
                PatchHandler.getInstance().addOrUpdatePatchVersion(new Long[]{patchId});
            }
        } finally {
            // A localization failure is logged and leaves remarks null, which is still passed to
            // the listener.
            String remarks = null;
            try {
                remarks = I18N.getMsg("desktopcentral.server.patch.patch_already_available", new Object[]{patchId});
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, null, ex);
            }
            if (taskListener != null) {
                taskListener.downloadCompleted(patchId, languageId, 221, remarks);
            }
        }
    }

    /**
     * Finds the patch's first action with ACTIONTYPE 9 and turns its ACTIONARG1, with placeholders
     * replaced for patch and language, into a store file path, its size and a web path. Only the
     * part after the last backslash goes into the web path, so a file ending in \abc.zip gives
     * "/store/abc.zip". No matching action, or any logged error, yields empty or partial
     * properties, so callers keep their own values.
     */
    private Properties getPatchActionProps(Long patchId, Integer languageId) {
        Properties patchActionProps = new Properties();
        try {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("PMPatchActions"));

            Criteria mainCriteria = new Criteria(Column.getColumn("PMPatchActions", "PATCHID"), patchId, QueryConstants.EQUAL);
            Join join = new Join("PMPatchActions", "Actions", new String[]{"ACTIONID"}, new String[]{"ACTIONID"}, Join.INNER_JOIN);
            sq.addJoin(join);
            sq.addSelectColumn(new Column("PMPatchActions", "*"));
            sq.addSelectColumn(new Column("Actions", "*"));
            Criteria actionCriteria = new Criteria(Column.getColumn("Actions", "ACTIONTYPE"), 9, QueryConstants.EQUAL);
            sq.setCriteria(mainCriteria.and(actionCriteria));

            DataObject dataObject = SyMUtil.getPersistence().get(sq);
            if (!dataObject.isEmpty()) {
                Row row = dataObject.getFirstRow("Actions");
                String file = EPMPatchUtil.getInstance().replacePlaceholder((String) row.get("ACTIONARG1"), patchId, languageId);
                patchActionProps.put("fileSize", ApiFactoryProvider.getFileAccessAPI().getFileSize(file));
                patchActionProps.put("storeFilePath", file);
                patchActionProps.put("webPathUrl", WEB_STORE_PATH + "/" + file.substring(file.lastIndexOf("\\") + 1));
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }
        return patchActionProps;
    }

    /**
     * Decides for one deployment file, by FILE_ID, whether it must be fetched: no fetch only when
     * the store file exists, is non-empty and matches the CHECKSUM and CHECKSUM_TYPE from
     * DeploymentFileDetails. In that case the file is recorded at status 221 and mapped to its
     * checksum, and a BinaryChecksumException rewrites the record at 223 with error code 5007.
     */
    public boolean checkIfDownloadRequiredForDepFile(Long fileId) throws Exception {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DeploymentFileDetails"));
        Criteria mainCriteria = new Criteria(Column.getColumn("DeploymentFileDetails", "FILE_ID"), fileId, QueryConstants.EQUAL);
        selectQuery.setCriteria(mainCriteria);
        selectQuery.addSelectColumn(new Column("DeploymentFileDetails", "*"));
        DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
        Row row = dataObject.getFirstRow("DeploymentFileDetails");
        String fileName = (String) row.get("FILE_NAME");
        String fileChecksum = (String) row.get("CHECKSUM");
        String fileChecksumType = (String) row.get("CHECKSUM_TYPE");
        // The store file name is FILE_NAME as stored, without the patch-id prefix used for
        // patches.
        String storeFilePath = SyMUtil.getSyMParameter("storedir") + File.separator + fileName;
        boolean fileExists = ApiFactory.getFileAccessAPI().isFileExists(storeFilePath);
        long fileSize = ApiFactory.getFileAccessAPI().getFileSize(storeFilePath);
        boolean isDownloadRequired = false;
        if (fileExists && (fileSize > 0) ) {
            boolean isChecksumValid = ChecksumProvider.getInstance().ValidateFileCheckSum(storeFilePath, fileChecksum, fileChecksumType);
            if (isChecksumValid) {
                LOGGER.log(Level.INFO, "fileId - {0}, fileName: {1} already available in store and checksum is valid", new Object[]{fileId, fileName});
            } else {
                isDownloadRequired = true;
                LOGGER.log(Level.INFO, "fileId - {0}, fileName: {1} already available in store but checksum is not valid", new Object[]{fileId, fileName});
            }
        } else {
            isDownloadRequired = true;
        }

        if (!isDownloadRequired) {
            LOGGER.log(Level.INFO, "fileId - {0} download not required !!", String.valueOf(fileId));
            epmPatchUtil.storeFilePathToDB(fileId, fileSize, WEB_STORE_PATH + "/" + fileName, storeFilePath, 221, "desktopcentral.server.patchmgmt.patch_already_available", null, 0);
            try {
                BinaryChecksumUtil.getInstance().addOrUpdateBinaryCheckSumMapTable("CSToFile", "FILE_ID", fileId, WEB_STORE_PATH + "/" + fileName, storeFilePath, fileSize, fileChecksumType, fileChecksum);
            } catch (BinaryChecksumException e) {
                epmPatchUtil.storeFilePathToDB(fileId, fileSize, WEB_STORE_PATH + "/" + fileName, storeFilePath, 223, e.getMessage(), null, 5007);
            }
        }
        return isDownloadRequired;
    }

    /**
     * Records a failed fetch: status 223 with STATUS_DLOAD_FAILED and the caller's remarks,
     * remarkArgs and errorCode, event 106 unless isFromSwDep, and a "FAILED" history row when
     * downloadHistoryId is present. The listener gets downloadStarted first and, from the finally
     * block, downloadCompleted with 223 and the remarks localized with remarkArgs, even if a step
     * throws; that exception is not caught here.
     */
    public void handlePatchDownloadFailed(Long patchId, Integer languageId, Properties props) {

        PatchDownloadTaskListener taskListener = (PatchDownloadTaskListener) props.get("listener");
        if (taskListener != null) {
            taskListener.downloadStarted(patchId, languageId);
        }
        try {
            String fileName = props.getProperty("fileName");
            String remarks = props.getProperty("remarks");
            Object remarkArgs = props.get("remarkArgs");
            // Keys differ from the already-downloaded bundle: the software-tab flag is read as
            // "isFromSwDep", and errorCode must be an Integer.
            boolean hasPatchActions = (boolean) props.get("hasPatchActions");
            boolean isFromSwDep = (boolean) props.getOrDefault("isFromSwDep", false);
            Long taskId = (Long) props.get("taskId");
            Long customerId = (Long) props.get("customerId");
            Long downloadHistoryId = (Long) props.get("downloadHistoryId");
            Integer errorCode = (Integer) props.get("errorCode");
            Long fileSize = (Long) props.get("fileSize");
            String storeFilePath = props.getProperty("storeFilePath");
            Criteria cri = EPMCriteriaProvider.getInstance().getDeletedPatchesCleanupCri(fileName);
            EPMPatchUtil.getInstance().deletedPatchesTableCleanup(cri);
            String webPathUrl = WEB_STORE_PATH + "/" + fileName;
            Long userId = (Long) props.get("userId");
            String userName = props.getProperty("userName");
            if (userId == null && userName != null && !userName.isEmpty()) {
                try {
                    userId = DCCoreUserHandler.getUserID(userName);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (hasPatchActions) {
                Properties patchActionProps = getPatchActionProps(patchId, languageId);
                fileSize = (Long) patchActionProps.getOrDefault("fileSize", fileSize);
                storeFilePath = patchActionProps.getProperty("storeFilePath", storeFilePath);
                webPathUrl = patchActionProps.getProperty("webPathUrl", webPathUrl);
            }
            // transaction entered is  "patch download failed" so changing the status to DWN_FAILED
            PatchCacheUtil.getInstance().removePatchDownloadInprogress(patchId);
            int statusID = 223;
            epmPatchUtil.storePathToDB(patchId, languageId, fileSize, webPathUrl, storeFilePath, STATUS_DLOAD_FAILED, statusID, true, remarks, remarkArgs, errorCode, isFromSwDep, userId, customerId);

            if (!isFromSwDep) {
                DCEventLogUtil.getInstance().addEventToPatch(taskId, patchId, 106, remarks, patchId, customerId);
            }
            // Properties rejects null values, so remarks must be present whenever
            // downloadHistoryId is passed; remarkArgs is optional.
            if (downloadHistoryId != null) {
                Properties historyProp = new Properties();
                historyProp.put("STATUS", "FAILED");//No I18N
                historyProp.put("STATUS_ID", 223);
                historyProp.put("REMARKS", remarks);
                if (remarkArgs != null) {
                    historyProp.put("REMARKS_ARGS", remarkArgs);
                }
                historyProp.put("TASK_HISTORY_ID", downloadHistoryId);
                historyProp.put("PATCH_ID", patchId);
                new PatchConfigUtil().addtoPatchDownloadHistory(historyProp);
            }

        } finally {
            // If localization fails the error is logged and an empty string goes to the listener.
            String remarks = "";
            try {
                remarks = I18N.getMsg(props.getProperty("remarks"), new Object[]{props.get("remarkArgs")});
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, null, ex);
            }
            if (taskListener != null) {
                taskListener.downloadCompleted(patchId, languageId, 223, remarks);
            }
        }
    }

    /**
     * Replaces every DownloadWindowDetails row with one full-week window, written in exactly the
     * form hasFullDownloadWindow recognises, and sets the cached flag to true to match, so later
     * checks skip the table. The cache is only set after the insert succeeds; errors are printed.
     */
    public void resetDownloadWindowValuesInDB() {
        try {
            Criteria criteria = null;
            DataAccess.delete("DownloadWindowDetails", criteria);
            DataObject dataObject = SyMUtil.getPersistence().constructDataObject();
            Row row = new Row("DownloadWindowDetails");
            row.set("WINDOW_DAY_OF_WEEK", "1,2,3,4,5,6,7");
            row.set("WINDOW_START_TIME", "00:00");
            row.set("WINDOW_END_TIME", "23:59");
            dataObject.addRow(row);
            SyMUtil.getPersistence().add(dataObject);
            CacheAccess.getBooleanImpl().OrgCache.key("HAS_FULL_DOWNLOAD_WINDOW").set(Boolean.TRUE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Resets DownloadSettings to all options off, e-mail "--" and no alert task, updating the
     * first row or inserting one when the table is empty. The three meta-data parameters are then
     * recomputed for all customers from the values just stored and the cached window flag, so when
     * both are reset this must run after the window reset. Any error is rethrown.
     */
    public void resetDownloadSettingsValuesInDB() throws Exception {
        try {
            Criteria criteria = null;
            Persistence persistence = SyMUtil.getPersistence();
            DataObject dataObject = persistence.get("DownloadSettings", criteria);
            if (!dataObject.isEmpty()) {

                Row downloadSettingsRow = dataObject.getRow("DownloadSettings");

                downloadSettingsRow.set("DOWNLOAD_ALL_MISSING_PATCHES", false);
                downloadSettingsRow.set("DOWNLOAD_APPROVED_MISSING_PATCHES", false);
                downloadSettingsRow.set("EMAIL_ADDR", "--");//No I18N
                downloadSettingsRow.set("NOTIFY_ENABLE", false);
                downloadSettingsRow.set("NOTIFY_TASK_ID", null);

                dataObject.updateRow(downloadSettingsRow);
                persistence.update(dataObject);

            } else {
                dataObject = persistence.constructDataObject();

                Row downloadSettingsRow = new Row("DownloadSettings");
                downloadSettingsRow.set("DOWNLOAD_ALL_MISSING_PATCHES", false);
                downloadSettingsRow.set("DOWNLOAD_APPROVED_MISSING_PATCHES", false);
                downloadSettingsRow.set("EMAIL_ADDR", "--");
                downloadSettingsRow.set("NOTIFY_ENABLE", false);
                downloadSettingsRow.set("NOTIFY_TASK_ID", null);

                dataObject.addRow(downloadSettingsRow);
                persistence.add(dataObject);
            }

            DCMetaDataUtil metaDataUtil = DCMetaDataUtil.getInstance();

            metaDataUtil.addOrUpdateMasterMetaDataParamForAllCustomers("DOWNLOAD_WINDOW_ENABLED", String.valueOf(isWindowConfigured()));
            metaDataUtil.addOrUpdateMasterMetaDataParamForAllCustomers("DOWNLOAD_ALL_MISSING_PATCHES", String.valueOf(getDownloadAllMissingPatchesValue()));
            metaDataUtil.addOrUpdateMasterMetaDataParamForAllCustomers("DOWNLOAD_APPROVED_MISSING_PATCHES", String.valueOf(getDownloadApprovedMissingPatchesValue()));
            metaDataUtil.generateMasterMetaDataForAllCustomers();

        } catch (Exception ex) {
            throw ex;
        }

    }

    /**
     * Removes both settings-driven schedules, the approved-missing one and the failure alert, for
     * each one that has a task.
     */
    public void deleteSchedulerForDownloadSettings() throws Exception {
        Long taskId = ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule("downloadApprovedMissingPatchesSchedule");
        if (taskId != null) {
            SchedulerInfo.getInstance().removeScheduleForTask(taskId);
        }
        taskId = ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule("patchDownloadFailureAlert");
        if (taskId != null) {
            SchedulerInfo.getInstance().removeScheduleForTask(taskId);
        }
    }

    /**
     * Order matters: the window row and cache are reset first, so scheduleDownloadWindow takes its
     * full-window branch and queues pending work, and the settings reset then publishes
     * DOWNLOAD_WINDOW_ENABLED as false; the settings schedules are deleted last. A failure stops
     * the remaining steps and is logged on actionLogger.
     */
    public void resetDownloadSettingsAndWindow() {
        try {
            resetDownloadWindowValuesInDB();
            scheduleDownloadWindow();
            resetDownloadSettingsValuesInDB();
            deleteSchedulerForDownloadSettings();
        } catch (Exception e) {
            e.printStackTrace();
            actionLogger.log(Level.SEVERE, "error occurred while resetting download settings for professional edition");
        }
    }

    /**
     * Creates "patchDownloadFailureAlert", running ScheduledAlertTask every time hours for the
     * given e-mail, and seeds LAST_ALERT_TIME "0" and ALERT_NAME "download-alert" as schedule
     * input once a task id comes back. For proxy type 3 or isDSDirectDownloadEnabled it is
     * disabled straight after creation. The new task id is returned, or null on an error, which is
     * printed.
     */
    public Long createFailureNotificationSchedule(Integer time, String email) {
        Long notifyTaskID = null;
        try {
            HashMap schedulerProps = new HashMap();
            schedulerProps.put("workEngineId", "DesktopCentral");
            schedulerProps.put("operationType", String.valueOf(105));
            schedulerProps.put("workflowName", "ScheduledAlertTask");//No I18N
            schedulerProps.put("schedulerName", "patchDownloadFailureAlert"); //No I18N
            schedulerProps.put("taskName", "patchDownloadFailureAlertTask");//No I18N
            schedulerProps.put("className", "com.adventnet.sym.server.alerts.ScheduledAlertTask");//No I18N
            schedulerProps.put("description", "Alert Scheduler has been created for patch download failure task");
            schedulerProps.put("schType", "Hourly");
            schedulerProps.put("timePeriod", String.valueOf(time));
            schedulerProps.put("unitOfTime", "hours");
            schedulerProps.put("email", email);
            schedulerProps.put("customerID", CustomerInfoUtil.getInstance().getCustomerId());
            schedulerProps.put("owner", ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
            schedulerProps.put("userID", ApiFactoryProvider.getAuthUtilAccessAPI().getUserID());
            notifyTaskID = ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
            if (notifyTaskID != null) {
                Long scheduleClassID = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDForTask(notifyTaskID);
                ApiFactoryProvider.getSchedulerAPI().addOrUpdateScheduleSpecificInput(scheduleClassID, "LAST_ALERT_TIME", "0");
                ApiFactoryProvider.getSchedulerAPI().addOrUpdateScheduleSpecificInput(scheduleClassID, "ALERT_NAME", "download-alert");
            }
            int proxy = DownloadManager.proxyType;
            if (proxy == 3 || PatchUtil.getInstance().isDSDirectDownloadEnabled()) {
                disableFailureNotificationSchedule();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notifyTaskID;
    }

    /**
     * For every customer, each meta-data parameter is written only when absent, so existing values
     * are kept and only missing ones are seeded from the current settings; ManualApproveEnabled is
     * seeded from the PATCH_APPROVAL general setting. Meta data is regenerated per customer, and
     * an exception stops the remaining customers.
     */
    public void updateDownloadWindowValuesForDS() {
        try {
            DCMetaDataUtil dcMetaDataUtil = new DCMetaDataUtil();
            List customers = CustomerInfoUtil.getInstance().getCustomerInfoList();
            for (int i = 0; i < customers.size(); i++) {
                Properties customerProp = (Properties) customers.get(i);
                Long customerId = (Long) customerProp.get("CUSTOMER_ID");
                if (dcMetaDataUtil.getMasterMetaDataParam("DOWNLOAD_WINDOW_ENABLED", customerId) == null) {
                    dcMetaDataUtil.addOrUpdateMasterMetaDataParam("DOWNLOAD_WINDOW_ENABLED", String.valueOf(isWindowConfigured()), customerId);
                }
                if (dcMetaDataUtil.getMasterMetaDataParam("DOWNLOAD_ALL_MISSING_PATCHES", customerId) == null) {
                    dcMetaDataUtil.addOrUpdateMasterMetaDataParam("DOWNLOAD_ALL_MISSING_PATCHES", String.valueOf(getDownloadAllMissingPatchesValue()), customerId);
                }
                if (dcMetaDataUtil.getMasterMetaDataParam("DOWNLOAD_APPROVED_MISSING_PATCHES", customerId) == null) {
                    dcMetaDataUtil.addOrUpdateMasterMetaDataParam("DOWNLOAD_APPROVED_MISSING_PATCHES", String.valueOf(getDownloadApprovedMissingPatchesValue()), customerId);
                }
                // To migrate existing ManualApproveEnabled settings
                if (dcMetaDataUtil.getMasterMetaDataParam("ManualApproveEnabled", customerId) == null) {
                    String isManualApproveEnabled = String.valueOf(PatchUtil.getInstance().isgeneralPatchSettingsEnabled(customerId, "PATCH_APPROVAL"));
                    DCMetaDataUtil.getInstance().addOrUpdateMasterMetaDataParam("ManualApproveEnabled", isManualApproveEnabled, customerId);
                }
                dcMetaDataUtil.generateMasterMetaData(customerId);
            }
        } catch (Exception e) {
            actionLogger.log(Level.SEVERE, "Exception while updating downloadWindowValues" + e.getMessage());
        }
    }

    /**
     * Same seeding and regeneration as updateDownloadWindowValuesForDS, for a single customer.
     */
    public void updateDownloadWindowValuesForCustomer(Long customerId) {
        try {
            DCMetaDataUtil dcMetaDataUtil = new DCMetaDataUtil();
            if (dcMetaDataUtil.getMasterMetaDataParam("DOWNLOAD_WINDOW_ENABLED", customerId) == null) {
                dcMetaDataUtil.addOrUpdateMasterMetaDataParam("DOWNLOAD_WINDOW_ENABLED", String.valueOf(isWindowConfigured()), customerId);
            }
            if (dcMetaDataUtil.getMasterMetaDataParam("DOWNLOAD_ALL_MISSING_PATCHES", customerId) == null) {
                dcMetaDataUtil.addOrUpdateMasterMetaDataParam("DOWNLOAD_ALL_MISSING_PATCHES", String.valueOf(getDownloadAllMissingPatchesValue()), customerId);
            }
            if (dcMetaDataUtil.getMasterMetaDataParam("DOWNLOAD_APPROVED_MISSING_PATCHES", customerId) == null) {
                dcMetaDataUtil.addOrUpdateMasterMetaDataParam("DOWNLOAD_APPROVED_MISSING_PATCHES", String.valueOf(getDownloadApprovedMissingPatchesValue()), customerId);
            }
            // To migrate existing ManualApproveEnabled settings
            if (dcMetaDataUtil.getMasterMetaDataParam("ManualApproveEnabled", customerId) == null) {
                String isManualApproveEnabled = String.valueOf(PatchUtil.getInstance().isgeneralPatchSettingsEnabled(customerId, "PATCH_APPROVAL"));
                DCMetaDataUtil.getInstance().addOrUpdateMasterMetaDataParam("ManualApproveEnabled", isManualApproveEnabled, customerId);
            }
            dcMetaDataUtil.generateMasterMetaData(customerId);
        } catch (Exception e) {
            actionLogger.log(Level.SEVERE, "Exception while updating downloadWindowValues" + e.getMessage());
        }
    }

    /**
     * True when the store table holds this patch and language at status 221; query errors are
     * logged and answer false.
     */
    public boolean isPatchAvailableInStoreTable(Long patchID, Integer languageId) {
        try {
            SelectQuery patchStrLocQuery = new SelectQueryImpl(Table.getTable("PatchStoreLocation"));
            patchStrLocQuery.addSelectColumn(new Column("PatchStoreLocation", "*"));
            Criteria criteria = new Criteria(new Column("PatchStoreLocation", "PATCHID"), patchID, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(new Column("PatchStoreLocation", "LANGUAGEID"), languageId, QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(new Column("PatchStoreLocation", "STATUS_ID"), 221, QueryConstants.EQUAL));
            patchStrLocQuery.setCriteria(criteria);
            DataObject storeDO = SyMUtil.getPersistence().get(patchStrLocQuery);
            return !storeDO.isEmpty();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unable to get patch details from PATCHSTORELOCATION for patchID : " + patchID);
        }
        return false;
    }

    /**
     * Deletes the store file and logs the outcome; failures and exceptions are only logged, so the
     * calling decision goes on regardless.
     */
    private void deletePatch(String fileName, String storeFilePath) {
        LOGGER.log(Level.INFO, "Patch :: {0} re-download initiated so deleting the file", fileName);
        try {
            boolean deleteStatus = ApiFactory.getFileAccessAPI().deleteFile(storeFilePath);
            if (deleteStatus) {
                LOGGER.log(Level.INFO, "Patch :: {0} is deleted from store", fileName);
            } else {
                LOGGER.log(Level.INFO, "Failed to delete the patch :: {0} from store", fileName);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Reads RestrictCopyPastePatch from the organisation cache, filling it from the patch DB
     * parameter, default "false", on a miss. Only the exact lower-case "true" counts; errors are
     * logged and give false.
     */
    private boolean restrictPatchFromStore() {
        String restrictCpyPastePatch = "false";
        try {
            restrictCpyPastePatch = CacheAccess.getStringImpl().OrgCache.key("RestrictCopyPastePatch").get();
            if (restrictCpyPastePatch == null) {
                restrictCpyPastePatch = PatchUtil.getPatchDBParameter("RestrictCopyPastePatch", "false");
                CacheAccess.getStringImpl().OrgCache.key("RestrictCopyPastePatch").set(restrictCpyPastePatch);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, e.toString());
        }
        return restrictCpyPastePatch != null ? restrictCpyPastePatch.equals("true") : false;
    }
}
