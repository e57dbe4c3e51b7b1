/*
 * Checks that a remote office id exists in BranchOfficeDetails, optionally only within one
 * customer, through a lazily created shared instance. A query failure is logged and reported as
 * false, the same answer a missing office gets.
 */
package com.adventnet.sym.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Remote offices (BranchOfficeDetails) of the customers.
 */
public class WANUtil {
    private static Logger logger = Logger.getLogger(WANUtil.class.getName());
    private static WANUtil wanUtil = null;

    public static synchronized WANUtil getInstance() {
        if (wanUtil == null) {
            wanUtil = new WANUtil();
        }
        return wanUtil;
    }

    /** Whether the remote office exists (for the customer, where one is given). */
    public boolean isValidRemoteOffice(Long branchOfficeId, Long customerId) {
        try {
            Criteria criteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"), branchOfficeId, QueryConstants.EQUAL);
            // With a null customerId the office may belong to any customer; when one is given, an
            // office of another customer counts as invalid.
            if (customerId != null) {
                criteria = criteria.and(new Criteria(Column.getColumn("BranchOfficeDetails", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            }
            return !DataAccess.get("BranchOfficeDetails", criteria).isEmpty();
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while validating remote office " + branchOfficeId, ex);
        }
        // Reached only when the query throws.
        return false;
    }
}
