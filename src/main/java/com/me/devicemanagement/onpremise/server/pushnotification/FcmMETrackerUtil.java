/*
 * Keeps one JSON file that maps each outcome key to a running count and the time of its last
 * update. addOrUpdateMeTrackingData reads the whole file, raises one key and writes the whole file
 * back. fetchMeTrackingData reads one key back. Both are synchronized on the class, so within this
 * JVM two updates cannot both read the old count. The file is read again on every call and never
 * cached.
 */
package com.me.devicemanagement.onpremise.server.pushnotification;

import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * Counts of FCM notifications by outcome (FCM_ANDROID_SUCCESS, FCM_IOS_FAILURE ...), kept in
 * logs/FcmMETracking.json of the server home for usage tracking.
 */
public class FcmMETrackerUtil {
    private static final Logger LOGGER = Logger.getLogger("PushNotificationLogger");

    private static File getTrackingFile() {
        return new File(SyMUtil.getInstallationDir(), "logs" + File.separator + "FcmMETracking.json");
    }

    private static JSONObject readTrackingData() throws Exception {
        File file = getTrackingFile();
        if (!file.exists()) {
            return new JSONObject();
        }
        String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // A file that exists but is blank counts as no data, instead of failing to parse.
        return content.trim().isEmpty() ? new JSONObject() : new JSONObject(content);
    }

    /** Adds count devices to the key's total; {"count": total, "lastUpdatedTime": ms}. */
    public static synchronized void addOrUpdateMeTrackingData(String key, int count) {
        try {
            JSONObject trackingData = readTrackingData();
            JSONObject keyData = trackingData.optJSONObject(key);
            if (keyData == null) {
                keyData = new JSONObject();
            }
            // A stored count of 5 plus a count of 3 gives 8; a key seen for the first time starts
            // from 0.
            keyData.put("count", keyData.optLong("count", 0L) + count);
            keyData.put("lastUpdatedTime", System.currentTimeMillis());
            trackingData.put(key, keyData);
            File file = getTrackingFile();
            // Creates the logs folder when it is missing, so the first write has somewhere to go.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), trackingData.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Unable to update FCM tracking data for " + key, ex);
        }
    }

    /** The key's data, or an empty object when nothing was counted. */
    public static synchronized JSONObject fetchMeTrackingData(String key) {
        try {
            JSONObject keyData = readTrackingData().optJSONObject(key);
            return keyData != null ? keyData : new JSONObject();
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Unable to read FCM tracking data for " + key, ex);
            return new JSONObject();
        }
    }
}
