package com.me.mdm.server.apps.android.afw;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

import org.json.JSONObject;

/**
 * A customer's Google enterprise settings for one service (Android Enterprise, Chrome
 * management): the business store, the enterprise, and the enterprise service account (ESA)
 * whose credential file signs the requests.
 */
public class GoogleForWorkSettings {

    public static final Integer SERVICE_TYPE_AFW = 1;
    public static final Integer SERVICE_TYPE_CHROME_MGMT = 2;

    /** The stored settings, with isConfigured; only isConfigured (false) when none are stored. */
    public static JSONObject getGoogleForWorkSettings(Long customerID, Integer serviceType) throws DataAccessException {
        Criteria criteria = new Criteria(Column.getColumn("GoogleForWorkSettings", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("GoogleForWorkSettings", "SERVICE_TYPE"), serviceType, QueryConstants.EQUAL));
        Row row = DataAccess.get("GoogleForWorkSettings", criteria).getRow("GoogleForWorkSettings");
        JSONObject settings = new JSONObject();
        if (row != null) {
            for (String column : row.getColumns()) {
                Object value = row.get(column);
                settings.put(column, value == null ? JSONObject.NULL : value);
            }
        }
        settings.put("isConfigured", row != null);
        return settings;
    }

    /** Whether the customer's Android Enterprise (managed Google Play) settings are stored. */
    public static boolean isAFWSettingsConfigured(Long customerID) throws DataAccessException {
        return getGoogleForWorkSettings(customerID, SERVICE_TYPE_AFW).getBoolean("isConfigured");
    }
}
