/*
 * Checks that a scheduled inventory summary run finishes and raises exactly one alert for the last
 * scheduled scan while a wake-on-LAN task also exists. The test starts a full server on a free
 * port with a fresh home directory and schedules the wake-on-LAN task first. It then writes linked
 * rows for a completed scan task and its audit, and makes the summary scheduler due at once. Last,
 * it polls until the InvSummaryGenerationTask row reads COMPLETED and counts the Alerts rows tied
 * to task 9091.
 */
package com.adventnet.sym.server.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.sym.server.tools.WolTaskExecutor;
import com.me.dconpremise.start.DCStarter;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import org.junit.jupiter.api.Test;

/** The scheduled inventory summary raises the alerts of the last scheduled scan while a wake-on-LAN task exists. */
class InvSummaryAlertsTest {

    @Test
    void theSummaryCompletesAndRaisesTheScansAlertsBesideAWakeOnLanTask() throws Exception {
        // Port 0 lets the system pick any free port, so parallel or repeated runs don't clash on a
        // fixed one.
        System.setProperty("http.port", "0");
        // Each run gets its own empty server home, so files from earlier runs can't leak in.
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        // The server must be up before any data access; the finally block stops it even when an
        // assertion fails.
        DCStarter.startServer();
        try {
            // The rows link by id: software 9071 is installed on computer 9061, audit 9081 covers
            // 9061, task 9091 is the completed scheduled scan, and the admin's
            // SCHEDULED_AUDIT_ID_1 parameter points at audit 9081. The final UPDATE sets
            // NEXT_EXEC_TIME to 0, so the summary scheduler is already due.
            String[] rows = {
                "INSERT INTO InvSW (SOFTWARE_ID, SOFTWARE_NAME, ACCESS_TYPE) VALUES (9071, 'Game', 2)",
                "INSERT INTO InvSWInstalled (COMPUTER_ID, SOFTWARE_ID) VALUES (9061, 9071)",
                "INSERT INTO InvAuditToComputerRel (AUDIT_ID, RESOURCE_ID, SCAN_STATUS) VALUES (9081, 9061, 1)",
                "INSERT INTO TaskDetails (TASK_ID, TASKNAME, TYPE, STATUS) VALUES (9091, 'inventory_scheduled_scan', 98, 'COMPLETED')",
                "INSERT INTO ScheduledTaskDetails (TASK_ID) VALUES (9091)",
                "INSERT INTO TaskToCustomerRel (TASK_ID, CUSTOMER_ID) VALUES (9091, 1)",
                "INSERT INTO TaskToUserRel (TASK_ID, USER_ID) SELECT 9091, USER_ID FROM AaaLogin WHERE NAME = 'admin'",
                "INSERT INTO InvTechnicianParams (TECH_ID, PARAM_NAME, PARAM_VALUE) SELECT LOGIN_ID, 'SCHEDULED_AUDIT_ID_1', '9081' FROM AaaLogin WHERE NAME = 'admin'",
                "INSERT INTO InvParams (PARAM_NAME, PARAM_VALUE) VALUES ('FIRST_SUMMARY_GENERATED_TIME', '1')",
                "UPDATE SchedulerClasses SET NEXT_EXEC_TIME = 0 WHERE SCHEDULER_NAME = 'InvSummaryScheduler'"};
            // the patch-database sync's wake-on-LAN task of an automatic deployment
            WolTaskExecutor.scheduleWindowWOLConfigTask(9051L);
            // A single connection and statement run every row in array order and are closed by
            // try-with-resources. The INSERT ... SELECT rows add nothing unless an AaaLogin row
            // named admin exists.
            try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
                for (String row : rows) {
                    statement.executeUpdate(row);
                }
            }
            Criteria summaryTask = new Criteria(Column.getColumn("TaskDetails", "TASKNAME"), "InvSummaryGenerationTask", QueryConstants.EQUAL);
            // Polls at most 100 times with 100 ms sleeps, about 10 seconds, and stops early once
            // the summary task reads COMPLETED.
            for (int wait = 0; wait < 100 && !"COMPLETED".equals(DataAccess.get("TaskDetails", summaryTask).getFirstValue("TaskDetails", "STATUS")); wait++) {
                Thread.sleep(100);
            }
            // Reads the status again after the loop, so a timeout fails here and does not pass
            // unnoticed.
            assertEquals("COMPLETED", DataAccess.get("TaskDetails", summaryTask).getFirstValue("TaskDetails", "STATUS"));
            // Exactly one Alerts row must reference scheduled task 9091.
            assertEquals(1, DataAccess.get("Alerts", new Criteria(Column.getColumn("Alerts", "TASK_ID"), 9091L, QueryConstants.EQUAL)).size("Alerts"));
        } finally {
            DCStarter.stopServer();
        }
    }
}
