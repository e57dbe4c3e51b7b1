package com.me.ems.framework.common.api.v1.model.helpermodel;

import org.json.simple.JSONArray;

/**
 * A user's dashboard preferences: the route the console opens first.
 */
public class DashboardPreferenceBean {

    private JSONArray defaultRoute;

    public JSONArray getDefaultRoute() {
        return defaultRoute;
    }

    public void setDefaultRoute(JSONArray defaultRoute) {
        this.defaultRoute = defaultRoute;
    }
}
