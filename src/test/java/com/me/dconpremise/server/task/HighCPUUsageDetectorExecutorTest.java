/*
 * Checks that the high-CPU detector runs from its own schedule. The test marks the
 * HighCPUUsageDetectorScheduler row due now, starts the scheduler and polls Schedule_Audit for
 * that schedule's run. It then reads the CPU_Usage_Details server parameter. It accepts either no
 * value or a JSON object that holds both the peak duration key and the peak percentage key.
 */
package com.me.dconpremise.server.task;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.scheduler.SchedulerProviderImpl;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class HighCPUUsageDetectorExecutorTest {

    @Test
    void theDetectorRunsFromItsScheduleAndKeepsOnlyWellFormedPeakRecords() throws Exception {
        DataObject scheduleDO = DataAccess.get("SchedulerClasses", new Criteria(Column.getColumn("SchedulerClasses", "SCHEDULER_NAME"), "HighCPUUsageDetectorScheduler", QueryConstants.EQUAL));
        Row schedule = scheduleDO.getFirstRow("SchedulerClasses");
        schedule.set("NEXT_EXEC_TIME", System.currentTimeMillis());
        scheduleDO.updateRow(schedule);
        DataAccess.update(scheduleDO);
        Criteria runs = new Criteria(Column.getColumn("Schedule_Audit", "SCHEDULE_ID"), schedule.get("SCHEDULER_CLASS_ID"), QueryConstants.EQUAL);
        SchedulerProviderImpl.getInstance().start();
        // The loop waits for up to 200 polls of 100 ms, about 20 seconds, and stops early once an
        // audit row appears.
        for (int wait = 0; wait < 200 && DataAccess.get("Schedule_Audit", runs).size("Schedule_Audit") == 0; wait++) {
            Thread.sleep(100);
        }
        SchedulerProviderImpl.getInstance().stop();

        assertTrue(DataAccess.get("Schedule_Audit", runs).size("Schedule_Audit") > 0);
        // a peak (60 % of the processors by default) is recorded with its start, length and height
        String today = SyMUtil.getServerParameter("CPU_Usage_Details");
        // A null parameter passes, because a run that sees no peak may store nothing.
        assertTrue(today == null || new JSONObject(today).has("PeakJvmDurationInMinutes") && new JSONObject(today).has("JvmPeakPercentage"));
    }
}
