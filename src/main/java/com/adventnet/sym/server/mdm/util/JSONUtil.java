package com.adventnet.sym.server.mdm.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Conversions between JSON and Java collections.
 */
public class JSONUtil {

    private static JSONUtil jsonUtil;

    public static JSONUtil getInstance() {
        if (jsonUtil == null) {
            jsonUtil = new JSONUtil();
        }
        return jsonUtil;
    }

    /** The object's keys with their values as text. */
    public HashMap<String, String> ConvertJSONObjectToHash(JSONObject jsonObject) {
        HashMap<String, String> hash = new HashMap<String, String>();
        for (String key : jsonObject.keySet()) {
            hash.put(key, String.valueOf(jsonObject.get(key)));
        }
        return hash;
    }

    /** A JSON object of the one key and value. */
    public static JSONObject toJSON(String key, Object value) {
        return new JSONObject().put(key, value);
    }

    /** The map's entries as a JSON object. */
    public static JSONObject mapToJSON(java.util.Map map) {
        return new JSONObject(map == null ? new HashMap() : map);
    }

    /** The array's elements as Long ids, in order. */
    public List<Long> convertLongJSONArrayTOList(JSONArray jsonArray) {
        List<Long> list = new ArrayList<Long>();
        for (int index = 0; jsonArray != null && index < jsonArray.length(); index++) {
            list.add(Long.valueOf(String.valueOf(jsonArray.get(index))));
        }
        return list;
    }

    /** The list's elements as a JSON array, in order. */
    public JSONArray convertListToJSONArray(List list) {
        return new JSONArray(list == null ? new ArrayList() : list);
    }

    /** The array's elements, in order. */
    public static List convertJSONArrayToList(JSONArray jsonArray) {
        List list = new ArrayList();
        for (int index = 0; jsonArray != null && index < jsonArray.length(); index++) {
            list.add(jsonArray.get(index));
        }
        return list;
    }
}
