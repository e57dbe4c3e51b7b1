/*
 * Every lookup except the dynamic group query goes through getGroupValue. That method joins
 * CustomGroup to its Resource row, so criteria can test columns of both tables, and returns one
 * CustomGroup column of the first matching row. Each public lookup supplies its own criteria and
 * turns the null that means no match or a failure into its own result.
 */
package com.adventnet.sym.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Custom groups: a CustomGroup row hangs on the group's Resource row (RESOURCE_TYPE 101).
 */
public class CustomGroupingHandler {
    private static Logger logger = Logger.getLogger(CustomGroupingHandler.class.getName());

    /**
     * The inner join drops CustomGroup rows without a Resource row, and resources that are not
     * groups. Only CustomGroup columns are selected, so column must name one of them. Errors are
     * logged and read as no match.
     */
    private static Object getGroupValue(Criteria criteria, String column) {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("CustomGroup"));
            query.addJoin(new Join("CustomGroup", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("CustomGroup", "*"));
            query.setCriteria(criteria);
            DataObject dataObject = DataAccess.get(query);
            if (!dataObject.isEmpty()) {
                return dataObject.getFirstValue("CustomGroup", column);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while reading custom group", ex);
        }
        return null;
    }

    public static Long getCustomGroupID(String groupName) {
        // The name is matched together with type 101, so a non-group resource of the same name is
        // not returned. If several groups match, the first row read wins.
        return (Long) getGroupValue(new Criteria(Column.getColumn("Resource", "NAME"), groupName, QueryConstants.EQUAL, false)
                .and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 101, QueryConstants.EQUAL)), "RESOURCE_ID");
    }

    /** GROUP_CATEGORY of the group (1 static, 5 static unique ...), 0 when there is no such group. */
    public static int getCustomGroupCategory(Long groupId) {
        Object category = getGroupValue(new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID"), groupId, QueryConstants.EQUAL), "GROUP_CATEGORY");
        // The stored value is cast to Integer; 0 stands for both no group and a failed read.
        return category == null ? 0 : (Integer) category;
    }

    /** The customer's built-in (not editable) group holding all managed resources of the group type. */
    public static Long getAllManagedGroupResourceId(Long customerId, int groupType) {
        // Only a group with IS_EDITABLE false matches, so editable groups of the same customer and
        // type are never returned.
        return (Long) getGroupValue(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), groupType, QueryConstants.EQUAL))
                .and(new Criteria(Column.getColumn("CustomGroup", "IS_EDITABLE"), Boolean.FALSE, QueryConstants.EQUAL)), "RESOURCE_ID");
    }

    /** The SQL that selects the members of a dynamic custom group. */
    public String getDCGSQLQuery(long groupId) {
        try {
            // Reads DynamicCustomGroupQuery directly, without the join. It returns null when the
            // group has no stored query or when the read fails.
            DataObject dataObject = DataAccess.get("DynamicCustomGroupQuery", new Criteria(Column.getColumn("DynamicCustomGroupQuery", "RESOURCE_ID"), groupId, QueryConstants.EQUAL));
            if (!dataObject.isEmpty()) {
                return (String) dataObject.getFirstValue("DynamicCustomGroupQuery", "SQL_QUERY");
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while getting query of dynamic group " + groupId, ex);
        }
        return null;
    }

    /** MEMBERSHIP_TYPE of the group, null when there is no such group. */
    public Integer getMemberShipTypeForCGID(Long groupId) {
        return (Integer) getGroupValue(new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID"), groupId, QueryConstants.EQUAL), "MEMBERSHIP_TYPE");
    }
}
