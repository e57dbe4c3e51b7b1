/*
 * Runs the Linux non-security package job through the scheduler and watches its log to learn which
 * patches it picked. Three PMPatchType rows are added with different platform and type values. A
 * handler on PatchManagementLogger captures the first parameter of each message that starts with
 * "Linux non-security packages", and the schedule is then made due. The test expects exactly one
 * such message, and its listed value must name patch 97002 but neither 97001 nor 97003.
 */
package com.me.dconpremise.server.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.scheduler.SchedulerProviderImpl;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.junit.jupiter.api.Test;

class LinuxNonSecurityPackageAutomationTaskTest {

    /**
     * Adds one PMPatchType row with STATUS 1 and the given platform and type. Each call writes its
     * own DataObject.
     */
    private static void patch(long patchId, int platform, int type) throws Exception {
        DataObject dataObject = new WritableDataObject();
        Row row = new Row("PMPatchType");
        row.set("PATCHID", patchId);
        row.set("PLATFORM_ID", platform);
        row.set("STATUS", 1);
        row.set("TYPE", type);
        dataObject.addRow(row);
        DataAccess.add(dataObject);
    }

    @Test
    void theScheduledTaskListsTheLinuxPackagesThatAreNotSecurityUpdates() throws Exception {
        // Only 97002 combines platform 3 with type 3. 97001 differs in type and 97003 differs in
        // platform, so each is a case that must be filtered out.
        patch(97001L, 3, 0);
        patch(97002L, 3, 3);
        patch(97003L, 1, 3);
        List<Object> listed = new ArrayList<>();
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                // String.valueOf turns a missing message into "null", so the prefix check cannot
                // throw. Parameter 0 is the list the job logged.
                if (String.valueOf(record.getMessage()).startsWith("Linux non-security packages")) {
                    listed.add(record.getParameters()[0]);
                }
            }
            public void flush() { }
            public void close() { }
        };
        Logger.getLogger("PatchManagementLogger").addHandler(handler);

        DataObject scheduleDO = DataAccess.get("SchedulerClasses", new Criteria(Column.getColumn("SchedulerClasses", "SCHEDULER_NAME"), "LinuxNonSecurityPackageAutomationScheduler", QueryConstants.EQUAL));
        Row schedule = scheduleDO.getFirstRow("SchedulerClasses");
        schedule.set("NEXT_EXEC_TIME", System.currentTimeMillis());
        scheduleDO.updateRow(schedule);
        DataAccess.update(scheduleDO);
        SchedulerProviderImpl.getInstance().start();
        // The list is filled from the scheduler's thread, so the loop polls it every 100 ms for up
        // to about 20 seconds.
        for (int wait = 0; wait < 200 && listed.isEmpty(); wait++) {
            Thread.sleep(100);
        }
        SchedulerProviderImpl.getInstance().stop();
        // The handler is removed so that it stops collecting from the shared logger after this
        // test.
        Logger.getLogger("PatchManagementLogger").removeHandler(handler);

        assertEquals(1, listed.size());
        assertTrue(listed.get(0).toString().contains("97002") && !listed.get(0).toString().contains("97001") && !listed.get(0).toString().contains("97003"));
    }
}
