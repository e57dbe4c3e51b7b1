package com.me.devicemanagement.onpremise.start.util;

import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The nginx front web server of the installation (folder nginx under the server home), when one
 * is installed and running; otherwise the embedded container serves alone.
 */
public class NginxServerUtils {
    private static final Logger LOGGER = Logger.getLogger(NginxServerUtils.class.getName());

    private static File getNginxHome() {
        return new File(SyMUtil.getInstallationDir(), "nginx");
    }

    private static File getPidFile() {
        return new File(getNginxHome(), "logs" + File.separator + "nginx.pid");
    }

    public static boolean isNginxServerRunning() {
        try {
            File pidFile = getPidFile();
            if (!pidFile.exists()) {
                return false;
            }
            long pid = Long.parseLong(new String(Files.readAllBytes(pidFile.toPath()), StandardCharsets.UTF_8).trim());
            return ProcessHandle.of(pid).map(ProcessHandle::isAlive).orElse(false);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Unable to find whether nginx is running", ex);
            return false;
        }
    }

    /** Time nginx was started (its pid file written), 0 when it is not running. */
    public static long getNginxStartTime() {
        return isNginxServerRunning() ? getPidFile().lastModified() : 0L;
    }

    /** Makes a running nginx read its configuration again. */
    public static void reloadNginxServer() throws Exception {
        if (!isNginxServerRunning()) {
            LOGGER.log(Level.INFO, "nginx is not running, nothing to reload");
            return;
        }
        File nginx = new File(getNginxHome(), "sbin" + File.separator + "nginx");
        Process process = new ProcessBuilder(nginx.getPath(), "-p", getNginxHome().getPath(), "-s", "reload").redirectErrorStream(true).start();
        int exitCode = process.waitFor();
        LOGGER.log(Level.INFO, "nginx reload exited with {0}", exitCode);
    }
}
