/*
 * Builds a dashboard preference bean whose default route opens the user's favourite dashboard for
 * one customer.
 */
package com.me.ems.framework.common.api.v1.service;

import com.me.ems.framework.common.api.utils.DashboardUtil;
import com.me.ems.framework.common.api.v1.model.helpermodel.DashboardPreferenceBean;

import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class DashboardPreferenceService {
    
    private static Logger logger = Logger.getLogger(DashboardPreferenceService.class.getName());

    /**
     * Each call returns a new instance, so callers share no state through it.
     */
    public static DashboardPreferenceService getInstance() {
         return new DashboardPreferenceService();
    }
    
    

    public DashboardPreferenceBean formCustomerPreferenceBean(Long customerId,Long loginID) throws Exception {
        DashboardPreferenceBean preferenceBean = new DashboardPreferenceBean();
        // The argument order here is loginID then customerId, the reverse of this method's
        // parameters.
        String dashboardName = DashboardUtil.getInstance().getFavouriteDashboard(loginID, customerId);

        // The route is a one-element array; a favourite named "Summary" gives
        // [{"mainTab":"home","type":"dashboard","default":"Summary"}].
        JSONArray defaultRoute = new JSONArray();
        JSONObject tabdata = new JSONObject();
        tabdata.put("mainTab", "home");
        tabdata.put("type", "dashboard");
        tabdata.put("default", dashboardName);
        defaultRoute.add(tabdata);

        preferenceBean.setDefaultRoute(defaultRoute);
        
        return preferenceBean;
    }

    
}
