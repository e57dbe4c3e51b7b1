package com.me.mdm.server.apps.config;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Managed app configurations as users enter them: a list of {key, value_type, value}. Each value
 * is taken as its type says (integer, real, boolean, string array, else string), so that the
 * platform (1 iOS, 2 Android, 3 Windows) gets typed values.
 */
public class AppConfigDataPolicyHandler {

    public JSONArray parseUserJSONData(JSONArray userConfigurations, Integer platformType) throws Exception {
        JSONArray parsed = new JSONArray();
        for (int index = 0; index < userConfigurations.length(); index++) {
            JSONObject entry = userConfigurations.getJSONObject(index);
            String valueType = entry.optString("value_type", "string").toLowerCase();
            Object value = entry.opt("value");
            String text = value == null ? null : String.valueOf(value);
            Object typedValue;
            if (text == null) {
                typedValue = JSONObject.NULL;
            } else if ("integer".equals(valueType)) {
                typedValue = Long.valueOf(text.trim());
            } else if ("real".equals(valueType)) {
                typedValue = Double.valueOf(text.trim());
            } else if ("boolean".equals(valueType)) {
                typedValue = Boolean.valueOf(text.trim());
            } else if ("stringarray".equals(valueType) || "string_array".equals(valueType)) {
                typedValue = value instanceof JSONArray ? value : new JSONArray(text.split("\\s*,\\s*"));
            } else {
                typedValue = text;
            }
            JSONObject configuration = new JSONObject();
            configuration.put("key", entry.getString("key"));
            configuration.put("value_type", valueType);
            configuration.put("value", typedValue);
            configuration.put("platform_type", platformType == null ? JSONObject.NULL : platformType);
            parsed.put(configuration);
        }
        return parsed;
    }
}
