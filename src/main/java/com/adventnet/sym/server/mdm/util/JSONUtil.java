package com.adventnet.sym.server.mdm.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Conversions between JSON and Java collections.
 */
public class JSONUtil {

    /** The array's elements, in order. */
    public static List convertJSONArrayToList(JSONArray jsonArray) {
        List list = new ArrayList();
        for (int index = 0; jsonArray != null && index < jsonArray.length(); index++) {
            list.add(jsonArray.get(index));
        }
        return list;
    }
}
