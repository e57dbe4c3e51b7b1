package com.me.dconpremise.server.serverrequirements.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONObject;

/**
 * The usage-tracking record of the system requirements: the server's measured hardware, the
 * database it uses and whether the requirements are met (STATUS "1") or not ("0").
 */
public class SystemReqMeTrackData {

    private final Map<String, String> values = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (value != null) {
            values.put(key, value);
        }
    }

    public JSONObject getJSONObject() {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            json.put(entry.getKey(), entry.getValue());
        }
        return json;
    }

    /** key=value pairs joined by "|", in the order they were put; "" when empty. */
    public String getSystemInfoString() {
        StringBuilder info = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (info.length() > 0) {
                info.append('|');
            }
            info.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return info.toString();
    }
}
