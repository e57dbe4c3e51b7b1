/*
 * Counts a customer's use of the CIS compliance module through a lazily created singleton. Only
 * two counts touch the database: the customer's policy groups and the profile links of those
 * groups, both filtered on CustomPolicyGrpDetails.CUSTOMER_ID. Every other count returns 0 for any
 * customer without reading anything.
 */
package com.me.dc.compliance.core.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.me.devicemanagement.framework.server.util.DBUtil;

/**
 * Usage of the CIS compliance module, per customer: its custom policy groups
 * (CustomPolicyGrpDetails) and their profiles (CustomPolicyGrpToProfiles). The rest of the module
 * (built-in and Linux policy groups, target groups, deployed profiles, compliance results and
 * schedules) has no tables on this server: as a stand-in those counts are 0.
 */
public class MEVulnComplianceTrackUtil {

    private static MEVulnComplianceTrackUtil instance = null;

    public static synchronized MEVulnComplianceTrackUtil getInstance() {
        if (instance == null) {
            instance = new MEVulnComplianceTrackUtil();
        }
        return instance;
    }

    /**
     * Shared by both database counts; the profile count reaches this column through its join.
     */
    private Criteria customerCriteria(Long customerId) {
        return new Criteria(Column.getColumn("CustomPolicyGrpDetails", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
    }

    public int getTotalPolicyGrpCount(Long customerId) throws Exception {
        // Counts POLICY_GRP_ID over the customer's group rows through DBUtil.
        return DBUtil.getRecordActualCount("CustomPolicyGrpDetails", "POLICY_GRP_ID", customerCriteria(customerId));
    }

    public int getPolicyGrpToProfileCount(Long customerId) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("CustomPolicyGrpToProfiles"));
        // The inner join keeps only links whose group row exists and lets the customer criterion
        // on the group table filter the links.
        query.addJoin(new Join("CustomPolicyGrpToProfiles", "CustomPolicyGrpDetails", new String[]{"POLICY_GRP_ID"}, new String[]{"POLICY_GRP_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("CustomPolicyGrpToProfiles", "*"));
        query.setCriteria(customerCriteria(customerId));
        // Counts PROFILE_ID over the joined link rows of the customer's groups.
        return DBUtil.getRecordCount(query, "CustomPolicyGrpToProfiles", "PROFILE_ID");
    }

    /**
     * Returns 0 without a lookup, as do the counts that follow.
     */
    public int getTotalBuiltInPolicyGrpCount(Long customerId) {
        return 0;
    }

    public int getTotalTargetGrpCount(Long customerId) {
        return 0;
    }

    public int getTotalUniqueProfilesDeployedCount(Long customerId) {
        return 0;
    }

    public int getBreakDownOfCompsByCompliancePercentage(Long customerId) {
        return 0;
    }

    public int getTargetGrpToPolicyGrpCount(Long customerId) {
        return 0;
    }

    public int getBreakDownOfRulesByComplianceStatus(Long customerId) {
        return 0;
    }

    public int getSchedulerClassification(Long customerId) {
        return 0;
    }

    /**
     * Linux policy groups are likewise reported as 0 for any customer.
     */
    public int getTotalLinuxPolicyGrpCount(Long customerId) {
        return 0;
    }

    public int getTotalLinuxBuiltInPolicyGrpCount(Long customerId) {
        return 0;
    }

    public int getWindowsbasedTotalTargetGrpCount(Long customerId) {
        return 0;
    }

    public int getLinuxbasedTotalTargetGrpCount(Long customerId) {
        return 0;
    }

    /**
     * Also 0, whatever the customer.
     */
    public int getWindowsandLinuxbasedTotalTargetGrpCount(Long customerId) {
        return 0;
    }
}
