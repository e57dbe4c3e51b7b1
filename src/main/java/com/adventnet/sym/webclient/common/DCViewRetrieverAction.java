package com.adventnet.sym.webclient.common;

import com.adventnet.client.components.table.web.DMSqlViewRetrieverAction;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.Table;
import com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal;

/**
 * Table views of the product: the rows of resources are those of the current customer, unless
 * the customer filter is skipped for the request.
 */
public class DCViewRetrieverAction extends DMSqlViewRetrieverAction {

    public void setCriteria(SelectQuery query, ViewContext viewCtx) {
        String customerId = CustomerInfoThreadLocal.getCustomerId();
        if (!"true".equalsIgnoreCase(CustomerInfoThreadLocal.getSkipCustomerFilter()) && customerId != null && query.getTableList().contains(Table.getTable("Resource"))) {
            Criteria customerCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), Long.valueOf(customerId), QueryConstants.EQUAL);
            query.setCriteria(query.getCriteria() == null ? customerCriteria : query.getCriteria().and(customerCriteria));
        }
    }
}
