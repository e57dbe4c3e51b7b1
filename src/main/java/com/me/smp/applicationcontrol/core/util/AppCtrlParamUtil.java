/*
 * Reads application control settings: one parameter's value by name from the AppCtrlParams table,
 * and the map of unknown application ids held in the shared cache. Both reads fall back instead of
 * failing, giving null for a missing or unreadable parameter and an empty map for a missing or
 * non-map cache entry.
 */
package com.me.smp.applicationcontrol.core.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Application control parameters (AppCtrlParams, a value per name) and the ids of unknown
 * applications kept in the cache "UNKNOWN_APP_IDS".
 */
public class AppCtrlParamUtil {

    private static final Logger LOGGER = Logger.getLogger("AppCtrlLogger");
    private static AppCtrlParamUtil instance = null;

    public static synchronized AppCtrlParamUtil getInstance() {
        if (instance == null) {
            instance = new AppCtrlParamUtil();
        }
        return instance;
    }

    public static String getAppCtrlParameter(String paramName) {
        try {
            DataObject paramDO = DataAccess.get("AppCtrlParams", new Criteria(Column.getColumn("AppCtrlParams", "PARAM_NAME"), paramName, QueryConstants.EQUAL));
            // Only the first matching row is read, so if a name occurs twice just one value comes
            // back; an empty result gives null.
            return paramDO.isEmpty() ? null : (String) paramDO.getFirstRow("AppCtrlParams").get("PARAM_VALUE");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while reading application control parameter " + paramName, e);
            return null;
        }
    }

    public HashMap getUnknownAppIDsFromCache() {
        Object cached = ApiFactoryProvider.getCacheAccessAPI().getCache("UNKNOWN_APP_IDS", 2);
        // A new empty map returned here is not stored back into the cache, so later calls find the
        // cache unchanged.
        return cached instanceof HashMap ? (HashMap) cached : new HashMap();
    }
}
