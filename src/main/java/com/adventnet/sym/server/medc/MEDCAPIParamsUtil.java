/*
 * Keeps usage counters in APIMETrackParams, one row per call name and caller type.
 * checkAndIncrementMeTrackParams looks up the tracking key of a call, prefixes it through
 * appendIntegPrefixToParam and passes it to incrementAPIMETrackParams. That method inserts the row
 * with count 1, or adds one to the stored count, and stamps the time. getAPIMETrackCount reads the
 * count back. Database errors are logged and never thrown, so a failed count is lost rather than
 * stopping the caller.
 */
package com.adventnet.sym.server.medc;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Counts of the API calls (APIMETrackParams), named by the caller's prefix and the call (e.g.
 * "Android_InvScanCompEvent", "API_inventory.scan"), with the time of the last call.
 */
public class MEDCAPIParamsUtil {
    private static Logger logger = Logger.getLogger("METrackLog");
    /**
     * Maps a lower-cased caller type to its name prefix. spiceworks and dcspiceworks share SPW_,
     * and sdp and servicedeskplus share SDP_.
     */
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
        // The type is lower-cased before the lookup, so "IOS" and "ios" both give IOS_. An unknown
        // or null type leaves the name unchanged. For example, ("inventory.scan", "generalapi")
        // gives "API_inventory.scan".
        String prefix = apiType == null ? null : API_PREFIX.get(apiType.toLowerCase());
        return prefix == null ? paramName : prefix + paramName;
    }

    private static Criteria paramCriteria(String paramName, String apiType) {
        // A row is keyed by both name and type, so the same name under two types is counted
        // separately.
        return new Criteria(Column.getColumn("APIMETrackParams", "PARAM_NAME"), paramName, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("APIMETrackParams", "API_TYPE"), apiType, QueryConstants.EQUAL));
    }

    /**
     * synchronized makes the read and the following write one step within this JVM, so two
     * concurrent calls cannot both read 5 and both store 6.
     */
    public static synchronized void incrementAPIMETrackParams(String paramName, String apiType) {
        try {
            DataObject paramDO = DataAccess.get("APIMETrackParams", paramCriteria(paramName, apiType));
            if (paramDO.isEmpty()) {
                Row row = new Row("APIMETrackParams");
                row.set("PARAM_NAME", paramName);
                row.set("API_TYPE", apiType);
                row.set("PARAM_VALUE", 1);
                row.set("LAST_UPDATED_TIME", System.currentTimeMillis());
                paramDO = new WritableDataObject();
                paramDO.addRow(row);
                DataAccess.add(paramDO);
            } else {
                Row row = paramDO.getFirstRow("APIMETrackParams");
                // Adds one to the stored count, which is read as an Integer; for example, 41
                // becomes 42.
                row.set("PARAM_VALUE", (Integer) row.get("PARAM_VALUE") + 1);
                row.set("LAST_UPDATED_TIME", System.currentTimeMillis());
                paramDO.updateRow(row);
                DataAccess.update(paramDO);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while counting the API call " + paramName, e);
        }
    }

    /** The count of the (prefixed) call as text, "0" when not counted yet. */
    public static String getAPIMETrackCount(String paramName, String apiType) {
        try {
            DataObject paramDO = DataAccess.get("APIMETrackParams", paramCriteria(paramName, apiType));
            // Gives the count as text; a missing row or a read error falls through to "0".
            if (!paramDO.isEmpty()) {
                return String.valueOf(paramDO.getFirstRow("APIMETrackParams").get("PARAM_VALUE"));
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading the API call count " + paramName, e);
        }
        return "0";
    }

    /** Counts a call that the params map tracks, under its tracking key and the caller's prefix. */
    public static void checkAndIncrementMeTrackParams(HashMap<String, String> params, String paramValue, String apiType) {
        // params maps the call's value to its tracking key; a value without a key is not counted.
        String trackKey = params.get(paramValue);
        if (trackKey != null) {
            // The prefixed name is stored with the raw, unprefixed type. To read it back,
            // getAPIMETrackCount must be given the prefixed name and the same type.
            incrementAPIMETrackParams(appendIntegPrefixToParam(trackKey, apiType), apiType);
        }
    }
}
