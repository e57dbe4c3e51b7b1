/*
 * Builds and sends JSON API requests to the help desk and its cloud edition, and counts outcomes
 * as usage parameters. A caller builds the URL and wrapper, then the JSON input with
 * appendJSONElement, and posts it with requestSDP on a connection. retrieveStatusFromJSONResponse
 * then reads the reply, records a tracking count and returns its status. Network and parse
 * failures are logged and turned into empty results.
 */
package com.adventnet.sym.server.mesolutions.util;

import com.adventnet.sym.server.mesolutions.notification.SDPNotificationUtil;
import com.me.devicemanagement.framework.server.metracker.METrackParamManager;
import com.zoho.security.api.wrapper.URLWrapper;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * JSON requests to the help desk and its cloud edition (HelpDeskOD), and the usage counts of the
 * integration (tickets raised, inventory posts).
 */
public class SDPODIntegrationUtil {
    private static Logger logger = Logger.getLogger("SDPIntegrationLog");
    private static SDPODIntegrationUtil sdpodIntegrationUtil = null;

    public static SDPODIntegrationUtil getInstance() {
        if (sdpodIntegrationUtil == null) {
            sdpodIntegrationUtil = new SDPODIntegrationUtil();
        }
        return sdpodIntegrationUtil;
    }

    public String getServiceDeskODBaseURL() {
        // Uses the same PROTOCOL/SERVER/PORT rule as the help desk URL and gives null when the
        // cloud edition has no server setting.
        return SDPNotificationUtil.getBaseURL(SolutionUtil.APPNAME_SDPOD);
    }

    /**
     * The request's path and query for the operation: apiUrl?OPERATION_NAME=operation.
     */
    public String getSDPODURLParams(String operationName, String apiUrl) {
        // The operation name is appended without encoding; e.g. ("X", "/api") gives
        // "/api?OPERATION_NAME=X".
        return apiUrl + "?OPERATION_NAME=" + operationName;
    }

    /**
     * Each optional part is set only when given. The access token is read from the integration
     * parameters on every call, so a newly stored token is used by the next request. Without a
     * token no Authorization header is sent.
     */
    public URLWrapper createSDPODUrlWrapper(String url, String method, String postData, String accept, String charset) {
        URLWrapper urlWrapper = new URLWrapper(url);
        urlWrapper.setRequestMethod(method);
        if (postData != null) {
            urlWrapper.setPostData(postData);
        }
        if (accept != null) {
            urlWrapper.setRequestProperty("Accept", accept);
        }
        if (charset != null) {
            urlWrapper.setRequestProperty("Accept-Charset", charset);
        }
        String accessToken = SolutionUtil.getInstance().getIntegrationParamsValue(SolutionUtil.SDPODOAUTH_ACCESSTOKEN);
        if (accessToken != null) {
            urlWrapper.setRequestProperty("Authorization", "Zoho-oauthtoken " + accessToken);
        }
        return urlWrapper;
    }

    /**
     * The request's fields as {"operation": {"details": {...}}}.
     */
    public JSONObject appendJSONElement(Iterator entries, String operationName) {
        // Keys are turned into strings and a later entry with the same key replaces an earlier
        // one. operationName is used only for the log line.
        JSONObject details = new JSONObject();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            details.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        JSONObject operation = new JSONObject();
        operation.put("details", details);
        JSONObject requestJSON = new JSONObject();
        requestJSON.put("operation", operation);
        logger.log(Level.FINE, "JSON built for {0}", operationName);
        return requestJSON;
    }

    /**
     * Posts the technician key (stored encoded, as the help desk settings keep it), operation name
     * and JSON input to the connection (when it takes output) and returns the reply.
     */
    public String requestSDP(URLConnection conn, JSONObject inputJSON, Properties operationProp) {
        StringBuilder response = new StringBuilder();
        try {
            // A missing AUTHENTICATION_KEY becomes the text "null" before decoding, and a missing
            // OPERATION_NAME becomes "null" the same way.
            String authenticationKey = com.adventnet.sym.security.Encoder.convertFromBase(String.valueOf(operationProp.getProperty("AUTHENTICATION_KEY")));
            String operationName = String.valueOf(operationProp.getProperty("OPERATION_NAME"));
            // The key and the JSON input are URL-encoded, while the operation name is only
            // trimmed. format=json asks for the JSON reply that retrieveStatusFromJSONResponse
            // reads.
            String params = "TECHNICIAN_KEY=" + URLEncoder.encode(authenticationKey.trim(), "UTF-8") + "&OPERATION_NAME=" + operationName.trim() + "&format=json";
            if (inputJSON != null) {
                params = params + "&INPUT_DATA=" + URLEncoder.encode(inputJSON.toString(), "UTF-8");
            }
            // a read-only connection (GET_REQUEST) carries its parameters in the URL
            if (conn.getDoOutput()) {
                // Closing the writer also closes the request body, which must happen before the
                // reply is read below.
                try (OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream(), StandardCharsets.UTF_8)) {
                    writer.write(params);
                    writer.flush();
                }
            }
            // Lines are joined without separators, which leaves JSON content unchanged.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while requesting the help desk", e);
        }
        // After a failure the caller gets whatever was read so far, often "", which makes the
        // status reading return "".
        return response.toString();
    }

    /**
     * The status of a JSON reply ({"operation": {"result": {"status", "message"}}}): the status for
     * real tickets, the message for a trial one (IS_NOT_TRAIL false); "" when the reply is not
     * readable.
     */
    public String retrieveStatusFromJSONResponse(String response, Properties operationProp) {
        try {
            JSONObject result = new JSONObject(response).getJSONObject("operation").getJSONObject("result");
            String status = result.optString("status");
            // A missing IS_NOT_TRAIL counts as a real ticket. Any value other than "true"
            // (case-insensitive) counts as a trial.
            boolean isNotTrial = Boolean.valueOf(operationProp.getProperty("IS_NOT_TRAIL", "true"));
            // Every readable reply is counted once, whether it succeeded or not.
            addMETrackingDataSDPDC(String.valueOf(operationProp.getProperty("TYPE_OF_OPERATION")), status, isNotTrial);
            return isNotTrial ? status : result.optString("message");
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading the help desk reply", e);
        }
        return "";
    }

    public void addMETrackingDataSDPDC(String ticketType, String status, boolean isNotTrial) {
        // For example, type "REQUEST" with status "Success" gives "SDP_REQUEST_Success" for a real
        // ticket and "SDP_TRIAL_REQUEST_Success" for a trial.
        incrementTrackParam("SDP_" + (isNotTrial ? "" : "TRIAL_") + ticketType + "_" + status);
    }

    public void addMETrackingDatapostSDPDC(int statusCode) {
        // For example, a 200 reply counts under "SDP_DATAPOST_200".
        incrementTrackParam("SDP_DATAPOST_" + statusCode);
    }

    public void addMETrackingDatapostSDPOD(int statusCode) {
        incrementTrackParam("SDPOD_DATAPOST_" + statusCode);
    }

    /**
     * Tracking failures are logged and never reach the request flow.
     */
    private static void incrementTrackParam(String paramName) {
        try {
            METrackParamManager.incrementMETrackParams(paramName);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while tracking " + paramName, e);
        }
    }
}
