package com.me.dc.integration.core.rest;

import com.me.dc.integration.core.connectwise.rest.CWRestAPI;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns the answer of an integration's REST call into the map its callers read: responseCode and
 * responseData (the body as JSON when it is JSON, else as text).
 */
public class RestAPIUtil {

    public static JSONObject constructResponseMap(CWRestAPI cwRestAPI) {
        JSONObject response = new JSONObject();
        response.put("responseCode", cwRestAPI.getResponseCode());
        String body = cwRestAPI.getResponseData();
        Object data = body;
        if (body != null) {
            String trimmed = body.trim();
            if (trimmed.startsWith("{")) {
                data = new JSONObject(trimmed);
            } else if (trimmed.startsWith("[")) {
                data = new JSONArray(trimmed);
            }
        }
        response.put("responseData", data == null ? JSONObject.NULL : data);
        return response;
    }
}
