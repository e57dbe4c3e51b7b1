package com.me.smp.bitlockermanagement.core.filehandling;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * The BitLocker add-on's usage-tracking file: errors per customer id and the recovery keys viewed
 * ("rec_key_viewed", per customer id); by default server.home/conf/BLMMETrackError.json.
 */
public class BLMMETrackErrorFileJson {

    private static final Logger LOGGER = Logger.getLogger("BitLockerLogger");

    /** The file's content (the default file when filePath is null); empty when it can't be read. */
    public static JSONObject getParamsFromFile(String filePath) {
        File file = filePath != null ? new File(filePath) : new File(SyMUtil.getInstallationDir() + File.separator + "conf", "BLMMETrackError.json");
        try {
            if (file.exists()) {
                return (JSONObject) new JSONParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while reading " + file, e);
        }
        return new JSONObject();
    }
}
