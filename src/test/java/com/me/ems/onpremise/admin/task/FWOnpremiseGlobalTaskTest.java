/*
 * Runs the global task once with HTTPS not enforced and checks that ENABLE_HTTPS stays unset. It
 * then sets enforce.https.communication, moves the task's schedule to now and starts the
 * scheduler. Finally it waits until the scheduled run writes ENABLE_HTTPS=true into the server
 * info properties.
 */
package com.me.ems.onpremise.admin.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.scheduler.SchedulerProviderImpl;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;
import java.nio.file.Files;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class FWOnpremiseGlobalTaskTest {

    @Test
    void theDailyTaskPutsAnEnforcedHttpsInForce() throws Exception {
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        // not enforced: nothing changes
        new FWOnpremiseGlobalTask().executeTask(new Properties());
        assertNull(WebServerUtil.getServerInfoProps().getProperty("ENABLE_HTTPS"));

        WebServerUtil.addOrUpdateWebServerProps("enforce.https.communication", "true");
        DataObject scheduleDO = DataAccess.get("SchedulerClasses", new Criteria(Column.getColumn("SchedulerClasses", "SCHEDULER_NAME"), "FWOnpremiseGlobalScheduler", QueryConstants.EQUAL));
        Row schedule = scheduleDO.getFirstRow("SchedulerClasses");
        // Setting NEXT_EXEC_TIME to the current time makes the schedule due as soon as the
        // scheduler starts.
        schedule.set("NEXT_EXEC_TIME", System.currentTimeMillis());
        scheduleDO.updateRow(schedule);
        DataAccess.update(scheduleDO);
        SchedulerProviderImpl.getInstance().start();
        // Polls every 100 ms for up to 100 tries, about 10 seconds, and stops early once
        // ENABLE_HTTPS appears; the assertion after the loop fails if it never does.
        for (int wait = 0; wait < 100 && WebServerUtil.getServerInfoProps().getProperty("ENABLE_HTTPS") == null; wait++) {
            Thread.sleep(100);
        }
        assertEquals("true", WebServerUtil.getServerInfoProps().getProperty("ENABLE_HTTPS"));
    }
}
