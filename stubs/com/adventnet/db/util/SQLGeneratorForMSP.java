package com.adventnet.db.util;

import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.Table;
import com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * Stand-in for the vendor persistence library's MSP query rewriting: in MSP mode, a SELECT run for a
 * customer (the customer id of the current thread) gets "CUSTOMER_ID = that customer" for every table
 * of the query whose schema has a CUSTOMER_ID column (but tables reached by a left join, whose rows
 * may be missing), unless the thread asks to skip the customer
 * filter. Outside MSP mode, or without a current customer, the query stays as it is. The caller's
 * query object is never changed: a copy carries the criteria.
 */
public class SQLGeneratorForMSP {
    private static final Logger LOGGER = Logger.getLogger("PersistenceLogger");
    private static SQLGeneratorForMSP instance = null;

    public static synchronized SQLGeneratorForMSP getInstance() {
        if (instance == null) {
            instance = new SQLGeneratorForMSP();
        }
        return instance;
    }

    public Query getCustomerCriteriaAppendedQuery(Query query) {
        if (!(query instanceof SelectQuery)) {
            return query;
        }
        try {
            Long customerId = currentCustomerId();
            if (customerId == null) {
                return query;
            }
            SelectQuery select = (SelectQuery) ((SelectQuery) query).clone();
            Criteria customerCriteria = null;
            List<String> outerJoined = new ArrayList<>();
            for (Object join : select.getJoins()) {
                if (((Join) join).getJoinType() == Join.LEFT_JOIN) {
                    outerJoined.add(((Join) join).getReferencedTableAlias().toUpperCase());
                }
            }
            for (Object entry : select.getTableList()) {
                Table table = (Table) entry;
                if (table instanceof DerivedTable || outerJoined.contains(table.getTableAlias().toUpperCase())) {
                    continue;
                }
                TableDefinition definition = MetaDataUtil.findTableDefinition(table.getTableName());
                if (definition != null && definition.getColumnType("CUSTOMER_ID") != null) {
                    Criteria criteria = new Criteria(Column.getColumn(table.getTableAlias(), "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
                    customerCriteria = customerCriteria == null ? criteria : customerCriteria.and(criteria);
                }
            }
            if (customerCriteria == null) {
                return query;
            }
            select.setCriteria(select.getCriteria() == null ? customerCriteria : select.getCriteria().and(customerCriteria));
            return select;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Could not add the customer criteria", e);
            return query;
        }
    }

    private Long currentCustomerId() throws Exception {
        if (!CustomerInfoUtil.isMSP()) {
            return null;
        }
        if ("true".equalsIgnoreCase(CustomerInfoThreadLocal.getSkipCustomerFilter())) {
            return null;
        }
        String customerId = CustomerInfoThreadLocal.getCustomerId();
        if (customerId == null || customerId.trim().isEmpty() || "-1".equals(customerId.trim())) {
            return null;
        }
        return Long.valueOf(customerId.trim());
    }
}
