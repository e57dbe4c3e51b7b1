/*
 * Runs the server-profile tool twice in a separate JVM against the same temporary server home.
 * After the first calculation, the test overwrites websettings.conf so it holds only a stale
 * dedicated-UI connection count of 5. It then recalculates and expects
 * tomcat.dedicatedui.maxthreadconn to equal tomcat.maxConnections again.
 */
package com.me.dconpremise.server.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.me.devicemanagement.onpremise.start.StartupUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** The server-profile tool, run as the installation runs it: a JVM of its own, which it ends. */
class ServerProfileUtilTest {

    /**
     * Launches the tool with this JVM's java binary and class path, and its output is shown with
     * the test's own. The method waits up to 120 seconds and expects exit code 0. exitValue throws
     * IllegalThreadStateException if the process is still running after the wait.
     */
    private static void runTool(Path home, String argument) throws Exception {
        Process tool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Dserver.home=" + home,
                ServerProfileUtil.class.getName(), argument).inheritIO().start();
        tool.waitFor(120, TimeUnit.SECONDS);
        assertEquals(0, tool.exitValue());
    }

    @Test
    void aRecalculationOnUnchangedHardwareStillBringsTheDedicatedUiConnectionsBackToTheWebServersLimit() throws Exception {
        Path home = Files.createTempDirectory("server-home");
        runTool(home, "calc");
        String websettings = home.resolve("conf").resolve("websettings.conf").toString();
        Properties stale = new Properties();
        stale.setProperty("tomcat.dedicatedui.maxthreadconn", "5");
        StartupUtil.storeProperties(stale, websettings);

        runTool(home, "calc");
        Properties settings = StartupUtil.getProperties(websettings);
        assertEquals(settings.getProperty("tomcat.maxConnections"), settings.getProperty("tomcat.dedicatedui.maxthreadconn"));
    }
}
