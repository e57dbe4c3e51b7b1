/*
 * Runs the access-log task once against a temporary server home and checks the result on disk. The
 * test makes nginx look as if it is running by writing the current JVM's pid into
 * nginx/logs/nginx.pid. It seeds two live access logs, one log dated ten days back and one old
 * localhost log. It then expects the two live logs to be in logs/access_logs.zip under yesterday's
 * day suffix, the access_logs folder to be empty and the localhost log to be deleted.
 */
package com.me.dconpremise.server.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AccessLogAnalysisTaskTest {

    @TempDir
    Path home;

    @Test
    void yesterdaysLogsAreRotatedAndOnlyTheRetainedDaysKept() throws Exception {
        // The task is pointed at the temporary folder, and every path below is resolved under it.
        System.setProperty("server.home", home.toString());
        // nginx counts as running while its pid file names a live process (this one)
        Path pidFile = Files.createDirectories(home.resolve("nginx/logs")).resolve("nginx.pid");
        Files.writeString(pidFile, String.valueOf(ProcessHandle.current().pid()));
        Path accessLogs = Files.createDirectories(home.resolve("logs/access_logs"));
        Files.writeString(accessLogs.resolve("access_agent_log.log"), "GET /agent");
        Files.writeString(accessLogs.resolve("access_other_log_v3.log"), "GET /other");
        // The suffix is the two-digit day of the month of the previous day, so a run on the 8th
        // gives "07". Both expected zip entry names carry it.
        String yesterday = new SimpleDateFormat("dd").format(new Date(System.currentTimeMillis() - 86400000));
        // Ten days back falls outside a seven-day window, so this file is expected neither in the
        // zip nor left in the folder.
        String dayOutsideWeek = new SimpleDateFormat("dd").format(new Date(System.currentTimeMillis() - 10 * 86400000L));
        Files.writeString(accessLogs.resolve("access_agent_log_" + dayOutsideWeek + ".log"), "old");
        Files.writeString(home.resolve("logs/localhost_access_log.2020-01-01.txt"), "old");

        new AccessLogAnalysisTask().executeTask(new Properties());

        File zip = home.resolve("logs/access_logs.zip").toFile();
        assertTrue(zip.exists());
        List<String> kept;
        try (ZipFile zipFile = new ZipFile(zip)) {
            // Entry names are sorted so the comparison does not depend on the order of entries in
            // the zip.
            kept = Collections.list(zipFile.entries()).stream().map(e -> e.getName()).sorted().collect(Collectors.toList());
        }
        assertEquals(List.of("access_agent_log_" + yesterday + ".log", "access_other_log_v3_" + yesterday + ".log"), kept);
        assertEquals(0, accessLogs.toFile().list().length);
        assertFalse(home.resolve("logs/localhost_access_log.2020-01-01.txt").toFile().exists());
    }
}
