package com.me.dc.integration.core;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Help desk replies that the integration keeps an eye on.
 */
public class SDPIntegrationDBUtil {
    private static final Logger LOGGER = Logger.getLogger("SDPIntegrationLog");
    private static SDPIntegrationDBUtil instance = null;

    public static synchronized SDPIntegrationDBUtil getInstance() {
        if (instance == null) {
            instance = new SDPIntegrationDBUtil();
        }
        return instance;
    }

    /**
     * Logs the error codes of a failed v3 reply ({"response_status": {"status": "failed",
     * "messages": [{"status_code": ...}]}}) with the kind of request it was for.
     */
    public void processRequestFailErrorCodes(String responseFromSDP, String typeOfRequest, Properties propRequest) {
        try {
            if (responseFromSDP == null || !responseFromSDP.contains("response_status")) {
                return;
            }
            JSONObject status = new JSONObject(responseFromSDP).getJSONObject("response_status");
            if ("failed".equalsIgnoreCase(status.optString("status"))) {
                JSONArray messages = status.optJSONArray("messages");
                StringBuilder codes = new StringBuilder(String.valueOf(status.opt("status_code")));
                for (int i = 0; messages != null && i < messages.length(); i++) {
                    codes.append(",").append(messages.getJSONObject(i).opt("status_code"));
                }
                LOGGER.log(Level.WARNING, "Help desk request {0} failed with codes {1}", new Object[]{typeOfRequest, codes});
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while reading the failed help desk reply", e);
        }
    }
}
