package com.me.dconpremise.server.task;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * What the upgrades (service packs, PPM) leave in the server home: the trash folder, the backups
 * taken before each upgrade (ppmbackup), those the update manager takes before a patch upgrade
 * (Patch/ppmbackup) and the data folder an upgrade replaced (data_old). Only the newest backup of
 * each kind is kept.
 */
public class PPMCleanupHandler {

    private static final Logger LOGGER = Logger.getLogger(PPMCleanupHandler.class.getName());
    private static PPMCleanupHandler ppmCleanupHandler = null;

    public static synchronized PPMCleanupHandler getInstance() {
        if (ppmCleanupHandler == null) {
            ppmCleanupHandler = new PPMCleanupHandler();
        }
        return ppmCleanupHandler;
    }

    private static File homeFile(String relativePath) {
        return new File(SyMUtil.getInstallationDir(), relativePath.replace('/', File.separatorChar));
    }

    /** Empties the trash folder. */
    public void cleanuptrash() {
        ApiFactoryProvider.getFileAccessAPI().deleteFilesInDirectory(homeFile("trash").getPath(), true);
    }

    public void cleanupOldPPMBackups() {
        keepNewestOnly(homeFile("ppmbackup"));
    }

    public void cleanupOldUpdateManagerPatchPPMBackups() {
        keepNewestOnly(homeFile("Patch/ppmbackup"));
    }

    public void cleanupOldDataFolder() {
        File oldData = homeFile("data_old");
        if (oldData.exists()) {
            delete(oldData);
        }
    }

    private void keepNewestOnly(File backupFolder) {
        File[] backups = backupFolder.listFiles();
        if (backups == null || backups.length < 2) {
            return;
        }
        Arrays.sort(backups, Comparator.comparingLong(File::lastModified).reversed());
        for (int i = 1; i < backups.length; i++) {
            delete(backups[i]);
        }
    }

    private void delete(File file) {
        boolean deleted = ApiFactoryProvider.getFileAccessAPI().deleteDirectory(file.getPath());
        LOGGER.log(deleted ? Level.INFO : Level.WARNING, deleted ? "Deleted {0}" : "Cannot delete {0}", file);
    }
}
