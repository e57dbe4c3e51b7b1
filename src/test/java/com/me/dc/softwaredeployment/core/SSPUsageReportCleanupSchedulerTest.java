/*
 * Runs the task registered as "SSPUsageReportCleanupScheduler" in SchedulerClasses against three
 * usage rows of different ages. It checks that only the oldest row is deleted. The class is found
 * by its scheduler name, built with its no-argument constructor, and run through executeTask with
 * empty properties.
 */
package com.me.dc.softwaredeployment.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.sql.Timestamp;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class SSPUsageReportCleanupSchedulerTest {

    private static final long DAY = 86400000L;

    /**
     * Stores an install usage row with only a package id, the action and a launch time. The
     * package id serves purely as a marker of which row survives.
     */
    private static void addUsage(long packageId, long launchTime) throws Exception {
        Row row = new Row("SSPUsageReport");
        row.set("PACKAGE_ID", packageId);
        row.set("ACTION_TYPE", SSPUsageReportUtils.installAction);
        row.set("ACTION_LAUNCH_TIME", new Timestamp(launchTime));
        DataObject dataObject = new WritableDataObject();
        dataObject.addRow(row);
        DataAccess.add(dataObject);
    }

    @Test
    void scheduledRunDeletesOnlyUsageOlderThanSevenMonths() throws Exception {
        // Clearing the table first makes the counts below see only the three rows added here.
        DataAccess.delete("SSPUsageReport", (Criteria) null);
        long now = System.currentTimeMillis();
        // Ages of 250, 150 and 0 days sit on either side of a seven-month cutoff of roughly 210
        // days, so only package 1's row is old enough to go.
        addUsage(1L, now - 250 * DAY);
        addUsage(2L, now - 150 * DAY);
        addUsage(3L, now);

        DataObject schedule = DataAccess.get("SchedulerClasses", new Criteria(Column.getColumn("SchedulerClasses", "SCHEDULER_NAME"),
                "SSPUsageReportCleanupScheduler", QueryConstants.EQUAL));
        String taskClass = (String) schedule.getFirstValue("SchedulerClasses", "CLASS_NAME");
        ((SchedulerExecutionInterface) Class.forName(taskClass).getDeclaredConstructor().newInstance()).executeTask(new Properties());

        DataObject left = DataAccess.get("SSPUsageReport", (Criteria) null);
        // Two rows are left, and the second query confirms that the missing one is package 1's.
        assertEquals(2, left.size("SSPUsageReport"));
        assertEquals(0, DataAccess.get("SSPUsageReport", new Criteria(Column.getColumn("SSPUsageReport", "PACKAGE_ID"), 1L, QueryConstants.EQUAL)).size("SSPUsageReport"));
    }
}
