/*
 * Looks up which of a list of software ids belong to a customer in the InvSW table, through one
 * lazily created shared instance. Callers get the instance from getInstance and pass candidate ids
 * and a customer id; the result keeps only ids whose InvSW row has that customer id.
 */
package com.me.dc.inventory.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The inventory's software of a customer.
 */
public class InvDBUtil {
    private static InvDBUtil instance = null;

    public static synchronized InvDBUtil getInstance() {
        if (instance == null) {
            instance = new InvDBUtil();
        }
        return instance;
    }

    /** Those of the software ids that belong to the customer (InvSW.CUSTOMER_ID). */
    public List<Long> filterSoftwareID(List<Long> softwareIDs, Long customerID) {
        List<Long> customerSoftware = new ArrayList<>();
        // An empty input returns at once, so no query is built with an empty IN list.
        if (softwareIDs.isEmpty()) {
            return customerSoftware;
        }
        Criteria criteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), softwareIDs.toArray(), QueryConstants.IN)
                .and(new Criteria(Column.getColumn("InvSW", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
        try {
            for (Iterator rows = DataAccess.get("InvSW", criteria).getRows("InvSW"); rows.hasNext();) {
                customerSoftware.add((Long) ((Row) rows.next()).get("SOFTWARE_ID"));
            }
        } catch (Exception e) {
            // When the query fails, the ids gathered so far, possibly none, are still returned
            // after the warning is logged.
            Logger.getLogger(InvDBUtil.class.getName()).log(Level.WARNING, "Exception while filtering the customer's software", e);
        }
        return customerSoftware;
    }
}
