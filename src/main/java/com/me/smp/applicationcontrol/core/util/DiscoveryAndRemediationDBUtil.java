/*
 * Resolves a list of custom groups. One query tells whether the built-in all computers group is
 * among them, and another expands the groups to their member computers for one customer. Both
 * return early without querying for a null or empty group list, giving false or an empty list.
 */
package com.me.smp.applicationcontrol.core.util;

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
 * The custom groups that local administrator removal applies to and their computers.
 */
public class DiscoveryAndRemediationDBUtil {

    private static DiscoveryAndRemediationDBUtil instance = null;

    public static synchronized DiscoveryAndRemediationDBUtil getInstance() {
        if (instance == null) {
            instance = new DiscoveryAndRemediationDBUtil();
        }
        return instance;
    }

    /** Whether one of the groups is the built-in "All Computers Group" (category 10). */
    public boolean isAllComputerCustomGroupSelected(List<Long> cgIds) throws Exception {
        if (cgIds == null || cgIds.isEmpty()) {
            return false;
        }
        SelectQuery query = new SelectQueryImpl(Table.getTable("CustomGroup"));
        // The join with Resource lets the criteria check the group's name; a group counts only
        // when its id, category 10 and that exact name all match.
        query.addJoin(new Join("CustomGroup", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.setCriteria(new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID"), cgIds.toArray(), QueryConstants.IN)
                .and(new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), 10, QueryConstants.EQUAL))
                .and(new Criteria(Column.getColumn("Resource", "NAME"), "All Computers Group", QueryConstants.EQUAL)));
        query.addSelectColumn(Column.getColumn("CustomGroup", "RESOURCE_ID"));
        // Returns true as soon as at least one row comes back; the selected id itself is never
        // read.
        return !SyMUtil.getPersistence().get(query).isEmpty();
    }

    /** The members of the groups that belong to the customer, each once. */
    public List<Long> getCustomGroupMemberIds(List<Long> cgIds, Long customerId) throws Exception {
        if (cgIds == null || cgIds.isEmpty()) {
            return new ArrayList<Long>();
        }
        SelectQuery query = new SelectQueryImpl(Table.getTable("CustomGroupMemberRel"));
        query.addJoin(new Join("CustomGroupMemberRel", "Resource", new String[]{"MEMBER_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        // customerId is matched on the member's own Resource row, so members of other customers
        // are left out even when a listed group contains them.
        query.setCriteria(new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), cgIds.toArray(), QueryConstants.IN)
                .and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL)));
        query.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "*"));
        // A computer in several of the groups yields one row per group; the LinkedHashSet drops
        // the repeats and keeps first-seen order, so member ids 7, 9, 7 give 7, 9.
        return new ArrayList<Long>(new LinkedHashSet<Long>(DBUtil.getColumnValuesAsList(SyMUtil.getPersistence().get(query).getRows("CustomGroupMemberRel"), "MEMBER_RESOURCE_ID")));
    }
}
