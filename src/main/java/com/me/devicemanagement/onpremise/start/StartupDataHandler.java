/*
 * Keeps one properties file in the tracking folder that METrackerDiffUtil names. getStartupData
 * reads it, and addIsFirstTimeServerGettingStarted reads it, changes one key and writes it back,
 * so any other keys in the file are kept. Both methods catch and log every failure, so callers
 * never get an exception.
 */
package com.me.devicemanagement.onpremise.start;

import com.me.devicemanagement.onpremise.server.metrack.METrackerDiffUtil;

import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The facts recorded about the server's starts (startup_data.properties in the tracking folder).
 */
public class StartupDataHandler {

    private static final Logger LOGGER = Logger.getLogger("METrackLog");

    private static String getStartupDataFile() {
        return METrackerDiffUtil.getInstance().getMETrackDir() + File.separator + "startup_data.properties";
    }

    /** Empty when nothing is recorded yet. */
    public static Properties getStartupData() {
        Properties startupData = new Properties();
        try {
            // When the file is missing or cannot be read, the empty Properties created above is
            // returned.
            if (new File(getStartupDataFile()).exists()) {
                startupData = StartupUtil.getProperties(getStartupDataFile());
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while reading startup data", e);
        }
        return startupData;
    }

    /** Records "Yes" or "No" under isFirstTimeServerGettingStarted. */
    public static void addIsFirstTimeServerGettingStarted(boolean isFirstTime) {
        try {
            Properties startupData = getStartupData();
            startupData.setProperty("isFirstTimeServerGettingStarted", isFirstTime ? "Yes" : "No");
            new File(METrackerDiffUtil.getInstance().getMETrackDir()).mkdirs();
            // storeProperties reads the file again and merges these keys into it, so keys written
            // between the read and this write are also kept.
            StartupUtil.storeProperties(startupData, getStartupDataFile());
        } catch (Exception e) {
            // A failed write is only logged, so the flag can stay unrecorded without the caller
            // knowing.
            LOGGER.log(Level.WARNING, "Exception while storing startup data", e);
        }
    }
}
