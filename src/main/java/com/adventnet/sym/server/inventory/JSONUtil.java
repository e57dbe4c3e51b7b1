package com.adventnet.sym.server.inventory;

import org.json.JSONObject;

/**
 * Helpers for inventory JSON.
 */
public class JSONUtil {

    /**
     * The object under key, or defaultValue when it is absent or not an object.
     */
    public static JSONObject getJSONObject(JSONObject json, String key, JSONObject defaultValue) {
        JSONObject value = json == null ? null : json.optJSONObject(key);
        return value != null ? value : defaultValue;
    }
}
