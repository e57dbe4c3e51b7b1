/*
 * Reads and writes remote-office rows: it looks up an office's customer, reads one office
 * restricted to a customer, adds or updates an office from a details map, and upserts the
 * customer's default office. Each write goes through DataAccess add or update, depending on
 * whether an existing row was found.
 */
package com.me.dc.som.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Remote (branch) offices of a customer (BranchOfficeDetails) and the customer's default office
 * (DefaultBranchOffice). Office details travel as maps with the keys remoteOfficeName, description,
 * hasDS, isProxyDefined, hasOSDeployment and replicationPolicy.replicationPolicyID.
 */
public class RemoteOfficeDAOUtil {

    private static final Logger LOGGER = Logger.getLogger("SoMLogger");

    /**
     * Shared filter on the office id. It is used alone by getBranchCustomerID and the update path,
     * and combined with the customer id in getRemoteOffice.
     */
    private static Criteria officeCriteria(Long branchOfficeId) {
        return new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"), branchOfficeId, QueryConstants.EQUAL);
    }

    /**
     * Returns null when no office has the id.
     */
    public Long getBranchCustomerID(Long branchOfficeId) throws Exception {
        DataObject officeDO = DataAccess.get("BranchOfficeDetails", officeCriteria(branchOfficeId));
        return officeDO.isEmpty() ? null : (Long) officeDO.getFirstRow("BranchOfficeDetails").get("CUSTOMER_ID");
    }

    /**
     * Because of the customer filter, an office of another customer yields an empty map, not an
     * error.
     */
    public Map getRemoteOffice(Long branchOfficeId, Long userId, Long customerId) throws Exception {
        Map office = new HashMap();
        DataObject officeDO = DataAccess.get("BranchOfficeDetails", officeCriteria(branchOfficeId)
                .and(new Criteria(Column.getColumn("BranchOfficeDetails", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL)));
        if (officeDO.isEmpty()) {
            return office;
        }
        Row row = officeDO.getFirstRow("BranchOfficeDetails");
        office.put("remoteOfficeID", row.get("BRANCH_OFFICE_ID"));
        office.put("remoteOfficeName", row.get("BRANCH_OFFICE_NAME"));
        office.put("description", row.get("DESCRIPTION"));
        // Only a stored Boolean TRUE reads as true; null or any other value comes out false.
        office.put("hasDS", Boolean.TRUE.equals(row.get("HAS_DS")));
        office.put("isProxyDefined", Boolean.TRUE.equals(row.get("IS_PROXY_DEFINED")));
        office.put("hasOSDeployment", Boolean.TRUE.equals(row.get("HAS_OSD")));
        return office;
    }

    /** Adds an office (no id) or updates one; returns status, message and remoteOfficeID. */
    public Map addOrUpdateRemoteOffice(Map details, Long branchOfficeId, long customerId) {
        Map result = new HashMap();
        try {
            // With no id, an empty DataObject forces an insert; an id that matches no row also
            // falls through to an insert rather than failing.
            DataObject officeDO = branchOfficeId == null ? DataAccess.constructDataObject() : DataAccess.get("BranchOfficeDetails", officeCriteria(branchOfficeId));
            boolean isNew = officeDO.isEmpty();
            Row row = isNew ? new Row("BranchOfficeDetails") : officeDO.getFirstRow("BranchOfficeDetails");
            row.set("BRANCH_OFFICE_NAME", details.get("remoteOfficeName"));
            row.set("DESCRIPTION", details.get("description"));
            row.set("CUSTOMER_ID", customerId);
            // Only a Boolean TRUE sets a flag; the string "true" or a missing key stores false.
            row.set("HAS_DS", Boolean.TRUE.equals(details.get("hasDS")));
            row.set("IS_PROXY_DEFINED", Boolean.TRUE.equals(details.get("isProxyDefined")));
            row.set("HAS_OSD", Boolean.TRUE.equals(details.get("hasOSDeployment")));
            // The policy id is read from the nested map and parsed through its string form, so 7,
            // 7L or "7" all store 7. A non-numeric value throws and is reported as a failed save.
            // Without a policy, an updated row keeps its existing value.
            Object policy = details.get("replicationPolicy") instanceof Map ? ((Map) details.get("replicationPolicy")).get("replicationPolicyID") : null;
            if (policy != null) {
                row.set("REPLICATION_POLICY_ID", Long.valueOf(String.valueOf(policy)));
            }
            if (isNew) {
                officeDO.addRow(row);
                // The DataObject returned by add is kept, so the office id created on insert can
                // be read for the result.
                officeDO = DataAccess.add(officeDO);
            } else {
                officeDO.updateRow(row);
                officeDO = DataAccess.update(officeDO);
            }
            result.put("status", true);
            result.put("message", "success");
            result.put("remoteOfficeID", officeDO.getFirstRow("BranchOfficeDetails").get("BRANCH_OFFICE_ID"));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while saving remote office " + details.get("remoteOfficeName"), e);
            result.put("status", false);
            result.put("message", e.getMessage());
        }
        return result;
    }

    /**
     * Keeps one default-office row per customer: the first row found is updated, otherwise a new
     * one is added. Unlike the method above, exceptions propagate to the caller.
     */
    public static void addOrUpdateDefaultRemoteOffice(Long customerId, Long branchOfficeId) throws Exception {
        DataObject defaultDO = DataAccess.get("DefaultBranchOffice", new Criteria(Column.getColumn("DefaultBranchOffice", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
        Row row = defaultDO.isEmpty() ? new Row("DefaultBranchOffice") : defaultDO.getFirstRow("DefaultBranchOffice");
        row.set("CUSTOMER_ID", customerId);
        row.set("BRANCH_OFFICE_ID", branchOfficeId);
        if (defaultDO.isEmpty()) {
            defaultDO.addRow(row);
            DataAccess.add(defaultDO);
        } else {
            defaultDO.updateRow(row);
            DataAccess.update(defaultDO);
        }
    }
}
