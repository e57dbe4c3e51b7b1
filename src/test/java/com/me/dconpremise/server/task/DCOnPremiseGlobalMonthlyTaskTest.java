/*
 * Drives the monthly scheduled job through the real scheduler and checks its cleanups. The test
 * seeds a migrated API key, keys for two integration services, an expired and a live two-factor
 * token, and a key-migration time 31 days old. It also creates a trash folder and two backup
 * folders. It then makes the schedule due, starts the scheduler and polls Schedule_Audit until the
 * run is recorded. Afterwards it expects the migrated key and the MOBILE-APP key to be gone, one
 * token left, trash emptied, only the newest backup kept, a zero bloat reading and a new client
 * root CA with a visible restart message.
 */
package com.me.dconpremise.server.task;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.scheduler.SchedulerProviderImpl;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.server.certificate.client.ClientCertificateGenerator;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DCOnPremiseGlobalMonthlyTaskTest {

    /**
     * Counts every row of the table, because a null criteria selects all rows.
     */
    private static int count(String table) throws Exception {
        return DataAccess.get(table, (Criteria) null).size(table);
    }

    @TempDir
    Path serverHome;

    @Test
    void theMonthlyRunCleansUpTokensBackupsAndMigratedKeys() throws Exception {
        // This is set before any installation path is resolved below.
        System.setProperty("server.home", serverHome.toString());
        add("APIKeyDetails", "API_KEY", "migrated-key", "LOGIN_ID", 1L);
        Long mobileApp = (Long) add("IntegrationService", "NAME", "MOBILE-APP").get("SERVICE_ID");
        Long helpDesk = (Long) add("IntegrationService", "NAME", "HELPDESK").get("SERVICE_ID");
        // There is one key for each service, and afterwards only the HELPDESK key is expected to
        // remain.
        add("APIKeyInfo", "SERVICE_ID", mobileApp);
        add("APIKeyInfo", "SERVICE_ID", helpDesk);
        // One token expired a second ago and the other expires in an hour. The run is expected to
        // drop the first, which takes the count from 2 to 1.
        add("TwoFactorToken", "LOGIN_ID", 1L, "EXPIRY_TIME", System.currentTimeMillis() - 1000L);
        add("TwoFactorToken", "LOGIN_ID", 1L, "EXPIRY_TIME", System.currentTimeMillis() + 3600000L);
        // the keys were migrated 31 days ago
        SyMUtil.updateSyMParameter("API_KEY_MIGRATED_TIMESTAMP", String.valueOf(System.currentTimeMillis() - 31L * 86400000L));
        Path home = Path.of(SyMUtil.getInstallationDir());
        Files.createDirectories(home.resolve("trash/old-config"));
        // Setting the last-modified time to 1000000 ms dates this folder far in the past. That
        // makes newest the most recent backup and older the one expected to be removed.
        Files.createDirectories(home.resolve("ppmbackup/older")).toFile().setLastModified(1000000L);
        Files.createDirectories(home.resolve("ppmbackup/newest"));

        DataObject scheduleDO = DataAccess.get("SchedulerClasses", new Criteria(Column.getColumn("SchedulerClasses", "SCHEDULER_NAME"), "DCOnPremiseGlobalMonthlyScheduler", QueryConstants.EQUAL));
        Row schedule = scheduleDO.getFirstRow("SchedulerClasses");
        // NEXT_EXEC_TIME set to now makes the schedule due as soon as the scheduler starts. The
        // row is written back with DataAccess.update so the new time is stored.
        schedule.set("NEXT_EXEC_TIME", System.currentTimeMillis());
        scheduleDO.updateRow(schedule);
        DataAccess.update(scheduleDO);
        // Audit rows are matched to this schedule through its SCHEDULER_CLASS_ID.
        Criteria runs = new Criteria(Column.getColumn("Schedule_Audit", "SCHEDULE_ID"), schedule.get("SCHEDULER_CLASS_ID"), QueryConstants.EQUAL);
        SchedulerProviderImpl.getInstance().start();
        // the run's audit row is written once the whole task has finished
        for (int wait = 0; wait < 600 && DataAccess.get("Schedule_Audit", runs).size("Schedule_Audit") == 0; wait++) {
            Thread.sleep(100);
        }
        // The scheduler is stopped before the checks so that no later run touches the tables while
        // they are read.
        SchedulerProviderImpl.getInstance().stop();

        assertEquals(0, count("APIKeyDetails"));
        assertEquals(helpDesk, DataAccess.get("APIKeyInfo", (Criteria) null).getFirstValue("APIKeyInfo", "SERVICE_ID"));
        assertEquals(1, count("TwoFactorToken"));
        assertEquals(0, home.resolve("trash").toFile().list().length);
        assertEquals(List.of("newest"), List.of(home.resolve("ppmbackup").toFile().list()));
        // the embedded database keeps no bloat statistics: none is measured, no maintenance message
        assertEquals("0.0", SyMUtil.getServerParameter("tableBloat"));
        assertFalse(DataAccess.get("MsgStatus", new Criteria(Column.getColumn("MsgStatus", "MSG_NAME"), "CONFIGURE_MAINTENANCE_WINDOW", QueryConstants.EQUAL)).size("MsgStatus") > 0);
        // no client root CA was there: it is made, and the console asks for a restart; a valid one is kept
        assertTrue(home.resolve("conf/clientRootCA.crt").toFile().isFile() && home.resolve("conf/clientRootCA.key").toFile().isFile());
        assertEquals(Boolean.FALSE, DataAccess.get("MsgStatus", new Criteria(Column.getColumn("MsgStatus", "MSG_NAME"), "CLIENT_ROOT_CERT_REGEN_RESTART", QueryConstants.EQUAL)).getFirstValue("MsgStatus", "IS_HIDDEN"));
        // This call returns false here because the CA made by the run is already in place.
        assertFalse(ClientCertificateGenerator.getInstance().generateClientRootCACertificateAndKey());
    }
}
