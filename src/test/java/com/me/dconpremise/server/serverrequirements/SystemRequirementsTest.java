/*
 * Runs the scheduled system-requirements check end to end. A requirements file whose smallest tier
 * asks for 4096 GB of memory makes the server fall short. The SystemReqValidationScheduler row is
 * made due, the scheduler is started, and the test polls the MsgStatus table until the alert row
 * appears. It then reads the SystemInfo.conf that the run wrote, and finally switches the
 * VALIDATE_MINIMUM_SYS_REQUIREMENT server parameter off to see the alert hidden again.
 */
package com.me.dconpremise.server.serverrequirements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.dconpremise.server.serverrequirements.manager.SystemRequirementsCalculator;
import com.me.dconpremise.server.serverrequirements.manager.SystemRequirementsManager;
import com.me.dconpremise.server.serverrequirements.utils.ServerRequirementsHelper;
import com.me.dconpremise.server.task.SystemReqValidationTask;
import com.me.devicemanagement.framework.server.scheduler.SchedulerProviderImpl;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SystemRequirementsTest {

    private static final long GB = 1024L * 1024 * 1024;

    /** The shipped requirements, with the smallest tier asking for more memory than any test machine has. */
    @BeforeAll
    static void requirementsFile() throws Exception {
        JSONObject requirements;
        try (InputStream in = SystemRequirementsTest.class.getClassLoader().getResourceAsStream("conf/SystemRequirements.json")) {
            requirements = new JSONObject(new String(in.readAllBytes()));
        }
        // The 250 tier's RAM value becomes 4096, which the assertion below reads back as 4096 * GB
        // bytes.
        requirements.getJSONObject("250").getJSONObject("DetailedInfo").getJSONObject("Endpoint Central Server")
                .getJSONObject("RAM size").put("value", "4096");
        Path conf = Files.createDirectories(Path.of(SyMUtil.getInstallationDir(), "conf"));
        Files.writeString(conf.resolve("SystemRequirements.json"), requirements.toString());
        // Deleting SystemInfo.conf means the file read later can only have been written by the
        // scheduled run.
        Files.deleteIfExists(conf.resolve("SystemInfo.conf"));
    }

    private static Row alert() throws Exception {
        // Finds the alert's MsgStatus row by message name; null means no alert has been raised
        // yet.
        DataObject status = DataAccess.get("MsgStatus", new Criteria(Column.getColumn("MsgStatus", "MSG_NAME"), ServerRequirementsHelper.ALERT_MESSAGE, QueryConstants.EQUAL));
        return status.isEmpty() ? null : status.getFirstRow("MsgStatus");
    }

    @Test
    void theDailyCheckShowsTheAlertWhenTheServerFallsShort() throws Exception {
        assertNull(alert());
        DataObject scheduleDO = DataAccess.get("SchedulerClasses", new Criteria(Column.getColumn("SchedulerClasses", "SCHEDULER_NAME"), "SystemReqValidationScheduler", QueryConstants.EQUAL));
        Row schedule = scheduleDO.getFirstRow("SchedulerClasses");
        // Sets the next execution time to now, so the task is due as soon as the scheduler starts.
        schedule.set("NEXT_EXEC_TIME", System.currentTimeMillis());
        scheduleDO.updateRow(schedule);
        DataAccess.update(scheduleDO);
        SchedulerProviderImpl.getInstance().start();
        // Polls every 100 ms for at most 200 tries, about 20 seconds. If no alert appears, the
        // IS_HIDDEN read below gets null from alert() and the test fails there.
        for (int wait = 0; wait < 200 && alert() == null; wait++) {
            Thread.sleep(100);
        }
        // Stopped once the alert appears, before the state it left is checked.
        SchedulerProviderImpl.getInstance().stop();

        assertFalse((Boolean) alert().get("IS_HIDDEN"));
        Properties systemInfo = new Properties();
        try (InputStream in = new FileInputStream(Path.of(SyMUtil.getInstallationDir(), "conf", "SystemInfo.conf").toFile())) {
            systemInfo.load(in);
        }
        // the licence's 50 computers, sized by the 250 tier: 4096 GB of memory against this machine's
        assertEquals("50", systemInfo.getProperty("computerCount"));
        assertEquals(String.valueOf(4096 * GB), SystemRequirementsCalculator.getInstance(null, null, null).getRequirementProps().getProperty("RAM"));

        // switched off, the next run hides the alert again
        SyMUtil.updateServerParameter("VALIDATE_MINIMUM_SYS_REQUIREMENT", "false");
        // After the parameter is switched off, both the task run and a direct
        // checkAndAlertMinimumSystemRequirement(true) are called; only then is IS_HIDDEN expected
        // to be true.
        new SystemReqValidationTask().executeTask(new Properties());
        SystemRequirementsManager.getInstance().checkAndAlertMinimumSystemRequirement(true);
        assertTrue((Boolean) alert().get("IS_HIDDEN"));
    }
}
