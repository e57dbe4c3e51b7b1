package com.me.devicemanagement.onpremise.server.metrack;

import java.io.File;

/**
 * Where the usage tracking keeps its files (its configuration, the startup data) on this server.
 */
public class METrackerDiffUtil {

    private static METrackerDiffUtil meTrackerDiffUtil = null;

    public static METrackerDiffUtil getInstance() {
        if (meTrackerDiffUtil == null) {
            meTrackerDiffUtil = new METrackerDiffUtil();
        }
        return meTrackerDiffUtil;
    }

    public String getMETrackDir() {
        return System.getProperty("server.home") + File.separator + "metrack";
    }
}
