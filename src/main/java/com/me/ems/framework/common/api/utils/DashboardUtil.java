package com.me.ems.framework.common.api.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

/**
 * The dashboards of the console: each login's favourite, per customer (table DashboardFavourite).
 */
public class DashboardUtil {

    private static DashboardUtil dashboardUtil = null;

    public static synchronized DashboardUtil getInstance() {
        if (dashboardUtil == null) {
            dashboardUtil = new DashboardUtil();
        }
        return dashboardUtil;
    }

    /** The name of the login's favourite dashboard for the customer; null when none is marked. */
    public String getFavouriteDashboard(Long loginID, Long customerId) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("DashboardFavourite", "LOGIN_ID"), loginID, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("DashboardFavourite", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
        DataObject favourite = DataAccess.get("DashboardFavourite", criteria);
        return favourite.isEmpty() ? null : (String) favourite.getFirstValue("DashboardFavourite", "DASHBOARD_NAME");
    }
}
