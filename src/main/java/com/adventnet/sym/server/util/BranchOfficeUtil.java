/*
 * Looks up branch offices in BranchOfficeDetails and each customer's default remote office in
 * DefaultBranchOffice. Where several rows match, the value is taken from the first one. Every
 * lookup except getBranchOfficeDO logs its own failures and returns a placeholder instead: null,
 * or -1L for getBranchOfficeID. addOrUpdateDefaultRemoteOffice keeps at most the one fetched row
 * per customer, updating it or adding a new one.
 */
package com.adventnet.sym.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Branch (remote) offices of a customer: names, ids, the local office and the default remote
 * office that new remote agents join.
 */
public class BranchOfficeUtil {
    private static Logger logger = Logger.getLogger(BranchOfficeUtil.class.getName());

    /**
     * Unlike the other lookups, this passes the caller's criteria straight through and lets a
     * DataAccessException reach the caller.
     */
    public static DataObject getBranchOfficeDO(Criteria criteria) throws DataAccessException {
        return DataAccess.get("BranchOfficeDetails", criteria);
    }

    /**
     * Gives null both when no office has that id and when the read fails.
     */
    public static String getBranchNameFromBranchId(Long branchId) {
        try {
            DataObject dataObject = DataAccess.get("BranchOfficeDetails", new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"), branchId, QueryConstants.EQUAL));
            if (!dataObject.isEmpty()) {
                return (String) dataObject.getFirstValue("BranchOfficeDetails", "BRANCH_OFFICE_NAME");
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while getting name of branch office " + branchId, ex);
        }
        return null;
    }

    public static Long getBranchOfficeID(String branchOfficeName, Long customerId) {
        try {
            // The name is matched with the criteria's case-sensitivity flag off, and only among
            // the given customer's offices.
            Criteria criteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), branchOfficeName, QueryConstants.EQUAL, false)
                    .and(new Criteria(Column.getColumn("BranchOfficeDetails", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            DataObject dataObject = DataAccess.get("BranchOfficeDetails", criteria);
            if (!dataObject.isEmpty()) {
                return (Long) dataObject.getFirstValue("BranchOfficeDetails", "BRANCH_OFFICE_ID");
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while getting id of branch office " + branchOfficeName, ex);
        }
        // Not-found and failure give -1L, not null as in the other lookups. Callers must compare
        // with -1, since a null check would pass this through as an id.
        return -1L;
    }

    /** The office of the server itself. */
    public static Long getLocalOfficeID() {
        try {
            // Selected only by the local-office flag with no customer filter, so it is one
            // server-wide answer. Null means no flagged row exists or the read failed.
            DataObject dataObject = DataAccess.get("BranchOfficeDetails", new Criteria(Column.getColumn("BranchOfficeDetails", "IS_LOCAL_OFFICE"), Boolean.TRUE, QueryConstants.EQUAL));
            if (!dataObject.isEmpty()) {
                return (Long) dataObject.getFirstValue("BranchOfficeDetails", "BRANCH_OFFICE_ID");
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while getting the local office", ex);
        }
        return null;
    }

    public static Long getDefaultRemoteOfficeId(Long customerId) {
        try {
            // Null means the customer has no default set or the read failed.
            DataObject dataObject = DataAccess.get("DefaultBranchOffice", new Criteria(Column.getColumn("DefaultBranchOffice", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            if (!dataObject.isEmpty()) {
                return (Long) dataObject.getFirstValue("DefaultBranchOffice", "BRANCH_OFFICE_ID");
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while getting default remote office of customer " + customerId, ex);
        }
        return null;
    }

    public static void addOrUpdateDefaultRemoteOffice(Long customerId, Long branchOfficeId) {
        try {
            DataObject dataObject = DataAccess.get("DefaultBranchOffice", new Criteria(Column.getColumn("DefaultBranchOffice", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            // An empty result means the customer has no default yet, so a new row with both
            // columns is built and added through its own WritableDataObject.
            if (dataObject.isEmpty()) {
                Row row = new Row("DefaultBranchOffice");
                row.set("CUSTOMER_ID", customerId);
                row.set("BRANCH_OFFICE_ID", branchOfficeId);
                WritableDataObject newDO = new WritableDataObject();
                newDO.addRow(row);
                DataAccess.add(newDO);
            } else {
                // The existing row keeps its CUSTOMER_ID, and only the office it points to
                // changes. updateRow marks the row changed before DataAccess.update writes it.
                // Failures are only logged, so the caller cannot tell whether the default was
                // stored.
                Row row = dataObject.getFirstRow("DefaultBranchOffice");
                row.set("BRANCH_OFFICE_ID", branchOfficeId);
                dataObject.updateRow(row);
                DataAccess.update(dataObject);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while setting default remote office of customer " + customerId, ex);
        }
    }
}
