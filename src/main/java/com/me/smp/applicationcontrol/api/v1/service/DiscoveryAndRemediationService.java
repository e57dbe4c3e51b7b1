/*
 * Lists the custom groups that a customer's local administrator removals apply to, each group
 * once. The query joins the removal-to-group relation to the removals, keeps the customer's rows
 * and reads GROUP_RESOURCE_ID through the shared persistence. The service is reached through a
 * lazily created singleton.
 */
package com.me.smp.applicationcontrol.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Removal of local administrators (DiscoveryAndRemediation) and the custom groups it applies to
 * (DiscRemToCustomGroupRel).
 */
public class DiscoveryAndRemediationService {

    private static DiscoveryAndRemediationService instance = null;

    public static synchronized DiscoveryAndRemediationService getInstance() {
        if (instance == null) {
            instance = new DiscoveryAndRemediationService();
        }
        return instance;
    }

    /** The custom groups of the customer's removals, each once. */
    public List<Long> getAssociatedDiscoveryAndRemediationCGIds(Long customerId) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("DiscRemToCustomGroupRel"));
        // The inner join drops relation rows whose removal is missing and makes the removal's
        // CUSTOMER_ID available to the criteria below.
        query.addJoin(new Join("DiscRemToCustomGroupRel", "DiscoveryAndRemediation", new String[]{"DISC_REM_ID"}, new String[]{"DISC_REM_ID"}, Join.INNER_JOIN));
        query.setCriteria(new Criteria(Column.getColumn("DiscoveryAndRemediation", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
        query.addSelectColumn(Column.getColumn("DiscRemToCustomGroupRel", "*"));
        // A group linked to several removals appears in several rows; the LinkedHashSet keeps its
        // first position and drops the repeats, so groups [7, 9, 7] give [7, 9].
        return new ArrayList<Long>(new LinkedHashSet<Long>(DBUtil.getColumnValuesAsList(SyMUtil.getPersistence().get(query).getRows("DiscRemToCustomGroupRel"), "GROUP_RESOURCE_ID")));
    }
}
