package com.me.devicemanagement.onpremise.server.task;

import com.me.devicemanagement.onpremise.start.util.NginxServerUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Daily rotation of the web server's access logs in logs/access_logs: the logs nginx writes
 * (access_agent_log, access_other_log, nginx_error, versioned as _v3 ...) are renamed with the
 * day of month, old days are removed, and the rotated files are kept in logs/access_logs.zip
 * between runs.
 */
public class AccessLogAnalysisUtil {

    private static final Logger LOGGER = Logger.getLogger("NginxAccessLog");
    private static final Pattern ACTIVE_LOG = Pattern.compile("(access_agent_log|access_other_log|nginx_error)(_v\\d+)?\\.log");
    private static AccessLogAnalysisUtil instance = null;

    public static synchronized AccessLogAnalysisUtil getInstance() {
        if (instance == null) {
            instance = new AccessLogAnalysisUtil();
        }
        return instance;
    }

    private File getLogsFolder() {
        return new File(System.getProperty("server.home", "."), "logs");
    }

    private File getAccessLogFolder() {
        return new File(getLogsFolder(), "access_logs");
    }

    private File getAccessLogZip() {
        return new File(getLogsFolder(), "access_logs.zip");
    }

    /** Puts the rotated logs kept in access_logs.zip back into the folder. */
    public void unzipAccessLogs() throws Exception {
        File zip = getAccessLogZip();
        if (!zip.exists()) {
            return;
        }
        File folder = getAccessLogFolder();
        folder.mkdirs();
        try (ZipFile zipFile = new ZipFile(zip)) {
            for (ZipEntry entry : java.util.Collections.list(zipFile.entries())) {
                File target = new File(folder, new File(entry.getName()).getName());
                try (InputStream in = zipFile.getInputStream(entry)) {
                    Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        Files.delete(zip.toPath());
    }

    /** Renames each log nginx writes to its name with the given day, then has nginx reopen them. */
    public void rotateNginxLog(String day) throws Exception {
        File[] files = getAccessLogFolder().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            Matcher matcher = ACTIVE_LOG.matcher(file.getName());
            if (matcher.matches()) {
                String rotatedName = matcher.group(1) + (matcher.group(2) != null ? matcher.group(2) : "") + "_" + day + ".log";
                Files.move(file.toPath(), new File(file.getParentFile(), rotatedName).toPath(), StandardCopyOption.REPLACE_EXISTING);
                LOGGER.log(Level.INFO, "Rotated {0} to {1}", new Object[]{file.getName(), rotatedName});
            }
        }
        try {
            NginxServerUtils.reloadNginxServer();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to make nginx reopen its logs", e);
        }
    }

    /** Removes the web container's access logs of earlier days (localhost_access_log.yyyy-MM-dd.txt). */
    public void removeTomcatAccessBackupLogs() {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        File[] files = getLogsFolder().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (name.startsWith("localhost_access_log") && !name.contains(today) && !file.delete()) {
                LOGGER.log(Level.WARNING, "Unable to delete {0}", name);
            }
        }
    }

    /**
     * Deletes from the folder every rotated log not named in retainedFiles (the logs nginx is
     * writing stay). False when the folder is missing or a file could not be deleted.
     */
    public boolean zipLogsAndCleanDirectory(String folderPath, List retainedFiles, int logExpiryDays) {
        File[] files = new File(folderPath).listFiles();
        if (files == null) {
            LOGGER.log(Level.INFO, "No access log folder {0}", folderPath);
            return false;
        }
        boolean result = true;
        for (File file : files) {
            String name = file.getName();
            if (file.isFile() && !retainedFiles.contains(name) && !ACTIVE_LOG.matcher(name).matches()) {
                LOGGER.log(Level.INFO, "Deleting access log {0}, older than {1} days", new Object[]{name, logExpiryDays});
                result &= file.delete();
            }
        }
        return result;
    }

    /** Moves the rotated logs of the folder into access_logs.zip. */
    public void zipAccessLogFolder() throws Exception {
        File[] files = getAccessLogFolder().listFiles();
        if (files == null) {
            return;
        }
        int zipped = 0;
        try (OutputStream out = new FileOutputStream(getAccessLogZip()); ZipOutputStream zip = new ZipOutputStream(out)) {
            for (File file : files) {
                if (file.isFile() && !ACTIVE_LOG.matcher(file.getName()).matches()) {
                    zip.putNextEntry(new ZipEntry(file.getName()));
                    Files.copy(file.toPath(), zip);
                    zip.closeEntry();
                    zipped++;
                }
            }
        }
        for (File file : files) {
            if (file.isFile() && !ACTIVE_LOG.matcher(file.getName()).matches()) {
                Files.delete(file.toPath());
            }
        }
        LOGGER.log(Level.INFO, "{0} access logs kept in {1}", new Object[]{zipped, getAccessLogZip()});
    }
}
