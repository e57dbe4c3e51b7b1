/*
 * Checks whether an audit exists and records one computer's scan status within an audit, both
 * through InvDBUtil. The check reads AUDIT_ID back, and the update inserts or overwrites the
 * single row keyed by the audit and computer pair.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;

/**
 * Inventory audits (InvAuditDetails) and the scan status of each computer in them
 * (InvAuditToComputerRel: -1 while the computer is not yet scanned).
 */
public class InvAuditPopulator {

    public static boolean isAuditIDPresentInDB(Long auditId) {
        // True when at least one InvAuditDetails row has this AUDIT_ID; a read failure is logged
        // inside getValue and gives false.
        return InvDBUtil.getValue("InvAuditDetails", new Criteria(Column.getColumn("InvAuditDetails", "AUDIT_ID"), auditId, QueryConstants.EQUAL), "AUDIT_ID") != null;
    }

    public static void updateAuditToComputerRel(Long auditId, Long resourceId, Integer scanStatus) {
        Criteria criteria = new Criteria(Column.getColumn("InvAuditToComputerRel", "AUDIT_ID"), auditId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("InvAuditToComputerRel", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
        // upsert writes to the first matching row, so repeated calls for the same audit and
        // computer overwrite the status instead of adding rows.
        InvDBUtil.upsert("InvAuditToComputerRel", criteria, new Object[][]{{"AUDIT_ID", auditId}, {"RESOURCE_ID", resourceId}, {"SCAN_STATUS", scanStatus}});
    }
}
