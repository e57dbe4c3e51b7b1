package com.me.devicemanagement.framework.server.httpclient;

import org.json.JSONObject;

/**
 * The answer to a DMHttpRequest: status code, headers and body text.
 */
public class DMHttpResponse {
    public int status;
    public JSONObject responseHeaders = new JSONObject();
    public String responseBodyAsString;
}
