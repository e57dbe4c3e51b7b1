/*
 * Framework helpers for talking to the ELA server: reading endpoint paths from the "siem" then
 * "ela" section of the framework configuration, building URLs, sending HTTP requests, managing the
 * ActionLogSender periodic schedule and collecting alert addresses. callEventLogAnalyzer is the
 * request path: it looks up the action's path with getELAProperty, checks it against a fixed
 * pattern, adds bearer and JSON headers and calls sendRequest, which builds the URL with
 * constructURL. Server properties may use stored names (SERVER, PORT, PROTOCOL) or the map keys
 * set by constructServerProps, and constructURL accepts both.
 */
package com.me.dc.integration.core.siem.fw;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.scheduler.SchedulerConstants;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.httpclient.DMHttpRequest;
import com.me.devicemanagement.framework.server.httpclient.DMHttpResponse;
import com.me.devicemanagement.framework.utils.FrameworkConfigurations;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SIEMIntegrationFWUtil {

    private static final Logger LOGGER = Logger.getLogger(SIEMIntegrationFWUtil.class.getName());

    public static String constructURL(Properties serverProps, String serverURI) {
        String urlToHit = serverProps.containsKey("SERVER") ? serverProps.getProperty("SERVER") : serverProps.getProperty(SIEMConstants.SERVER_NAME);
        if (urlToHit != null) {
            String port = serverProps.containsKey("PORT") ? serverProps.getProperty("PORT") : serverProps.getProperty(SIEMConstants.SERVER_PORT);
            urlToHit = port != null ? urlToHit.concat(":" + port) : urlToHit;
            String serverProtocol = serverProps.containsKey("PROTOCOL") ? serverProps.getProperty("PROTOCOL") : serverProps.getProperty(SIEMConstants.SERVER_PROTOCOL);
            if (serverProtocol != null) {
                urlToHit = serverProtocol.equalsIgnoreCase("HTTP") ? "http://" + urlToHit : "https://" + urlToHit;
            }
        }
        if (serverURI != null) {
            urlToHit = urlToHit.concat(serverURI);
        }
        LOGGER.log(Level.INFO, "{1} - constructig URL SIEM ELA {0}", new Object[]{urlToHit, SIEMConstants.SIEM_INTEGRATION});
        return urlToHit;
    }

    /**
     * A null map gives empty Properties. Otherwise the protocol is always "https" and ELAEnabled
     * is always true. Because Properties rejects null values, serverName must be present in the
     * map.
     */
    public static Properties constructServerProps(Map appServerDetails) {
        Properties serverProps = new Properties();
        if (appServerDetails != null) {
            serverProps.put(SIEMConstants.SERVER_NAME, (String) appServerDetails.get(SIEMConstants.SERVER_NAME));
            if (appServerDetails.get(SIEMConstants.SERVER_PORT) != null) {
                serverProps.put(SIEMConstants.SERVER_PORT, (String) appServerDetails.get(SIEMConstants.SERVER_PORT));
            }
            if (appServerDetails.containsKey(SIEMConstants.AUTH_KEY)) {
                serverProps.put("AUTHENDICATION_KEY", (String) appServerDetails.get(SIEMConstants.AUTH_KEY));
            }
            // The casts require an Integer interval and a Boolean alert flag; other value types
            // throw ClassCastException. Missing entries default to 15 and false, and a missing
            // email or app-notification entry becomes the literal string "null".
            serverProps.put(SIEMConstants.DATA_TRANSFER_INTERVAL_PROP, (Integer) appServerDetails.getOrDefault("dataTransferInterval", 15));
            serverProps.put(SIEMConstants.ENABLE_ALERT, (Boolean) appServerDetails.getOrDefault(SIEMConstants.ENABLE_ALERT, false));
            serverProps.put("emailAddress", appServerDetails.getOrDefault("emailID", "null"));
            serverProps.put("appNotification", appServerDetails.getOrDefault("appNotification", "null"));
            serverProps.put(SIEMConstants.SERVER_PROTOCOL, "https");
            serverProps.put("ELAEnabled", true);
        }
        return serverProps;
    }

    /**
     * On success the result has responseCode and responseData. On any exception, including URL
     * building, it comes back empty, so callers must check that responseCode is present. Requests
     * never use a proxy.
     */
    public static JSONObject sendRequest(Properties serverProps, String httpMethod, String serverURI, JSONObject inputJson, JSONObject headers) {
        JSONObject responseJson = new JSONObject();
        try {
            String urlToHit = constructURL(serverProps, serverURI);
            LOGGER.log(Level.INFO, "{1} - Going to call url : {0}", new Object[]{urlToHit, SIEMConstants.SIEM_INTEGRATION});
            DMHttpRequest dmHttpRequest = new DMHttpRequest();
            if (inputJson != null) {
                // The JSON body is encoded as UTF-8.
                dmHttpRequest.data = inputJson.toString().getBytes(StandardCharsets.UTF_8);
            }
            dmHttpRequest.url = urlToHit;
            dmHttpRequest.method = httpMethod;
            if (headers != null) {
                dmHttpRequest.headers = headers;
            }
            dmHttpRequest.useProxy = false;
            DMHttpResponse dmHttpResponse = SyMUtil.executeDMHttpRequest(dmHttpRequest);

            LOGGER.log(Level.INFO, "{1} - response code {0}", new Object[]{dmHttpResponse.status, SIEMConstants.SIEM_INTEGRATION});
            responseJson.put("responseCode", dmHttpResponse.status);
            responseJson.put("responseData", dmHttpResponse.responseBodyAsString);
            return responseJson;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "{0} - Exception while sending Request {1}", new Object[]{SIEMConstants.SIEM_INTEGRATION, e});
            return responseJson;
        }
    }

    /**
     * Returns null when the action key is missing from the configuration or when its path fails
     * the pattern. Only paths like "/RestAPI/v1/HTTP?mTCall=x1" or
     * "/RestAPI/v1/HTTP/LogCollector?mTCall=x1" pass; extra path segments or query characters
     * outside \w are rejected.
     */
    public static JSONObject callEventLogAnalyzer(JSONObject inputJson, String httpMethod, Properties serverProps, String actionToCall) {
        JSONObject responseJson = null;
        String uri = getELAProperty(actionToCall);
        if (uri != null) {
            String regex = "^\\/RestAPI\\/v1\\/HTTP(/LogCollector)?\\?mTCall=\\w+$";
            if (!Pattern.matches(regex, uri)) {
                LOGGER.log(Level.SEVERE, "{0} - invalid url found", SIEMConstants.SIEM_INTEGRATION);
                return null;
            }
            JSONObject headers = new JSONObject();
            String authKey = serverProps.getProperty("AUTHENDICATION_KEY");
            // The stored key is sent as-is as a bearer token; a missing key yields "Bearer null".
            headers.put("Authorization", "Bearer " + authKey);
            headers.put("Content-Type", "application/json");
            responseJson = sendRequest(serverProps, httpMethod, uri, inputJson, headers);
            LOGGER.log(Level.INFO, "{1} - Response JSON as {0}", new Object[]{responseJson.toString(), SIEMConstants.SIEM_INTEGRATION});
        }
        return responseJson;
    }

    /**
     * The "siem" section is read on each call, so a change to the framework configuration is seen
     * without caching.
     */
    public static JSONObject getSIEMProperty() {
        JSONObject frameworkConfigurations = FrameworkConfigurations.getFrameworkConfigurations();
        if (frameworkConfigurations.has("siem")) {
            return (JSONObject) frameworkConfigurations.get("siem");
        }
        return null;
    }

    public static JSONObject getELAProperty() {
        JSONObject siemJsonObject = getSIEMProperty();
        if (siemJsonObject != null && siemJsonObject.has("ela")) {
            return (JSONObject) siemJsonObject.get("ela");
        }
        return null;
    }

    /**
     * String.valueOf turns a numeric configuration value into text; a missing "siem" section,
     * "ela" section or key all give null.
     */
    public static String getELAProperty(String key) {
        String value = null;
        JSONObject siemProperty = getELAProperty();
        if (siemProperty != null && siemProperty.has(key)) {
            value = String.valueOf(siemProperty.get(key));
        }
        return value;
    }

    /**
     * Minutes are converted to seconds as a long, for example 15 becomes 900.
     */
    public static void updateSchedulerTimingELA(int minutes) {
        HashMap schedulerProps = new HashMap();
        schedulerProps.put("SCHEDULE_NAME", "ActionLogSender");
        schedulerProps.put("TIME_PERIOD", (long) (minutes * 60));
        ApiFactoryProvider.getSchedulerAPI().updatePeriodicSchedule(schedulerProps);
        LOGGER.log(Level.INFO, "{1} - Updated scheduler timing for EventLog export to {0}", new Object[]{minutes, SIEMConstants.SIEM_INTEGRATION});
    }
    
    /**
     * If no ActionLogSender schedule exists, it is created with the period in seconds, set to run
     * SIEMEventLogExport. An existing enabled schedule only gets its period updated, and a
     * disabled one is enabled first and then updated. Any exception is logged and swallowed.
     */
    public static void createOrModifyELAScheduler(int minutes){
        try {
            LOGGER.log(Level.INFO, "{0} - Creating Event Log Export Scheduler", SIEMConstants.SIEM_INTEGRATION);
            Boolean isCreated = ApiFactoryProvider.getSchedulerAPI().isScheduleCreated("ActionLogSender");
            if (!isCreated) {
                HashMap schedulerProps = new HashMap();
                schedulerProps.put("workflowName", "ActionLogSender");
                schedulerProps.put("operationType", String.valueOf(95));
                schedulerProps.put("schedulerName", "ActionLogSender");
                schedulerProps.put("taskName", "ActionLogSender");
                schedulerProps.put("className", "com.me.dc.integration.core.siem.dccore.SIEMEventLogExport");
                schedulerProps.put("description", "Exporting actionlog to ELA");
                schedulerProps.put("schType", "Hourly");
                schedulerProps.put("timePeriod", String.valueOf((minutes * 60)));
                schedulerProps.put("unitOfTime", "seconds");
                schedulerProps.put("skip_missed_schedule", "true");   // No I18N
                ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
            } else if (!ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled("ActionLogSender")) {
                updateSchedulerTimingELA(minutes);
            } else if (ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled("ActionLogSender")) {
                LOGGER.log(Level.INFO, "{0} - Enabling Event Log Export Scheduler", SIEMConstants.SIEM_INTEGRATION);
                ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE, "ActionLogSender");
                updateSchedulerTimingELA(minutes);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "{0} -  Exception in creating ActionLog Schedular...: {1}", new Object[]{SIEMConstants.SIEM_INTEGRATION, e});
        }
    }
    
    
    /**
     * Joins EMAIL_ADDR from each EMailAddr row, each followed by a comma: rows "a@x" and "b@y"
     * give "a@x,b@y,". Returns null when the SIEM email configuration is empty, which
     * sendNotification treats as no recipients.
     */
    public static String getEMailAddress() throws Exception{
	String strEMailAddr= null;
	DataObject dobj =SyMUtil.getEmailAddDO("SIEM");
	if(!dobj.isEmpty()){
	    StringBuffer buffer = new StringBuffer();
	    Iterator iter = dobj.getRows("EMailAddr");
	    while(iter.hasNext()){
		Row row = (Row)iter.next();
		buffer.append((String)row.get("EMAIL_ADDR"));
		buffer.append(",");
	    }
	    strEMailAddr = buffer.toString();
	} else{
	    LOGGER.log(Level.WARNING, "{0} - GetEMailAddress Email address configuration is Empty for SIEM", SIEMConstants.SIEM_INTEGRATION);
	}
	return strEMailAddr;
    }
    
    
}
