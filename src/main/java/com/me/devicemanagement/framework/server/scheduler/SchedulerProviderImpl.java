/*
 * Keeps one lazily created instance that owns a single poller thread and a map of named daemon
 * thread pools, each created on first use. After start(), the poller reads the enabled schedules
 * whose NEXT_EXEC_TIME has passed. It moves each one to its next time (null for Once) and hands it
 * to the default pool. A pool thread then builds the class by reflection, runs it and writes an
 * audit row. One-off tasks from executeAsynchronously skip the database and go straight to a pool
 * with a delay. Task-id methods use the schedule's SCHEDULER_CLASS_ID as the task id.
 */
package com.me.devicemanagement.framework.server.scheduler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.task.DeviceMgmtTaskUtil;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs task classes (SchedulerExecutionInterface, or the task engine's Task) by name on named
 * thread pools, and keeps the
 * schedules in the database: table SchedulerClasses (one row a schedule; schedule type Once, or
 * Hourly, Daily, Weekly or Monthly that repeat every period, in seconds, minutes or hours), ScheduleSpecificInput (inputs handed to the
 * task) and Schedule_Audit (one row a run). start() polls for due schedules every second.
 */
public class SchedulerProviderImpl implements SchedulerProviderInterface {

    private static final Logger LOGGER = Logger.getLogger("SchedulerLogger");
    private static final String TABLE = "SchedulerClasses";
    private static final String INPUT_TABLE = "ScheduleSpecificInput";
    private static final String DEFAULT_POOL = "asynchThreadPool";
    /**
     * This is the core thread count of every named pool.
     */
    private static final int POOL_SIZE = 4;
    private static SchedulerProviderImpl instance = null;
    /**
     * Holds one executor per pool name. getPool fills it and stop() empties it.
     */
    private final Map<String, ScheduledExecutorService> pools = new ConcurrentHashMap<>();
    /**
     * Non-null only between start() and stop(), so it also serves as the "started" flag.
     */
    private ScheduledExecutorService poller = null;

    public static synchronized SchedulerProviderImpl getInstance() {
        if (instance == null) {
            instance = new SchedulerProviderImpl();
        }
        return instance;
    }

    /**
     * Starts running the due schedules. A next time below a day (a starting row's) is taken as
     * milliseconds after this start.
     */
    public synchronized void start() {
        // A second start() does nothing. After stop() the field is null again, so start() works
        // once more.
        if (poller == null) {
            try {
                long now = System.currentTimeMillis();
                // Only rows whose NEXT_EXEC_TIME is below one day (86,400,000) are shifted. For
                // example, a value of 60000 becomes now + 60000, one minute after this start. Rows
                // that already hold a real time are far above the limit and are left alone.
                Iterator<Row> rows = DataAccess.get(TABLE, new Criteria(Column.getColumn(TABLE, "NEXT_EXEC_TIME"), TimeUnit.DAYS.toMillis(1), QueryConstants.LESS_THAN)).getRows(TABLE);
                while (rows.hasNext()) {
                    Row row = rows.next();
                    row.set("NEXT_EXEC_TIME", now + (Long) row.get("NEXT_EXEC_TIME"));
                    updateRow(row);
                }
            } catch (Exception ex) {
                // A failure here is only logged, so polling still starts and uses whatever rows
                // were already shifted.
                LOGGER.log(Level.WARNING, "Exception while setting the first run of the starting schedules", ex);
            }
            poller = Executors.newSingleThreadScheduledExecutor(r -> newThread(r, "SchedulerPoller"));
            // A fixed delay is counted from the end of each pass, so passes never overlap on the
            // single poller thread.
            poller.scheduleWithFixedDelay(this::runDueSchedules, 1, 1, TimeUnit.SECONDS);
        }
    }

    public synchronized void stop() {
        if (poller != null) {
            // shutdownNow interrupts running work and drops queued or delayed tasks, including
            // pending executeAsynchronously runs.
            poller.shutdownNow();
            poller = null;
        }
        for (ScheduledExecutorService pool : pools.values()) {
            pool.shutdownNow();
        }
        // Clearing the map lets getPool build fresh pools for tasks submitted after a stop.
        pools.clear();
    }

    private static Thread newThread(Runnable r, String name) {
        Thread thread = new Thread(r, name);
        // Daemon threads do not keep the JVM alive.
        thread.setDaemon(true);
        return thread;
    }

    private ScheduledExecutorService getPool(String poolName) {
        String name = poolName == null ? DEFAULT_POOL : poolName;
        // A null name falls back to asynchThreadPool. computeIfAbsent on the concurrent map
        // creates one pool per name even under concurrent calls, and each pool's threads carry the
        // pool's name.
        return pools.computeIfAbsent(name, n -> Executors.newScheduledThreadPool(POOL_SIZE, r -> newThread(r, n)));
    }

    private void runTask(String className, Properties taskProps) {
        try {
            // A new instance is made for every run, so the class needs an accessible no-argument
            // constructor.
            Object task = Class.forName(className).getDeclaredConstructor().newInstance();
            // Task is checked before SchedulerExecutionInterface, so a class that implements both
            // runs as a Task.
            if (task instanceof com.adventnet.taskengine.Task) {
                ((com.adventnet.taskengine.Task) task).executeTask(new com.adventnet.taskengine.TaskContext(className, taskProps));
            } else if (task instanceof SchedulerExecutionInterface) {
                ((SchedulerExecutionInterface) task).executeTask(taskProps);
            } else {
                // A scheduled task class with a plain execute() (e.g. AppUpdateSyncScheduledTask)
                task.getClass().getMethod("execute").invoke(task);
            }
        } catch (Throwable ex) {
            // Every Throwable is caught, so a missing class, a missing execute method or a failing
            // task is only logged. It never kills the pool thread or stops runScheduledTask from
            // writing its audit row.
            LOGGER.log(Level.WARNING, "Exception while running task " + className, ex);
        }
    }

    @Override
    public void executeAsynchronously(String className, Map taskInfoMap, Properties taskProps) {
        executeAsynchronously(className, taskInfoMap, taskProps, null);
    }

    @Override
    public void executeAsynchronously(String className, Map taskInfoMap, Properties taskProps, String poolName) {
        // An explicit poolName wins over taskInfoMap's poolName. If both are null, getPool uses
        // the default pool.
        if (poolName == null && taskInfoMap != null) {
            poolName = (String) taskInfoMap.get("poolName");
        }
        long delay = 0L;
        if (taskInfoMap != null && taskInfoMap.get("schedulerTime") != null) {
            // schedulerTime is an absolute time in epoch milliseconds. A time 5000 ms ahead gives
            // a delay of 5000, and a past time gives 0. A non-numeric value throws
            // NumberFormatException out of this method before anything is scheduled.
            delay = Math.max(0L, Long.parseLong(String.valueOf(taskInfoMap.get("schedulerTime"))) - System.currentTimeMillis());
        }
        // Null properties become an empty set so that the task never receives null.
        Properties props = taskProps == null ? new Properties() : taskProps;
        LOGGER.log(Level.FINE, "Task {0} to run in {1} ms on {2}", new Object[]{className, delay, poolName});
        // These runs are not stored in the database, so a stop() or a restart loses them.
        getPool(poolName).schedule(() -> runTask(className, props), delay, TimeUnit.MILLISECONDS);
    }

    @Override
    public void executeAsynchronousWithDelay(String className, Map taskInfoMap, Properties taskProps) {
        // Behaves exactly like executeAsynchronously; the only delay comes from schedulerTime.
        executeAsynchronously(className, taskInfoMap, taskProps, null);
    }

    private Row getScheduleRow(String schedulerName) throws Exception {
        // If several rows share a name, the first row of the DataObject is used.
        DataObject dataObject = DataAccess.get(TABLE, new Criteria(Column.getColumn(TABLE, "SCHEDULER_NAME"), schedulerName, QueryConstants.EQUAL));
        return dataObject.isEmpty() ? null : dataObject.getFirstRow(TABLE);
    }

    private Row getScheduleRow(Long schedulerClassID) throws Exception {
        DataObject dataObject = DataAccess.get(TABLE, new Criteria(Column.getColumn(TABLE, "SCHEDULER_CLASS_ID"), schedulerClassID, QueryConstants.EQUAL));
        return dataObject.isEmpty() ? null : dataObject.getFirstRow(TABLE);
    }

    /**
     * Only "hours" and "minutes" are told apart, ignoring case. Any other or null unit counts as
     * seconds, so 5 with a null unit gives 5000. TimeUnit saturates at Long.MAX_VALUE rather than
     * overflowing.
     */
    private static long toMillis(long timePeriod, String unitOfTime) {
        if ("hours".equalsIgnoreCase(unitOfTime)) {
            return TimeUnit.HOURS.toMillis(timePeriod);
        }
        if ("minutes".equalsIgnoreCase(unitOfTime)) {
            return TimeUnit.MINUTES.toMillis(timePeriod);
        }
        return TimeUnit.SECONDS.toMillis(timePeriod);
    }

    /** First run: startDate, else date and time (MM/dd/yyyy HH:mm:ss), else one period from now. */
    private static Long firstExecutionTime(Map props, Long period) throws Exception {
        // Only a Timestamp counts as a start date. startDate is preferred when it is non-null, and
        // a value of any other type falls through to date and time.
        Object startDate = props.get("startDate") != null ? props.get("startDate") : props.get("START_DATE");
        if (startDate instanceof Timestamp) {
            return ((Timestamp) startDate).getTime();
        }
        if (props.get("date") != null && props.get("time") != null) {
            // Both date and time must be present. They are parsed in the JVM's default time zone,
            // and text the pattern cannot parse throws ParseException to the caller.
            return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").parse(props.get("date") + " " + props.get("time")).getTime();
        }
        // With neither a start date nor a date and time, the first run is one period from now.
        // With no period it is now, so the next poll runs it.
        return System.currentTimeMillis() + (period == null ? 0L : period);
    }

    private static Long toLong(Object value) {
        // Null or empty input gives null. Anything else goes through its string form, so Integer
        // 42 and "42" both give 42L, and non-numeric text throws NumberFormatException.
        return value == null || String.valueOf(value).isEmpty() ? null : Long.valueOf(String.valueOf(value));
    }

    @Override
    public Long createScheduler(Map schedulerProps) {
        try {
            String schedulerName = (String) schedulerProps.get("schedulerName");
            // The schedule name is the key, so creating a schedule that already exists rewrites
            // that row instead of adding a second one.
            Row row = getScheduleRow(schedulerName);
            boolean isNew = row == null;
            if (isNew) {
                row = new Row(TABLE);
                row.set("SCHEDULER_NAME", schedulerName);
            }
            // This method reads camelCase keys (schedulerName, schType, timePeriod and so on),
            // unlike the upper-case keys of updatePeriodicSchedule.
            String scheduleType = (String) schedulerProps.get("schType");
            Long timePeriod = toLong(schedulerProps.get("timePeriod"));
            String unitOfTime = (String) schedulerProps.get("unitOfTime");
            row.set("TASK_NAME", schedulerProps.get("taskName"));
            row.set("CLASS_NAME", schedulerProps.get("className"));
            row.set("SCHEDULE_TYPE", scheduleType);
            row.set("TIME_PERIOD", timePeriod);
            row.set("UNIT_OF_TIME", unitOfTime);
            row.set("CUSTOMER_ID", toLong(schedulerProps.get("customerID")));
            row.set("USER_ID", toLong(schedulerProps.get("userID")));
            // Every create or re-create enables the schedule and resets its next run, even if it
            // was disabled before.
            row.set("SCHEDULER_STATE", Boolean.TRUE);
            // Without timePeriod the period is null, so a schedule with no start date is due at
            // once.
            row.set("NEXT_EXEC_TIME", firstExecutionTime(schedulerProps, timePeriod == null ? null : toMillis(timePeriod, unitOfTime)));
            DataObject dataObject = new WritableDataObject();
            dataObject.addRow(row);
            if (isNew) {
                DataAccess.add(dataObject);
            } else {
                dataObject.updateRow(row);
                DataAccess.update(dataObject);
            }
            LOGGER.log(Level.INFO, "Schedule {0} created for {1}", new Object[]{schedulerName, schedulerProps.get("className")});
            return (Long) row.get("SCHEDULER_CLASS_ID");
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while creating schedule " + schedulerProps, ex);
            // Any failure, including a bad number or date, is logged and returns null.
            return null;
        }
    }

    @Override
    public void updatePeriodicSchedule(Map schedulerProps) {
        try {
            // This method reads upper-case keys (SCHEDULE_NAME, TIME_PERIOD, UNIT_OF_TIME). An
            // unknown name changes nothing, and the schedule's state is never touched.
            Row row = getScheduleRow((String) schedulerProps.get("SCHEDULE_NAME"));
            if (row == null) {
                return;
            }
            Long timePeriod = toLong(schedulerProps.get("TIME_PERIOD"));
            String unitOfTime = (String) schedulerProps.get("UNIT_OF_TIME");
            row.set("TIME_PERIOD", timePeriod);
            row.set("UNIT_OF_TIME", unitOfTime);
            // The next run is recomputed the same way as a new schedule's. A missing TIME_PERIOD
            // fails to unbox here and throws before updateRow, so nothing is written.
            row.set("NEXT_EXEC_TIME", firstExecutionTime(schedulerProps, toMillis(timePeriod, unitOfTime)));
            updateRow(row);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while updating schedule " + schedulerProps, ex);
        }
    }

    private void updateRow(Row row) throws Exception {
        DataObject dataObject = new WritableDataObject();
        dataObject.addRow(row);
        // The row goes into a fresh DataObject and is then marked as updated, so DataAccess.update
        // writes it as a change to the stored row rather than as a new row.
        dataObject.updateRow(row);
        DataAccess.update(dataObject);
    }

    @Override
    public void setSchedulerState(boolean state, String schedulerName) {
        try {
            Row row = getScheduleRow(schedulerName);
            if (row != null) {
                // A disabled schedule keeps its NEXT_EXEC_TIME but is skipped by runDueSchedules.
                // If it is re-enabled after that time, it runs on the next poll, and the next time
                // then moves past the missed periods.
                row.set("SCHEDULER_STATE", state);
                updateRow(row);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while setting state of schedule " + schedulerName, ex);
        }
    }

    @Override
    public boolean getSchedulerState(Long schedulerClassID) {
        try {
            Row row = getScheduleRow(schedulerClassID);
            // A missing row or a read error gives false here and also in isSchedulerDisabled. An
            // absent schedule therefore counts as neither enabled nor disabled.
            return row != null && Boolean.TRUE.equals(row.get("SCHEDULER_STATE"));
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while getting state of schedule " + schedulerClassID, ex);
            return false;
        }
    }

    @Override
    public boolean isSchedulerDisabled(String schedulerName) {
        try {
            Row row = getScheduleRow(schedulerName);
            return row != null && !Boolean.TRUE.equals(row.get("SCHEDULER_STATE"));
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while getting state of schedule " + schedulerName, ex);
            return false;
        }
    }

    @Override
    public boolean isScheduleCreated(String schedulerName) {
        // True only when a row with this name exists and could be read.
        return getTaskIDForSchedule(schedulerName) != null;
    }

    @Override
    public Long getTaskIDForSchedule(String schedulerName) {
        try {
            Row row = getScheduleRow(schedulerName);
            return row == null ? null : (Long) row.get("SCHEDULER_CLASS_ID");
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while getting schedule " + schedulerName, ex);
            return null;
        }
    }

    @Override
    public Long getTaskIDForSchedule(Long schedulerClassID) {
        // Task ids and schedule ids are the same number here, so this only checks that the row
        // exists.
        return getSchedulerClassIDForTask(schedulerClassID);
    }

    @Override
    public Long getSchedulerClassIDForTask(Long taskID) {
        try {
            // Returns the given id unchanged when its row exists. Returns null when the row is
            // absent or the read fails.
            return getScheduleRow(taskID) == null ? null : taskID;
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while getting schedule of task " + taskID, ex);
            return null;
        }
    }

    @Override
    public Long getSchedulerClassIDFromInput(String inputName, String inputValue) {
        try {
            Criteria criteria = new Criteria(Column.getColumn(INPUT_TABLE, "INPUT_NAME"), inputName, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn(INPUT_TABLE, "INPUT_VALUE"), inputValue, QueryConstants.EQUAL));
            DataObject dataObject = DataAccess.get(INPUT_TABLE, criteria);
            // If several schedules share this input name and value, the first row of the
            // DataObject decides which id is returned.
            return dataObject.isEmpty() ? null : (Long) dataObject.getFirstValue(INPUT_TABLE, "SCHEDULER_CLASS_ID");
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while getting schedule of input " + inputName, ex);
            return null;
        }
    }

    @Override
    public void addOrUpdateScheduleSpecificInput(Long schedulerClassID, String inputName, String inputValue) {
        try {
            Criteria criteria = new Criteria(Column.getColumn(INPUT_TABLE, "SCHEDULER_CLASS_ID"), schedulerClassID, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn(INPUT_TABLE, "INPUT_NAME"), inputName, QueryConstants.EQUAL));
            DataObject dataObject = DataAccess.get(INPUT_TABLE, criteria);
            // There is one row per schedule and input name, so a second call with the same name
            // overwrites the value.
            if (dataObject.isEmpty()) {
                Row row = new Row(INPUT_TABLE);
                row.set("SCHEDULER_CLASS_ID", schedulerClassID);
                row.set("INPUT_NAME", inputName);
                row.set("INPUT_VALUE", inputValue);
                dataObject.addRow(row);
                DataAccess.add(dataObject);
            } else {
                Row row = dataObject.getFirstRow(INPUT_TABLE);
                row.set("INPUT_VALUE", inputValue);
                dataObject.updateRow(row);
                DataAccess.update(dataObject);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while adding input " + inputName + " of schedule " + schedulerClassID, ex);
        }
    }

    @Override
    public Long getNextExecutionTimeForSchedule(String schedulerName) {
        try {
            Row row = getScheduleRow(schedulerName);
            Long next = row == null ? null : (Long) row.get("NEXT_EXEC_TIME");
            // -1 covers three cases: no row, no next run (a finished Once schedule holds null), or
            // a read error.
            return next == null ? -1L : next;
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while getting next run of schedule " + schedulerName, ex);
            return -1L;
        }
    }

    @Override
    public Long getNextExecutionTimeForTask(Long taskID) {
        try {
            Row row = getScheduleRow(taskID);
            Long next = row == null ? null : (Long) row.get("NEXT_EXEC_TIME");
            // Follows the same -1 rule as getNextExecutionTimeForSchedule, but looks the row up by
            // id.
            return next == null ? -1L : next;
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while getting next run of task " + taskID, ex);
            return -1L;
        }
    }

    @Override
    public Long getPeriodicTimePeriod(Long taskID) {
        try {
            // For example, a period of 30 minutes gives 1,800,000 ms and then 1800. A missing row
            // or period gives null.
            Row row = getScheduleRow(taskID);
            // in seconds, whatever unit the schedule was made in (callers divide by 3600 for hours)
            return row == null || row.get("TIME_PERIOD") == null ? null : TimeUnit.MILLISECONDS.toSeconds(toMillis((Long) row.get("TIME_PERIOD"), (String) row.get("UNIT_OF_TIME")));
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while getting period of task " + taskID, ex);
            return null;
        }
    }

    /** Removes a schedule and its inputs. */
    void removeSchedule(Long schedulerClassID) throws Exception {
        // Inputs are deleted first. If the second delete throws, the schedule row stays without
        // its inputs, and the exception reaches the caller.
        DataAccess.delete(INPUT_TABLE, new Criteria(Column.getColumn(INPUT_TABLE, "SCHEDULER_CLASS_ID"), schedulerClassID, QueryConstants.EQUAL));
        DataAccess.delete(TABLE, new Criteria(Column.getColumn(TABLE, "SCHEDULER_CLASS_ID"), schedulerClassID, QueryConstants.EQUAL));
    }

    /** Hands each enabled schedule whose time has come to its pool and sets its next time. */
    void runDueSchedules() {
        try {
            long now = System.currentTimeMillis();
            // Matches enabled rows whose time is now or earlier. A null NEXT_EXEC_TIME never
            // matches, so a finished Once schedule is not picked again.
            Criteria due = new Criteria(Column.getColumn(TABLE, "SCHEDULER_STATE"), Boolean.TRUE, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn(TABLE, "NEXT_EXEC_TIME"), now, QueryConstants.LESS_EQUAL));
            DataObject dataObject = DataAccess.get(TABLE, due);
            Iterator<Row> rows = dataObject.getRows(TABLE);
            while (rows.hasNext()) {
                Row row = rows.next();
                Long schedulerClassID = (Long) row.get("SCHEDULER_CLASS_ID");
                long scheduledTime = (Long) row.get("NEXT_EXEC_TIME");
                Long next = null;
                // A Once schedule, or a row without a period, gets a null next time and so runs a
                // single time.
                if (!"Once".equalsIgnoreCase((String) row.get("SCHEDULE_TYPE")) && row.get("TIME_PERIOD") != null) {
                    // A period below one second is raised to 1000 ms, which also prevents dividing
                    // by zero. For example, with an hourly schedule set for 10:00 and now at
                    // 12:30, 2.5 hours divides to 2, plus 1 gives 3, so the next run is 13:00. If
                    // now equals the scheduled time, the next run is exactly one period later.
                    long period = Math.max(1000L, toMillis((Long) row.get("TIME_PERIOD"), (String) row.get("UNIT_OF_TIME")));
                    // the first of its times after now, so that a run missed (server stopped) keeps the time of day
                    next = scheduledTime + ((now - scheduledTime) / period + 1) * period;
                }
                row.set("NEXT_EXEC_TIME", next);
                // The next time is stored before the task is handed over, so later polls do not
                // start the task again while it is still running. If this update throws, the pass
                // ends here, and the remaining due rows wait for the next poll.
                updateRow(row);
                Properties taskProps = new Properties();
                // Built-in properties are schedulerClassID (as a string) and scheduleName, plus
                // taskName, customerID and userID when they are set.
                taskProps.put("schedulerClassID", String.valueOf(schedulerClassID));
                taskProps.put("scheduleName", row.get("SCHEDULER_NAME"));
                if (row.get("TASK_NAME") != null) {
                    taskProps.put("taskName", row.get("TASK_NAME"));
                }
                if (row.get("CUSTOMER_ID") != null) {
                    taskProps.put("customerID", row.get("CUSTOMER_ID"));
                }
                if (row.get("USER_ID") != null) {
                    taskProps.put("userID", row.get("USER_ID"));
                }
                Iterator<Row> inputs = DataAccess.get(INPUT_TABLE, new Criteria(Column.getColumn(INPUT_TABLE, "SCHEDULER_CLASS_ID"), schedulerClassID, QueryConstants.EQUAL)).getRows(INPUT_TABLE);
                while (inputs.hasNext()) {
                    Row input = inputs.next();
                    // Inputs are put after the built-in properties, so an input with the same
                    // name, such as taskName, replaces the built-in value.
                    taskProps.put(input.get("INPUT_NAME"), input.get("INPUT_VALUE"));
                }
                String className = (String) row.get("CLASS_NAME");
                boolean periodic = next != null;
                // Every scheduled run shares the default pool. periodic copies next, which is
                // assigned twice and so cannot be captured by the lambda.
                getPool(null).execute(() -> runScheduledTask(schedulerClassID, scheduledTime, periodic, className, taskProps));
            }
        } catch (Throwable ex) {
            LOGGER.log(Level.WARNING, "Exception while running due schedules", ex);
        }
    }

    /** A periodic schedule's run starts its task (TaskDetails of the schedule's id) afresh, not yet completed. */
    private void runScheduledTask(Long schedulerClassID, long scheduledTime, boolean periodic, String className, Properties taskProps) {
        LOGGER.log(Level.INFO, "Running schedule {0}: {1}", new Object[]{taskProps.get("scheduleName"), className});
        if (periodic) {
            Properties newRun = new Properties();
            newRun.put("STATUS", "SCHEDULED");
            // getTaskIDForSchedule(Long) returns the schedule's own id while its row exists, and
            // null otherwise.
            DeviceMgmtTaskUtil.getInstance().updateTaskDetails(getTaskIDForSchedule(schedulerClassID), newRun);
        }
        runTask(className, taskProps);
        // The audit row is written even when the task failed, because runTask catches every
        // Throwable. SCHEDULED_TIME records the planned time, not the actual start.
        try {
            Row audit = new Row("Schedule_Audit");
            audit.set("SCHEDULE_ID", schedulerClassID);
            audit.set("SCHEDULED_TIME", scheduledTime);
            audit.set("SCHEDULE_FINISH_TIME", System.currentTimeMillis());
            DataObject dataObject = new WritableDataObject();
            dataObject.addRow(audit);
            DataAccess.add(dataObject);
        } catch (Exception ex) {
            // An audit failure is only logged, because the schedule's next time was already
            // stored.
            LOGGER.log(Level.WARNING, "Exception while auditing schedule " + schedulerClassID, ex);
        }
    }
}
