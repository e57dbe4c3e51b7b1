/*
 * Checks the vulnerability tracker's report of console counters, favourite dashboards, CIS policy
 * groups and public API counts. Counters are stored through METrackParamManager and the other data
 * as rows. getTrackerProperties then groups them into JSON strings, and only the default
 * customer's policy groups are counted.
 */
package com.adventnet.sym.server.medc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.sym.server.util.DBUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.metracker.METrackParamManager;
import java.util.Properties;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class METrackerVulnImplTest {

    @Test
    void reportsConsoleCountersPolicyGroupsAndPublicApiUse() throws Exception {
        Long customerId = CustomerInfoUtil.getInstance().getDefaultCustomer();
        // Counters are stored as strings and come back unchanged under their group.
        METrackParamManager.addOrUpdateMETrackParams("PORT_AUDIT_CLICK_COUNT", "3");
        METrackParamManager.addOrUpdateMETrackParams("zeroDayVulnDetailedView", "2");
        // A dotted counter name is grouped under its prefix but keeps its full name as the key.
        METrackParamManager.addOrUpdateMETrackParams("DASHBOARD_CALL_COUNT.threats", "5");
        // Two logins pick the same dashboard, yet the favourites list has it only once.
        DBUtil.addRow("DashboardFavourite", new String[]{"LOGIN_ID", "CUSTOMER_ID", "DASHBOARD_NAME"}, new Object[]{1L, customerId, "threats"});
        DBUtil.addRow("DashboardFavourite", new String[]{"LOGIN_ID", "CUSTOMER_ID", "DASHBOARD_NAME"}, new Object[]{2L, customerId, "threats"});
        DBUtil.addRow("CustomPolicyGrpDetails", new String[]{"POLICY_GRP_ID", "CUSTOMER_ID"}, new Object[]{11L, customerId});
        // Group 12 belongs to a different customer id, so it is left out of both CIS counts.
        DBUtil.addRow("CustomPolicyGrpDetails", new String[]{"POLICY_GRP_ID", "CUSTOMER_ID"}, new Object[]{12L, customerId + 100});
        for (long profile = 1; profile <= 2; profile++) {
            // Group 11's two profiles give POLICYGRP_TO_PROFILES_COUNT "2"; group 12's profile is
            // not counted.
            DBUtil.addRow("CustomPolicyGrpToProfiles", new String[]{"POLICY_GRP_ID", "PROFILE_ID"}, new Object[]{11L, profile});
        }
        DBUtil.addRow("CustomPolicyGrpToProfiles", new String[]{"POLICY_GRP_ID", "PROFILE_ID"}, new Object[]{12L, 1L});
        // This parameter is reported under Patch_And_Threats_PublicAPI.
        DBUtil.addRow("VulnParams", new String[]{"PARAM_NAME", "PARAM_VALUE"}, new Object[]{"VMP_API_scan", "4"});

        Properties usage = new METrackerVulnImpl().getTrackerProperties();

        assertEquals("3", new JSONObject(usage.getProperty("VMP_THREAT_SCAN_USAGE")).getString("PORT_AUDIT_CLICK_COUNT"));
        assertEquals("2", new JSONObject(usage.getProperty("VMP_DetailedViews_Usage")).getString("zeroDayVulnDetailedView"));
        JSONObject dashboards = new JSONObject(usage.getProperty("VMP_DASHBOARD_USAGE"));
        assertEquals("5", dashboards.getJSONObject("DASHBOARD_CALL_COUNT").getString("DASHBOARD_CALL_COUNT.threats"));
        assertEquals("[\"threats\"]", dashboards.getJSONArray("FAVOURITE_DASHBOARD").toString());
        JSONObject compliance = new JSONObject(usage.getProperty("CIS_COMPLIANCE_USAGE"));
        assertEquals("1", compliance.getString("TOTAL_POLICYGRP_COUNT"));
        assertEquals("2", compliance.getString("POLICYGRP_TO_PROFILES_COUNT"));
        assertEquals("4", new JSONObject(usage.getProperty("Patch_And_Threats_PublicAPI")).getString("VMP_API_scan"));
    }
}
