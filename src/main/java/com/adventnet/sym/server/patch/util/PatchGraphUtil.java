package com.adventnet.sym.server.patch.util;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;

import java.util.Iterator;

import org.json.JSONArray;

/**
 * The dashboards of the threats and patches console, for usage tracking.
 */
public class PatchGraphUtil {

    private static PatchGraphUtil instance = null;

    public static synchronized PatchGraphUtil getInstance() {
        if (instance == null) {
            instance = new PatchGraphUtil();
        }
        return instance;
    }

    /** The dashboards the users chose as favourite (DashboardFavourite), each once. */
    public JSONArray getFavouriteDashboardMETrack() throws Exception {
        JSONArray dashboards = new JSONArray();
        Iterator rows = DataAccess.get("DashboardFavourite", (com.adventnet.ds.query.Criteria) null).getRows("DashboardFavourite");
        while (rows.hasNext()) {
            String name = (String) ((Row) rows.next()).get("DASHBOARD_NAME");
            if (!dashboards.toList().contains(name)) {
                dashboards.put(name);
            }
        }
        return dashboards;
    }
}
