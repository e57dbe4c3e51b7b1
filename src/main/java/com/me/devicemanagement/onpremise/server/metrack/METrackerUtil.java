package com.me.devicemanagement.onpremise.server.metrack;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.metracker.METrackParamManager;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import org.json.JSONObject;

/**
 * The usage counters kept on this server, for the trackers.
 */
public class METrackerUtil {
    /** The counter as a property of its name; empty when not kept. */
    public static Properties getMETrackParams(String paramName) {
        return METrackParamManager.getMETrackParams(paramName);
    }

    /** Every counter whose name starts with the prefix, name to value. */
    public static JSONObject getMETrackParamsStartsWith(String prefix) throws Exception {
        JSONObject params = new JSONObject();
        DataObject dobj = SyMUtil.getPersistence().get("METrackParams", new Criteria(Column.getColumn("METrackParams", "PARAM_NAME"), prefix + "*", QueryConstants.LIKE));
        Iterator rows = dobj.getRows("METrackParams");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            params.put((String) row.get("PARAM_NAME"), row.get("PARAM_VALUE"));
        }
        return params;
    }

    public static JSONObject createJSONObject(Properties properties) {
        JSONObject json = new JSONObject();
        for (Map.Entry<Object, Object> entry : properties.entrySet()) {
            json.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        return json;
    }
}
