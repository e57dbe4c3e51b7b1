package com.adventnet.sym.server.mdm.util;

import org.json.JSONObject;

/**
 * String checks of the MDM server.
 */
public class MDMStringUtils {

    /** Null, empty or only white space. */
    public static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** The text as it stands inside a JSON string (quotes, backslashes and control characters escaped). */
    public static String escapeJson(String value) {
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    /** The text with each regular-expression meta character preceded by a backslash. */
    public String escapeMetaCharacters(String value) {
        return value.replaceAll("([\\\\^$.|?*+()\\[\\]{}])", "\\\\$1");
    }
}
