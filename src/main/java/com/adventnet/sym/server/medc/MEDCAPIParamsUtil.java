package com.adventnet.sym.server.medc;

import com.me.devicemanagement.framework.server.metracker.METrackParamManager;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Counts of the API calls, kept as usage counters named by the caller's prefix and the call
 * (e.g. "Android_InvScanCompEvent", "API_inventory.scan").
 */
public class MEDCAPIParamsUtil {
    private static final Map<String, String> API_PREFIX = new HashMap<>();

    static {
        API_PREFIX.put("generalapi", "API_");
        API_PREFIX.put("apiexplorer", "Explorer_");
        API_PREFIX.put("ios", "IOS_");
        API_PREFIX.put("android", "Android_");
        API_PREFIX.put("servicenow", "SNOW_");
        API_PREFIX.put("dcspiceworks", "SPW_");
        API_PREFIX.put("spiceworks", "SPW_");
        API_PREFIX.put("zendesk", "ZEN_");
        API_PREFIX.put("jira", "Jira_");
        API_PREFIX.put("servicedeskplus", "SDP_");
        API_PREFIX.put("sdp", "SDP_");
        API_PREFIX.put("freshservice", "FS_");
        API_PREFIX.put("jiracloud", "JiraCloud_");
    }

    /** The call's name with the prefix of the caller type. */
    public static String appendIntegPrefixToParam(String paramName, String apiType) {
        String prefix = apiType == null ? null : API_PREFIX.get(apiType.toLowerCase());
        return prefix == null ? paramName : prefix + paramName;
    }

    public static void incrementAPIMETrackParams(String paramName, String apiType) {
        METrackParamManager.incrementMETrackParams(paramName);
    }

    /** The count of the (prefixed) call as text, "0" when not counted yet. */
    public static String getAPIMETrackCount(String paramName, String apiType) {
        Properties params = METrackParamManager.getMETrackParams(paramName);
        return params.getProperty(paramName, "0");
    }

    /** Counts a call that the params map tracks, under its tracking key and the caller's prefix. */
    public static void checkAndIncrementMeTrackParams(HashMap<String, String> params, String paramValue, String apiType) {
        String trackKey = params.get(paramValue);
        if (trackKey != null) {
            incrementAPIMETrackParams(appendIntegPrefixToParam(trackKey, apiType), apiType);
        }
    }
}
