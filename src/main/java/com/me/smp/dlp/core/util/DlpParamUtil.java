package com.me.smp.dlp.core.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

/**
 * Parameters of the data leak prevention add-on per customer (DLPCustomerParams).
 */
public class DlpParamUtil {

    /** The customer's value of the parameter; null when it is not set. */
    public static String getDlpCustomerParamFromDB(String paramName, Long customerId) throws Exception {
        DataObject params = DataAccess.get("DLPCustomerParams", new Criteria(Column.getColumn("DLPCustomerParams", "PARAM_NAME"), paramName, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("DLPCustomerParams", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL)));
        return params.isEmpty() ? null : (String) params.getFirstRow("DLPCustomerParams").get("PARAM_VALUE");
    }
}
