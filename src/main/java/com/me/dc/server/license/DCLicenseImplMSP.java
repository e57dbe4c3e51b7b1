package com.me.dc.server.license;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The computers an MSP allots to each customer out of its licence
 * (ComputerLimitToCustomerMapping.NO_OF_COMPUTERS); a customer with no allotment has none.
 */
public class DCLicenseImplMSP {
    private static Logger logger = Logger.getLogger("LicenseLogger");

    private int getAllotted(long customerID) {
        try {
            Row row = DataAccess.get("ComputerLimitToCustomerMapping", new Criteria(Column.getColumn("ComputerLimitToCustomerMapping", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL))
                    .getRow("ComputerLimitToCustomerMapping");
            return row == null || row.get("NO_OF_COMPUTERS") == null ? 0 : (Integer) row.get("NO_OF_COMPUTERS");
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading the computers allotted to customer " + customerID, e);
            return 0;
        }
    }

    /** Whether the customer manages as many computers as it is allotted, or more. */
    public boolean isComputerLicenseReached(int managedCompCount, long customerID) {
        return managedCompCount >= getAllotted(customerID);
    }

    /** Whether the customer manages more computers than it is allotted. */
    public boolean isComputerLicenseLimitExceed(int managedCompCount, long customerID) {
        return managedCompCount > getAllotted(customerID);
    }

    public String getNoOfComputersAllocated(Long customerID) {
        return String.valueOf(getAllotted(customerID));
    }

    /** The computers allotted to the customers of the criteria, together. */
    public int getTotalComputersAllocated(Criteria cri) {
        int total = 0;
        for (Object count : getNoOfComputersAllocated(cri).values()) {
            total += (Integer) count;
        }
        return total;
    }

    /** The computers allotted, by customer id. */
    public Map getNoOfComputersAllocated() {
        return getNoOfComputersAllocated((Criteria) null);
    }

    private Map getNoOfComputersAllocated(Criteria criteria) {
        Map allotted = new HashMap();
        try {
            Iterator rows = DataAccess.get("ComputerLimitToCustomerMapping", criteria).getRows("ComputerLimitToCustomerMapping");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                allotted.put(row.get("CUSTOMER_ID"), row.get("NO_OF_COMPUTERS") == null ? 0 : row.get("NO_OF_COMPUTERS"));
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading the computers allotted to the customers", e);
        }
        return allotted;
    }
}
