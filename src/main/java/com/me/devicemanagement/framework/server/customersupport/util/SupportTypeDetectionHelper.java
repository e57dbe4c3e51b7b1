/*
 * Reads the support type detection settings: every SupportTypeParams row as a name-to-value map,
 * and an on/off flag from a server parameter.
 */
package com.me.devicemanagement.framework.server.customersupport.util;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The detection of the customer's support type: its parameters (SupportTypeParams) and whether it
 * is on (server parameter SUPPORT_TYPE_DETECTION_ENABLED).
 */
public class SupportTypeDetectionHelper {

    public static Map<String, String> getSupportTypeParamsFromDB() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        // A null criteria reads the whole table; if two rows share a PARAM_NAME, the row read
        // later replaces the earlier one in the map.
        Iterator rows = DataAccess.get("SupportTypeParams", (com.adventnet.ds.query.Criteria) null).getRows("SupportTypeParams");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            params.put((String) row.get("PARAM_NAME"), (String) row.get("PARAM_VALUE"));
        }
        return params;
    }

    public static boolean isSupportTypeDetectionEnabled() {
        // parseBoolean gives false for a missing parameter or for any text other than true,
        // ignoring case.
        return Boolean.parseBoolean(SyMUtil.getSyMParameter("SUPPORT_TYPE_DETECTION_ENABLED"));
    }
}
