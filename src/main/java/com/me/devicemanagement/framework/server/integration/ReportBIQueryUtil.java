package com.me.devicemanagement.framework.server.integration;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.webclient.reports.ReportBIUtil;

public interface ReportBIQueryUtil {

    /**
     * Returns the select query for the given table ID
     */
    SelectQuery getSelectQueryForReportBIQueryDetails(Long tableID);

    /**
     * Returns string object with value of product code in that 3rd party product
     */
    String getProductCode();

    /**
     * Looks up the product owning the given table and delegates to its registered listener.
     */
    public static SelectQuery getSelectQuery(Long tableID) throws DataAccessException
    {
        SelectQuery selectQuery=null;
        Criteria tableIDCri = new Criteria(new Column("ReportBIQueryExtn", "TABLE_ID"), tableID, QueryConstants.EQUAL);
        DataObject dataObject = ReportBIUtil.getReportBITableDetails("ReportBIQueryExtn", tableIDCri);
        if((dataObject != null) && !dataObject.isEmpty()) {
            // Only the first matching row's product is used.
            Row reportTableRow = dataObject.getFirstRow("ReportBIQueryExtn");
            String productCode = (String) reportTableRow.get("PRODUCT");
            if (productCode != null && !productCode.isEmpty()) {
                // A listener must already be registered for this product code. Otherwise the
                // lookup yields null before the call below.
                ReportBIQueryUtil reportBIQueryUtil = IntegrationReportListener.getInstance().getReportBIQueryUtil(productCode);
                selectQuery = reportBIQueryUtil.getSelectQueryForReportBIQueryDetails(tableID);
            }
        }
        return selectQuery;
    }
}
