/*
 * Scheduled task that deletes SSPUsageReport rows by comparing their launch time with a cutoff.
 * The cutoff is the last moment of the month seven months before the current time, computed in
 * UTC. executeTask computes the cutoff, builds a delete query with that criterion and runs it
 * through the Persistence bean looked up by name. Errors are logged and not rethrown, so the
 * scheduler run always completes.
 */
package com.me.dc.softwaredeployment.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Persistence;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SSPUsageReportCleanupScheduler implements SchedulerExecutionInterface {

    private static Logger logger = Logger.getLogger("SSPDataPopulatorLogger");
    private SSPUsageReportUtils sspUsageReportUtils = new SSPUsageReportUtils();
    @Override
    public void executeTask(Properties taskProps) {
        logger.log(Level.INFO, "SSP report cleanup scheduler started");
        deleteRecordFromSSPUsageReport();
        logger.log(Level.INFO, "SSP report cleanup scheduler ended");
    }

    /**
     * Delete Records from SSPUsageReport
     */
    private void deleteRecordFromSSPUsageReport() {
        Timestamp deleteTime = sspUsageReportUtils.longToTimestamp(getTimeCriteriaForDeleteOp());
        Criteria dateCriteria = new Criteria(new Column("SSPUsageReport", "ACTION_LAUNCH_TIME"), deleteTime, 6);
        logger.log(Level.INFO, "Deleting SSP Usage Date where time <= " + deleteTime.toString());
        DeleteQuery deleteQuery = new DeleteQueryImpl("SSPUsageReport");
        deleteQuery.setCriteria(dateCriteria);
        try {
            Persistence persistence = (Persistence) BeanUtil.lookup("Persistence");
            persistence.delete(deleteQuery);
        } catch (DataAccessException ex) {
            logger.log(Level.SEVERE, "DataAccessException while deleting rows from SSPUsageReport. Message :: " + ex.getMessage(), ex);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while deleting rows from SSPUsageReport. Message :: " + e.getMessage(), e);
        }
        // This message is logged even after one of the catches above has handled a failure.
        logger.log(Level.INFO, "Successfully deleted old records from SSPUsageReport");
    }

    /**
     * Get Time Criteria for DB delete operation
     */
    private long getTimeCriteriaForDeleteOp() {
        // The calendar works in UTC, so the end-of-day fields set below refer to UTC and not to
        // the server's local zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(new Date().getTime());

        // Calendar clamps the day when the target month is shorter. From January 31, seven months
        // back is June 30.
        calendar.add(Calendar.MONTH, -7);

        // Last day of the month, then PM with the maximum 12-hour value of 11, then 59, 59 and 999
        // minus 1. From January 31 this gives June 30, 23:59:59.998 UTC.
        calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
        calendar.set(Calendar.AM_PM, Calendar.PM);
        calendar.set(Calendar.HOUR, calendar.getActualMaximum(Calendar.HOUR));
        calendar.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calendar.getActualMaximum(Calendar.MILLISECOND)-1);

        return calendar.getTimeInMillis();
    }
}
