/*
 * Narrows a caller's query so a user sees only the computers he may see. The query passes through
 * unchanged for a null login or a user holding the All_Managed_Computer role; otherwise it gains a
 * sub-query criterion on Resource ids. The same query object is changed in place and returned.
 */
package com.me.smp.common.dataprovider;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Role based access for the security add-on views: a user who does not manage all computers sees
 * only the computers of the custom groups mapped to him.
 */
public class RBCAQueryProvider {

    private static Logger logger = Logger.getLogger(RBCAQueryProvider.class.getName());
    private static RBCAQueryProvider rbcaQueryProvider = null;

    public static synchronized RBCAQueryProvider getInstance() {
        if (rbcaQueryProvider == null) {
            rbcaQueryProvider = new RBCAQueryProvider();
        }
        return rbcaQueryProvider;
    }

    /**
     * Limits the query's Resource table to the members of the custom groups mapped to the login in
     * UserCustomGroupMapping.
     */
    public SelectQuery getRBCGQueryUsingCG(SelectQuery selectQuery, Long loginID) {
        try {
            // A null login skips the role check entirely, so such callers get the unrestricted
            // query.
            if (loginID == null || DMUserHandler.isUserInRole(loginID, "All_Managed_Computer")) {
                return selectQuery;
            }
            SelectQuery memberQuery = new SelectQueryImpl(Table.getTable("CustomGroupMemberRel"));
            memberQuery.addJoin(new Join("CustomGroupMemberRel", "UserCustomGroupMapping", new String[] { "GROUP_RESOURCE_ID" }, new String[] { "GROUP_RESOURCE_ID" }, Join.INNER_JOIN));
            memberQuery.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"));
            memberQuery.setCriteria(new Criteria(Column.getColumn("UserCustomGroupMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL));
            // The sub-query lists the members of every group mapped to the login, so a computer in
            // any mapped group is kept; the caller's query must include the Resource table for
            // this column to resolve.
            Criteria memberCriteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), new DerivedColumn("MEMBER_RESOURCE_ID", memberQuery), QueryConstants.IN);
            Criteria criteria = selectQuery.getCriteria();
            // Any existing criteria are kept and combined with the scope by AND instead of being
            // replaced.
            selectQuery.setCriteria(criteria == null ? memberCriteria : criteria.and(memberCriteria));
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while adding the custom group scope to the query", e);
        }
        return selectQuery;
    }
}
