/*
 * Decides whether computers belong to a remote branch office, and queues or removes their pending
 * operations in WANResourceOperation. getBranchID reads a computer's branch from
 * BranchMemberResourceRel. isWANResource and containsWANResource build on it: a computer counts as
 * remote only when it has a branch that differs from the one BranchOfficeUtil reports as local.
 * addResourceOperation inserts rows, and clearResourceOperations deletes them by operation type,
 * optionally only for given computers. Database errors in these methods are logged rather than
 * thrown.
 */
package com.adventnet.sym.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Computers of remote offices (WAN agents) are not reached directly: operations for them wait
 * in WANResourceOperation until the agent contacts the server, or until they are cleared.
 */
public class WANHandler {
    private static Logger logger = Logger.getLogger(WANHandler.class.getName());
    /**
     * Single shared instance, created lazily under the class lock in getInstance.
     */
    private static WANHandler wanHandler = null;

    public static synchronized WANHandler getInstance() {
        if (wanHandler == null) {
            wanHandler = new WANHandler();
        }
        return wanHandler;
    }

    /**
     * Returns null both when the computer has no branch membership and when the query fails, so
     * callers cannot tell these two cases apart.
     */
    public Long getBranchID(Long resourceId) {
        try {
            DataObject dataObject = DataAccess.get("BranchMemberResourceRel", new Criteria(Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
            if (!dataObject.isEmpty()) {
                // If a computer had several membership rows, only the first row's branch is used.
                return (Long) dataObject.getFirstValue("BranchMemberResourceRel", "BRANCH_OFFICE_ID");
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while getting branch of resource " + resourceId, ex);
        }
        return null;
    }

    public boolean isWANResource(Long resourceId) {
        Long branchId = getBranchID(resourceId);
        // A computer with no branch, or in the local office, is not remote; with local office 1,
        // branch 5 gives true and branch 1 gives false.
        return branchId != null && !branchId.equals(BranchOfficeUtil.getLocalOfficeID());
    }

    /**
     * A null or empty list gives false; the loop stops at the first remote computer found.
     */
    public boolean containsWANResource(List resourceList) {
        if (resourceList != null) {
            for (Object resourceId : resourceList) {
                // Each element is parsed through toString, so Long, Integer or numeric String ids
                // all work, and a non-numeric element throws NumberFormatException; this costs one
                // query per element until a match.
                if (isWANResource(Long.valueOf(resourceId.toString()))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Inserts a new row on every call without looking for an existing one for the same computer
     * and type.
     */
    public void addResourceOperation(Long resourceId, int operationType) {
        try {
            Row row = new Row("WANResourceOperation");
            row.set("RESOURCE_ID", resourceId);
            row.set("OPERATION_TYPE", operationType);
            // Server wall-clock time in milliseconds since the epoch.
            row.set("ADDED_TIME", System.currentTimeMillis());
            WritableDataObject dataObject = new WritableDataObject();
            dataObject.addRow(row);
            DataAccess.add(dataObject);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while adding operation " + operationType + " of resource " + resourceId, ex);
        }
    }

    /**
     * No list means the type is cleared for every computer.
     */
    public void clearResourceOperations(int operationType) {
        clearResourceOperations(operationType, null);
    }

    /**
     * resourceList only narrows the delete; null removes every row of the operation type.
     */
    public void clearResourceOperations(int operationType, List resourceList) {
        try {
            Criteria criteria = new Criteria(Column.getColumn("WANResourceOperation", "OPERATION_TYPE"), operationType, QueryConstants.EQUAL);
            if (resourceList != null) {
                // The IN criterion limits the delete to the listed computer ids.
                criteria = criteria.and(new Criteria(Column.getColumn("WANResourceOperation", "RESOURCE_ID"), resourceList.toArray(), QueryConstants.IN));
            }
            DataAccess.delete(criteria);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while clearing WAN operations " + operationType, ex);
        }
    }
}
