/*
 * Reads software package rows for the help desk through the persistence layer. One method loads
 * the whole SWPackage table. The other builds a select query that joins each package to its
 * publish rows and their customer rows, then filters by customer name. Both return the matched
 * rows as a DataObject.
 */
package com.adventnet.sym.server.mesolutions.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

/**
 * The software packages the help desk can deploy: all of them, or those published to the named
 * customers (SWPackagePublishDetails).
 */
public class DCConfigAPIUtil {

    public DataObject fetchPackageDetails() throws Exception {
        return DataAccess.get("SWPackage", (Criteria) null);
    }

    /** The packages published to the customers of those names, with their publish rows. */
    public DataObject fetchCustomerToPackageDetails(String[] customerNames) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("SWPackage"));
        // The two inner joins keep only packages that have a publish row whose customer row
        // exists. A package published to two of the named customers comes back with both publish
        // rows.
        query.addJoin(new Join("SWPackage", "SWPackagePublishDetails", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("SWPackagePublishDetails", "CustomerInfo", new String[]{"CUSTOMER_ID"}, new String[]{"CUSTOMER_ID"}, Join.INNER_JOIN));
        // Only package and publish columns are selected; CustomerInfo is joined just to filter on
        // its name.
        query.addSelectColumn(Column.getColumn("SWPackage", "*"));
        query.addSelectColumn(Column.getColumn("SWPackagePublishDetails", "*"));
        // A null name array gives an empty list for the IN filter. Each name is trimmed so it
        // matches the stored name, e.g. " Sales " matches "Sales".
        String[] names = new String[customerNames == null ? 0 : customerNames.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = customerNames[i].trim();
        }
        query.setCriteria(new Criteria(Column.getColumn("CustomerInfo", "CUSTOMER_NAME"), names, QueryConstants.IN));
        return DataAccess.get(query);
    }
}
