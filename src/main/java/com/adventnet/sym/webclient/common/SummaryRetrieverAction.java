/*
 * Extends a summary view's query across customers. On a fetch where the query has no subquery, it
 * left-joins a per-customer managed computer count onto CustomerInfo. For the
 * CustomerPatchSummaryEmber view it also joins a per-scope misconfiguration count. setCriteria
 * then marks the thread to skip the automatic customer filter, limits rows to the user's customers
 * and makes the results distinct.
 */
package com.adventnet.sym.webclient.common;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.admin.CustomerInfoThreadLocal;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SummaryRetrieverAction extends DCViewRetrieverAction {
    private Logger logger = Logger.getLogger(SummaryRetrieverAction.class.getName());

    private static final String CUSTOMER_INFO_TABLE="CustomerInfo";
    private static final String MANAGED_COMPUTER_TABLE="ManagedComputer";
    private static final String RESOURCE_TABLE="Resource";
    private static final String MANAGED_COMPUTERS_COUNT="MANAGED_COMPUTERS_COUNT";
    private static final String TOTAL_MISCON_COUNT="TOTAL_MISCON_COUNT";
    private static final String MISCONFIGID="MISCONFIGID";
    private static final String SCOPEMCDETAILS_TABLE="ScopeMCDetails";
    private static final String CUSTOMERSCOPEREL_TABLE="CustomerScopeRel";
    private static final String RESOURCE_ID="RESOURCE_ID";
    private static final String CUSTOMER_ID="CUSTOMER_ID";
    private static final String SUMMARYSCOPE_ID="SUMMARY_SCOPE_ID";

    protected SelectQuery fetchAndCacheSelectQuery(ViewContext arg0) throws Exception {
        SelectQuery selectQuery = super.fetchAndCacheSelectQuery(arg0);
        // Joins are added only when the query has no subquery yet, so a query that already holds a
        // derived table is returned unchanged.
        if (!selectQuery.containsSubQuery()) {
            try {
                String viewName=arg0.getUniqueId();
                Table CustomerInfo = Table.getTable(CUSTOMER_INFO_TABLE);
                // Subquery counts ManagedComputer rows per Resource.CUSTOMER_ID; the count is
                // aliased RESOURCE_ID so the outer query can read it as
                // ManagedComputer.RESOURCE_ID.
                SelectQuery subSQ = new SelectQueryImpl(Table.getTable(MANAGED_COMPUTER_TABLE));
                subSQ.addJoin(new Join(MANAGED_COMPUTER_TABLE, RESOURCE_TABLE, new String[]{RESOURCE_ID}, new String[]{RESOURCE_ID}, Join.INNER_JOIN));
                Column managedComputerCount = Column.getColumn(MANAGED_COMPUTER_TABLE,RESOURCE_ID).count();
                managedComputerCount.setColumnAlias(RESOURCE_ID);
                subSQ.addSelectColumn(managedComputerCount);
                subSQ.addSelectColumn(Column.getColumn(RESOURCE_TABLE, CUSTOMER_ID));
                List list = new ArrayList();
                Column groupByCol = Column.getColumn(RESOURCE_TABLE, CUSTOMER_ID);
                list.add(groupByCol);
                GroupByClause groupBy = new GroupByClause(list);
                subSQ.setGroupByClause(groupBy);
                // The scope criteria from SoMUtil narrows which managed computers are counted.
                subSQ.setCriteria(SoMUtil.getInstance().getScopeCriteria());

                // The derived table takes the ManagedComputer name as its alias, so outer
                // references to ManagedComputer resolve to this subquery's columns.
                DerivedTable dtab = new DerivedTable(MANAGED_COMPUTER_TABLE, subSQ);
                // Left join keeps customers with no managed computers. If customer A has 3
                // computers and B has none, A gets 3 and B gets null, not zero.
                selectQuery.addJoin(new Join(CustomerInfo, dtab, new String[]{CUSTOMER_ID}, new String[]{CUSTOMER_ID},
                        Join.LEFT_JOIN));
                
                // Reads the aliased count through the derived table and exposes it as
                // MANAGED_COMPUTERS_COUNT.
                Column managedCompcount= new Column(MANAGED_COMPUTER_TABLE, RESOURCE_ID);
                managedCompcount.setColumnAlias(MANAGED_COMPUTERS_COUNT);
                selectQuery.addSelectColumn(managedCompcount);
                String query=RelationalAPI.getInstance().getSelectSQL(subSQ);
                
                if(viewName.equalsIgnoreCase("CustomerPatchSummaryEmber")){
                    // A null customerId leaves the misconfiguration subquery unfiltered, so it
                    // counts across all customers.
                    Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
                
                    SelectQuery subSQ1 = new SelectQueryImpl(Table.getTable(SCOPEMCDETAILS_TABLE));
                    subSQ1.addJoin(new Join(SCOPEMCDETAILS_TABLE, CUSTOMERSCOPEREL_TABLE, new String[] {SUMMARYSCOPE_ID}, new String[] {SUMMARYSCOPE_ID}, Join.INNER_JOIN));
                    // Counts ScopeMCDetails MISCONFIGID values; the alias MISCONFIGID lets the
                    // outer column ScopeMCDetails.MISCONFIGID read the count.
                    Column misconCount = Column.getColumn(SCOPEMCDETAILS_TABLE,MISCONFIGID).count();

                    if(customerId != null){
                        Criteria custCrit = new Criteria(Column.getColumn(CUSTOMERSCOPEREL_TABLE, CUSTOMER_ID),customerId,QueryConstants.EQUAL);
                        subSQ1.setCriteria(custCrit);
                    }
                
                    misconCount.setColumnAlias(MISCONFIGID);
                    subSQ1.addSelectColumn(misconCount);
                    subSQ1.addSelectColumn(Column.getColumn(SCOPEMCDETAILS_TABLE, SUMMARYSCOPE_ID));
                    subSQ1.addSelectColumn(Column.getColumn(CUSTOMERSCOPEREL_TABLE, CUSTOMER_ID));

                    List list1 = new ArrayList();
                    Column groupByCol1 = Column.getColumn(CUSTOMERSCOPEREL_TABLE, CUSTOMER_ID);
                    Column groupByCol2 = Column.getColumn(SCOPEMCDETAILS_TABLE, SUMMARYSCOPE_ID);
                    list1.add(groupByCol1);
                    list1.add(groupByCol2);
                    GroupByClause groupBy1 = new GroupByClause(list1);
                    // Grouping by CUSTOMER_ID and SUMMARY_SCOPE_ID yields one row per customer and
                    // scope, matching the join key on SUMMARY_SCOPE_ID.
                    subSQ1.setGroupByClause(groupBy1);

                    DerivedTable dtab1 = new DerivedTable(SCOPEMCDETAILS_TABLE, subSQ1);
                    // The join starts from CustomerScopeRel, so the outer view query must already
                    // include that table; the left join gives scopes with no misconfigurations a
                    // null count.
                    selectQuery.addJoin(new Join(Table.getTable(CUSTOMERSCOPEREL_TABLE), dtab1, new String[]{SUMMARYSCOPE_ID}, new String[]{SUMMARYSCOPE_ID},
                        Join.LEFT_JOIN));

                    Column totalMisconCount= new Column(SCOPEMCDETAILS_TABLE, MISCONFIGID);
                    totalMisconCount.setColumnAlias(TOTAL_MISCON_COUNT);
		    selectQuery.addSelectColumn(totalMisconCount);
                
		    String query1 = RelationalAPI.getInstance().getSelectSQL(subSQ1);
		    String query2 = RelationalAPI.getInstance().getSelectSQL(selectQuery);       
                }
            }
            catch (Exception e){
                // Any failure while building the joins is logged, and the query is returned with
                // whatever joins were added before the failure.
                logger.log(Level.WARNING, "Exception while dynamic join ---- :", e);
            }
           
        }
        return selectQuery;
    }

    public void setCriteria(SelectQuery query, ViewContext viewCtx) {
        // Sets a thread-local flag to skip the automatic customer filter; the customer restriction
        // is added explicitly below as an IN criteria.
        CustomerInfoThreadLocal.setSkipCustomerFilter("true");
        Long[] customers = CustomerInfoUtil.getInstance().getCustomers();
        Criteria baseCriteria = query.getCriteria();
        Long loginID = SYMClientUtil.getLoginId(viewCtx.getRequest());
        // A null or empty customer list adds no restriction. Otherwise CUSTOMER_ID IN (...) is
        // ANDed with any existing criteria, so customers {5, 9} with base criteria C give C AND
        // CUSTOMER_ID IN (5, 9).
        if (customers != null && customers.length > 0) {
            Criteria customerIdCriteria = new Criteria(new Column("CustomerInfo", "CUSTOMER_ID"), customers, QueryConstants.IN);
            if (baseCriteria != null) {
                baseCriteria = baseCriteria.and(customerIdCriteria);
            } else {
                baseCriteria = customerIdCriteria;
            }
        }
        // Criteria is set only when some exists, so a query with neither base nor customer
        // criteria stays unfiltered.
        if (baseCriteria != null) {
            query.setCriteria(baseCriteria);
        }
        // Distinct is set on every call, including when no customer criteria were added.
        query.setDistinct(true);
    }
}
