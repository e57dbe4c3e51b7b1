/*
 * Tests the database backup endpoints of a server started once for the class, calling them over
 * HTTP with Basic sign-in as admin, and the scheduled backup task those saved settings drive.
 * call() sends GET when there is no body, PUT for the "backup" path and POST for any other path.
 * All tests share the one server and its stored settings, while backupDir is a fresh folder for
 * each test. Tests that set mail.host or mail.port clear them in finally blocks, so later saves
 * and backups run with no mail server configured.
 */
package com.me.ems.onpremise.database.api.v1.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.dconpremise.start.DCStarter;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.ems.onpremise.database.core.ScheduledDBBackupTask;
import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Properties;
import java.util.TimeZone;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.mail.SmtpStandIn;

class ScheduleDBBackupControllerTest {

    /**
     * Port the started server listens on; set once in start() and read by every call().
     */
    private static int port;

    /**
     * JUnit injects a new empty folder into this instance field for each test method, so backups
     * of one test never count in another.
     */
    @TempDir
    Path backupDir;

    @BeforeAll
    static void start() throws Exception {
        // Whatever this property holds, the tests reach the server only on the port startServer
        // returns.
        System.setProperty("http.port", "0");
        // Must match the password in the Basic credential that call() sends.
        System.setProperty("admin.password", "Admin#test1");
        // A fresh server home for each run of the class, so no settings or files from an earlier
        // run are seen.
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        port = DCStarter.startServer();
    }

    @AfterAll
    static void stop() {
        DCStarter.stopServer();
    }

    private static HttpResponse<String> call(String path, String contentType, String body) throws Exception {
        // The Basic credential is "admin:Admin#test1", UTF-8 encoded and then Base64 encoded, as
        // HTTP Basic sign-in expects.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/emsapi/database/" + path))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:Admin#test1".getBytes(StandardCharsets.UTF_8)));
        // A null body means a plain GET with no Content-Type; otherwise "backup" is written with
        // PUT and other paths such as "checkBackupPath" with POST.
        request = body == null ? request.GET() : request.header("Content-Type", contentType)
                .method(path.equals("backup") ? "PUT" : "POST", HttpRequest.BodyPublishers.ofString(body));
        // A new client per call; the response body is read as a string so tests can parse JSON or
        // show it in assertion messages.
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void backupIsScheduledDailyAndWritesProtectedBackupsKeepingTheNewest() throws Exception {
        String checkPath = "application/checkPathAccessible.v1+json";
        // An existing absolute folder is accepted, while a relative path is answered with 400.
        assertEquals(200, call("checkBackupPath", checkPath, new JSONObject().put("backupDir", backupDir.toString()).toString()).statusCode());
        assertEquals(400, call("checkBackupPath", checkPath, new JSONObject().put("backupDir", "relative/folder").toString()).statusCode());

        // an afternoon time on the 24-hour clock, in a zone other than the server's
        String zone = TimeZone.getDefault().getID().equals("Asia/Kolkata") ? "America/New_York" : "Asia/Kolkata";
        String save = "application/saveDatabaseBackup.v1+json";
        // noOfBackup 1 keeps only the newest backup. The backup password is sent as Base64 of its
        // UTF-16LE bytes, together with isPWDChanged true.
        JSONObject settings = new JSONObject().put("dailyTime", "14:51:42").put("timezone", zone).put("noOfBackup", 1)
                .put("backupDir", backupDir.toString()).put("isPWDChanged", true).put("enableEmailAlert", false)
                .put("newBackupPassword", Base64.getEncoder().encodeToString("Backup#2024x".getBytes(StandardCharsets.UTF_16LE)));
        HttpResponse<String> saved = call("backup", save, settings.toString());
        // The response body is the failure message, so a refused save shows the server's reason.
        assertEquals(201, saved.statusCode(), saved.body());

        // A GET on "backup" returns the stored settings, so these asserts check that the save kept
        // each value unchanged, including the time zone that differs from the server's.
        JSONObject info = new JSONObject(call("backup", null, null).body());
        assertEquals("14:51:42", info.get("dailyTime"));
        assertEquals(zone, info.get("timezone"));
        assertEquals(backupDir.toString(), info.get("backupDir"));
        // Saving a password turns enablePasswordProtection on.
        assertEquals(true, info.get("enablePasswordProtection"));

        ScheduledDBBackupTask task = new ScheduledDBBackupTask();
        task.executeTask(new Properties());
        // Puts the second run more than a second after the first, so the two runs happen in
        // different seconds.
        Thread.sleep(1100);
        task.executeTask(new Properties());
        File[] backups = backupDir.toFile().listFiles();
        // Two runs with noOfBackup 1 leave exactly one file, so the older backup was removed.
        assertEquals(1, backups.length);
        assertTrue(backups[0].getName().startsWith("DBBackup_") && backups[0].length() > 0);

        // a weak password is refused; with a password set, a mail server is needed from now on
        settings.put("newBackupPassword", Base64.getEncoder().encodeToString("weak".getBytes(StandardCharsets.UTF_16LE)));
        // With a mail host set, the save gets as far as judging the password and refuses "weak"
        // with SDBBCK002.
        System.setProperty("mail.host", "localhost");
        try {
            assertEquals("SDBBCK002", new JSONObject(call("backup", save, settings.toString()).body()).getString("error_code"));
        } finally {
            // Cleared even if the assert fails, so no other save or test sees a mail host.
            System.clearProperty("mail.host");
        }
        // The same settings with no mail host are refused with SDBBCK010 instead, because a
        // password is being set.
        assertEquals("SDBBCK010", new JSONObject(call("backup", save, settings.toString()).body()).getString("error_code"));
        // Removes the stored backup password, so later tests on the shared server start without
        // one.
        SyMUtil.deleteSyMParameter("DB_BACKUP_PASSWORD");
    }

    @Test
    void aFolderBesideTheServerHomeWithTheSameStartIsAValidBackupFolder() throws Exception {
        String checkPath = "application/checkPathAccessible.v1+json";
        // A sibling folder whose path is the installation directory followed by "-backups"; it
        // starts with the same characters but lies outside that directory.
        File beside = new File(SyMUtil.getInstallationDir() + "-backups");
        try {
            assertEquals(200, call("checkBackupPath", checkPath, new JSONObject().put("backupDir", beside.getPath()).toString()).statusCode());
        } finally {
            // Removes the folder if the check left one behind.
            Files.deleteIfExists(beside.toPath());
        }
        // A folder inside the installation directory is refused with 400, unlike the sibling with
        // the same leading characters.
        assertEquals(400, call("checkBackupPath", checkPath, new JSONObject().put("backupDir", new File(SyMUtil.getInstallationDir(), "backups").getPath()).toString()).statusCode());
    }

    @Test
    void dailyBackupRunsWhenDueAndAgainAtItsTimeOfDay() throws Exception {
        // No password and noOfBackup 2, so two backups could be kept; the count asserted below
        // then shows how many runs happened.
        JSONObject settings = new JSONObject().put("dailyTime", "03:04:05").put("timezone", "UTC").put("noOfBackup", 2).put("enableEmailAlert", false)
                .put("backupDir", backupDir.toString());
        assertEquals(201, call("backup", "application/saveDatabaseBackup.v1+json", settings.toString()).statusCode());
        // The backup schedule's row is found by scheduler name; its NEXT_EXEC_TIME is the next due
        // run in epoch milliseconds.
        Criteria byName = new Criteria(Column.getColumn("SchedulerClasses", "SCHEDULER_NAME"), "ScheduledDBBackupTaskScheduler", QueryConstants.EQUAL);
        DataObject scheduleDO = DataAccess.get("SchedulerClasses", byName);
        Row schedule = scheduleDO.getFirstRow("SchedulerClasses");
        Long next = (Long) schedule.get("NEXT_EXEC_TIME");
        // the runs of the last two days are due
        schedule.set("NEXT_EXEC_TIME", next - 2 * 86400000L);
        scheduleDO.updateRow(schedule);
        // updateRow only marks the row changed in the DataObject, and DataAccess.update writes it
        // back to the database so the scheduler sees it.
        DataAccess.update(scheduleDO);
        // Audit rows of this schedule are keyed by its SCHEDULER_CLASS_ID and show that a run took
        // place.
        Criteria runs = new Criteria(Column.getColumn("Schedule_Audit", "SCHEDULE_ID"), schedule.get("SCHEDULER_CLASS_ID"), QueryConstants.EQUAL);
        // Polls every 100 ms, up to 100 times or about ten seconds, until the scheduler records a
        // run.
        for (int wait = 0; wait < 100 && DataAccess.get("Schedule_Audit", runs).isEmpty(); wait++) {
            Thread.sleep(100);
        }
        // Two missed days produce one backup, not two.
        assertEquals(1, backupDir.toFile().list().length);
        // Example: if next was T, it was set to T minus two days, and after the run it is T again
        // rather than T minus one day, so the schedule jumps to the next future 03:04:05.
        assertEquals(next, DataAccess.get("SchedulerClasses", byName).getFirstValue("SchedulerClasses", "NEXT_EXEC_TIME"));
        assertEquals("03:04:05", new JSONObject(call("backup", null, null).body()).get("dailyTime"));
    }

    @Test
    void aFailedBackupIsMailedToTheSavedAddressWhenTheAlertIsOn() throws Exception {
        SmtpStandIn smtp = new SmtpStandIn();
        System.setProperty("mail.host", "127.0.0.1");
        System.setProperty("mail.port", String.valueOf(smtp.start(0)));
        try {
            JSONObject settings = new JSONObject().put("dailyTime", "05:06:07").put("timezone", "UTC").put("noOfBackup", 2)
                    .put("backupDir", backupDir.toString()).put("enableEmailAlert", true).put("emailID", "backup-alert-i69@example.com");
            assertEquals(201, call("backup", "application/saveDatabaseBackup.v1+json", settings.toString()).statusCode());
            // This first run succeeds and leaves one backup in the folder.
            new ScheduledDBBackupTask().executeTask(new Properties());
            assertEquals(1, backupDir.toFile().list().length);
            // the folder becomes a file: the next backup cannot be written
            Files.delete(backupDir.resolve(backupDir.toFile().list()[0]));
            Files.delete(backupDir);
            Files.writeString(backupDir, "not a folder");
            new ScheduledDBBackupTask().executeTask(new Properties());
            // Polls every 100 ms, up to 1200 times, which is the two minutes named in the assert
            // message.
            for (int wait = 0; wait < 1200 && smtp.getMails().isEmpty(); wait++) {
                Thread.sleep(100);
            }
            assertEquals(1, smtp.getMails().size(), "no single mail of the failed backup within two minutes");
            String mail = smtp.getMails().get(0);
            assertTrue(mail.contains("To: backup-alert-i69@example.com"), mail);
            // The subject names the backup folder path, so the mail identifies which backup
            // failed.
            assertTrue(mail.contains("Subject: The database backup to " + backupDir + " failed"), mail);

            // switched off, the next failed backup mails no one; switched on again, it mails the new address
            for (boolean alert : new boolean[]{false, true}) {
                // Before each save a real folder is put back, and before each run it is replaced
                // by a file again, so every run in the loop fails.
                Files.delete(backupDir);
                Files.createDirectory(backupDir);
                settings.put("enableEmailAlert", alert).put("emailID", "backup-alert-i72-" + alert + "@example.com");
                assertEquals(201, call("backup", "application/saveDatabaseBackup.v1+json", settings.toString()).statusCode());
                assertEquals(alert, new JSONObject(call("backup", null, null).body()).get("enableEmailAlert"));
                Files.delete(backupDir);
                Files.writeString(backupDir, "not a folder");
                new ScheduledDBBackupTask().executeTask(new Properties());
            }
            // Waits, up to two minutes, for a second mail.
            for (int wait = 0; wait < 1200 && smtp.getMails().size() < 2; wait++) {
                Thread.sleep(100);
            }
            // The second mail goes to the -true address, so the pass with the alert switched off
            // mailed no one; otherwise that pass's -false address would be second.
            assertTrue(smtp.getMails().get(1).contains("To: backup-alert-i72-true@example.com"), smtp.getMails().get(1));
        } finally {
            // The folder path is left as a file at this point, so it is removed here whether or
            // not the test passed.
            Files.deleteIfExists(backupDir);
            System.clearProperty("mail.host");
            System.clearProperty("mail.port");
            smtp.stop();
        }
    }

    @Test
    void savingARelativeFolderAnswersThatThePathIsInvalid() throws Exception {
        JSONObject settings = new JSONObject().put("dailyTime", "06:07:08").put("timezone", "UTC").put("noOfBackup", 1).put("enableEmailAlert", false)
                .put("backupDir", "relative/folder");
        HttpResponse<String> saved = call("backup", "application/saveDatabaseBackup.v1+json", settings.toString());
        // A relative folder is refused on save with 400, as it was by checkBackupPath, and the
        // body carries SDBBCK008.
        assertEquals(400, saved.statusCode());
        assertEquals("SDBBCK008", new JSONObject(saved.body()).getString("error_code"), saved.body());
    }
}
