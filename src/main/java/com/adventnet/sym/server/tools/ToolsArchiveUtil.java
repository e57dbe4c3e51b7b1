package com.adventnet.sym.server.tools;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Password-protected archives of the tools' files (screen recordings): the archive of a file is
 * the file's path with ".7z" added, and it is unpacked into the file's folder by the server's
 * archiver, bin/7za.exe under the installation folder.
 */
public class ToolsArchiveUtil {
    private static Logger logger = Logger.getLogger("ToolsLogger");
    public static final String ARCHIVE_EXT = ".7z";
    private final String password;

    public ToolsArchiveUtil(String password) {
        this.password = password;
    }

    public static String generateArchiveName(String filePath) {
        return filePath + ARCHIVE_EXT;
    }

    /** Unpacks the archive next to it, then deletes it; false when the archiver fails. */
    public boolean decompress(String archivePath) throws Exception {
        File archive = new File(archivePath);
        String archiver = SyMUtil.getInstallationDir() + File.separator + "bin" + File.separator + "7za.exe";
        Process process = new ProcessBuilder(archiver, "x", archivePath, "-p" + password, "-o" + archive.getParent(), "-aoa").redirectErrorStream(true).start();
        process.getInputStream().transferTo(java.io.OutputStream.nullOutputStream());
        if (!process.waitFor(10, TimeUnit.MINUTES) || process.exitValue() != 0) {
            logger.log(Level.WARNING, "Archiver failed for {0}", archivePath);
            return false;
        }
        archive.delete();
        return true;
    }
}
