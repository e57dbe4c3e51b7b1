/*
 * Loads conf/frameworkConfigurations.json from the classpath into a JSON object on the first call
 * and serves every later look-up from that cached object, with getSpecificPropertyIfExists reading
 * one key of one section through it.
 */
package com.me.devicemanagement.framework.utils;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * The framework's tuning values (debug, monitoring, siem ...), read once from
 * conf/frameworkConfigurations.json.
 */
public class FrameworkConfigurations {
    private static final Logger LOGGER = Logger.getLogger(FrameworkConfigurations.class.getName());
    /**
     * Null until the first call; after that it always holds an object, so a missing or unreadable
     * file is never read again.
     */
    private static JSONObject frameworkConfigurations = null;

    public static synchronized JSONObject getFrameworkConfigurations() {
        if (frameworkConfigurations == null) {
            // Set to an empty object first, so a missing resource or a parse failure still returns
            // an empty object and not null.
            frameworkConfigurations = new JSONObject();
            try (InputStream in = FrameworkConfigurations.class.getClassLoader().getResourceAsStream("conf/frameworkConfigurations.json")) {
                if (in != null) {
                    frameworkConfigurations = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                } else {
                    LOGGER.log(Level.WARNING, "conf/frameworkConfigurations.json not found");
                }
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Unable to read framework configurations", ex);
            }
        }
        return frameworkConfigurations;
    }

    /** The value of key in the section, or defaultValue when either is missing. */
    public static Object getSpecificPropertyIfExists(String section, String key, Object defaultValue) {
        // optJSONObject gives null when the section is absent or not an object, so a "debug"
        // section holding a string falls back to defaultValue.
        JSONObject sectionJSON = getFrameworkConfigurations().optJSONObject(section);
        if (sectionJSON != null && sectionJSON.has(key)) {
            return sectionJSON.get(key);
        }
        return defaultValue;
    }
}
