/*
 * Reads and writes string parameters kept per customer in CustomerParams, one row per customer id
 * and parameter name. Both directions fetch the matching rows through getParams. A failed read is
 * logged and answered with null, while a failed write is logged and rethrown unchecked, so a store
 * that did not happen is never silent.
 */
package com.me.devicemanagement.framework.server.csv;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.DBUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Named values kept per customer (CustomerParams).
 */
public class CustomerParamsHandler {
    private static CustomerParamsHandler customerParamsHandler = null;
    private static final Logger LOGGER = Logger.getLogger(CustomerParamsHandler.class.getName());

    public static CustomerParamsHandler getInstance() {
        if (customerParamsHandler == null) {
            customerParamsHandler = new CustomerParamsHandler();
        }
        return customerParamsHandler;
    }

    /** The customer's value of the parameter; null when it has none. */
    public String getParameterValue(String paramName, Long customerId) {
        try {
            Row row = getParams(paramName, customerId).getRow("CustomerParams");
            // A missing row and a row with no value both come back as null.
            return row != null ? (String) row.get("PARAM_VALUE") : null;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while reading the customer parameter " + paramName, ex);
        }
        return null;
    }

    public void addOrUpdateParameter(String paramName, String paramValue, Long customerId) {
        try {
            DataObject dataObject = getParams(paramName, customerId);
            // Reusing the fetched row lets the value be changed in place instead of adding a
            // second row for the same customer and name; the key columns are set either way, which
            // for an existing row rewrites the same values.
            Row row = dataObject.isEmpty() ? new Row("CustomerParams") : dataObject.getRow("CustomerParams");
            row.set("CUSTOMER_ID", customerId);
            row.set("PARAM_NAME", paramName);
            row.set("PARAM_VALUE", paramValue);
            DBUtil.addOrUpdateRow(dataObject, row);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while storing the customer parameter " + paramName, ex);
            // Wrapping in RuntimeException lets the failure reach callers even though the method
            // declares no checked exception.
            throw new RuntimeException("Exception while storing the customer parameter " + paramName, ex);
        }
    }

    private DataObject getParams(String paramName, Long customerId) throws Exception {
        // Both conditions must hold, so a parameter name is looked up within one customer only.
        return DataAccess.get("CustomerParams", new Criteria(Column.getColumn("CustomerParams", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("CustomerParams", "PARAM_NAME"), paramName, QueryConstants.EQUAL)));
    }
}
