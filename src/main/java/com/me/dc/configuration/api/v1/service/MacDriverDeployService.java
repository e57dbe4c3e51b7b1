package com.me.dc.configuration.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The Mac computers enrolled in MDM, kept in the customer's custom groups
 * "Mac_Mdm_Enrolled@OperSys_<version>" (Resource NAME, RESOURCE_TYPE 101) that the Mac driver
 * configurations are deployed to: a computer joins or leaves a group as a row of
 * CustomGroupMemberRel.
 */
public class MacDriverDeployService {
    private static final Logger LOGGER = Logger.getLogger("MDMModernMgmtLogger");
    private static MacDriverDeployService instance = null;

    public static synchronized MacDriverDeployService getInstance() {
        if (instance == null) {
            instance = new MacDriverDeployService();
        }
        return instance;
    }

    /**
     * True when version1 is the same as or later than version2, compared part by part
     * ("10.15.7" against "10.15"; a missing part counts as 0). False when either cannot be read.
     */
    public boolean compareVersions(String version1, String version2) {
        try {
            String[] parts1 = version1.trim().split("\\.");
            String[] parts2 = version2.trim().split("\\.");
            for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
                int part1 = i < parts1.length ? Integer.parseInt(parts1[i].trim()) : 0;
                int part2 = i < parts2.length ? Integer.parseInt(parts2[i].trim()) : 0;
                if (part1 != part2) {
                    return part1 > part2;
                }
            }
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot compare versions {0} and {1}", new Object[]{version1, version2});
            return false;
        }
    }

    /**
     * Adds the computer to ("add") or removes it from (any other operation) the customer's custom
     * group of that name. Nothing is done when the customer has no such group.
     */
    public void modifyMacCGAndCollection(Long customerId, String groupName, Long resourceId, String operation) throws Exception {
        Criteria groupCriteria = new Criteria(Column.getColumn("Resource", "NAME"), groupName, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 101, QueryConstants.EQUAL))
                .and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
        DataObject groupDO = DataAccess.get("Resource", groupCriteria);
        if (groupDO.isEmpty()) {
            LOGGER.log(Level.WARNING, "No custom group {0} for customer {1}", new Object[]{groupName, customerId});
            return;
        }
        Long groupId = (Long) groupDO.getFirstValue("Resource", "RESOURCE_ID");
        Criteria memberCriteria = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), groupId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
        DataObject memberDO = DataAccess.get("CustomGroupMemberRel", memberCriteria);
        if ("add".equalsIgnoreCase(operation)) {
            if (memberDO.isEmpty()) {
                Row memberRow = new Row("CustomGroupMemberRel");
                memberRow.set("GROUP_RESOURCE_ID", groupId);
                memberRow.set("MEMBER_RESOURCE_ID", resourceId);
                memberDO.addRow(memberRow);
                DataAccess.add(memberDO);
            }
        } else if (!memberDO.isEmpty()) {
            DataAccess.delete("CustomGroupMemberRel", memberCriteria);
        }
        LOGGER.log(Level.INFO, "Computer {0}: {1} in custom group {2} ({3})", new Object[]{resourceId, operation, groupName, groupId});
    }
}
