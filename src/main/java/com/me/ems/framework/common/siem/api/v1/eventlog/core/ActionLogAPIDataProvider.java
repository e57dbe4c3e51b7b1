/*
 * Turns a table view's rendered JSON, a TableModel with parallel columns and rows arrays, into the
 * same entry maps the action log API returns, one map per row. Each row is first keyed by its
 * upper-cased column names, so the lookups work whatever case the view uses, and then copied under
 * the API's key names.
 */
package com.me.ems.framework.common.siem.api.v1.eventlog.core;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The action log rows of a table view (its EventLog columns) as the API's entries: the log entry's
 * id, the event's id, its time in milliseconds and in ISO form, the user and the remarks in words.
 */
class ActionLogAPIDataProvider {

    static List<HashMap<String, Object>> convertintoJsonform(JSONObject jsonObject, HttpServletRequest request, ViewContext vc) throws Exception {
        JSONObject tableModel = jsonObject.getJSONObject("TableModel");
        JSONArray columns = tableModel.getJSONArray("columns");
        JSONArray rows = tableModel.getJSONArray("rows");
        List<HashMap<String, Object>> eventLogs = new ArrayList<>();
        for (int index = 0; index < rows.length(); index++) {
            JSONArray row = rows.getJSONArray(index);
            HashMap<String, Object> values = new HashMap<>();
            for (int column = 0; column < columns.length(); column++) {
                // JSON nulls become Java null so the missing-value checks below see them.
                values.put(columns.getString(column).toUpperCase(), row.isNull(column) ? null : row.get(column));
            }
            HashMap<String, Object> eventLog = new HashMap<>();
            eventLog.put(EventLogAPIConstants.EVENTLOGID, String.valueOf(values.get("EVENT_ID")));
            eventLog.put(EventLogAPIConstants.EVENTID, values.get("EVENT_TYPE"));
            Object timestamp = values.get("EVENT_TIMESTAMP");
            // A row without a timestamp gets neither time key instead of failing; the value is
            // parsed from its text, so a number and a numeric string both work.
            if (timestamp != null) {
                eventLog.put(EventLogAPIConstants.EVENTTIME, String.valueOf(timestamp));
                eventLog.put(EventLogAPIConstants.EVENTTIMEISO, Instant.ofEpochMilli(Long.parseLong(String.valueOf(timestamp))).toString());
            }
            eventLog.put(EventLogAPIConstants.USERNAME, values.get("LOGON_USER_NAME"));
            Object args = values.get("EVENT_REMARKS_ARGS");
            // Remark arguments are split on @@@ into the message's arguments, as in the
            // controller.
            eventLog.put(EventLogAPIConstants.REMARKS, I18N.getMsg((String) values.get("EVENT_REMARKS"), args == null ? new Object[0] : (Object[]) String.valueOf(args).split("@@@")));
            eventLogs.add(eventLog);
        }
        return eventLogs;
    }
}
