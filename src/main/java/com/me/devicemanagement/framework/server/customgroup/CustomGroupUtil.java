/*
 * Widens custom group membership queries to nested groups and reads a group's properties.
 * getCustomgroupMemberRelCriteria walks a SelectQuery's criteria tree with widen. widen replaces
 * each EQUAL or IN condition on CustomGroupMemberRel.GROUP_RESOURCE_ID with an IN over the given
 * ids plus everything getAllMappedCGIds finds below them. getAllMappedCGTree walks
 * CustomGroupMemberRel breadth-first, one query per level. While it runs, it sets the per-thread
 * skip flag so the rewriting does not touch its own queries, and it restores the flag afterwards.
 * Errors are logged, and the unwidened query or the results so far are returned.
 */
package com.me.devicemanagement.framework.server.customgroup;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.Join;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Custom group helpers: a group's properties, the groups nested in groups (a group can be a member
 * of another group in CustomGroupMemberRel), and the rewriting of SELECTs by the SQL generators so
 * that a criteria on CustomGroupMemberRel.GROUP_RESOURCE_ID also takes the members of the nested
 * groups. A thread that builds the member tree itself turns that off with
 * setSkipCustomGroupMemberTree(true).
 */
public class CustomGroupUtil {

    private static CustomGroupUtil customGroupUtil = null;
    private static Logger cgLogger = Logger.getLogger("CustomGroupLogger");
    private static final ThreadLocal<Boolean> SKIP_MEMBER_TREE = new ThreadLocal<Boolean>();

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls share one object.
     */
    public static synchronized CustomGroupUtil getInstance() {
        if (customGroupUtil == null) {
            customGroupUtil = new CustomGroupUtil();
        }
        return customGroupUtil;
    }

    /**
     * This is a per-thread flag: true turns widening off, and null or false turns it back on. The
     * value stays on the thread until it is reset, which matters for pooled threads.
     */
    public static void setSkipCustomGroupMemberTree(Boolean skip) {
        SKIP_MEMBER_TREE.set(skip);
    }

    /**
     * The query with every criteria on CustomGroupMemberRel.GROUP_RESOURCE_ID (equal or in) widened
     * to the given groups and the groups nested in them; the caller's query object is not changed.
     */
    public Query getCustomgroupMemberRelCriteria(Query query) {
        // Only SelectQuery criteria are rewritten; other query kinds, and threads with the skip
        // flag set, pass through untouched.
        if (!(query instanceof SelectQuery) || Boolean.TRUE.equals(SKIP_MEMBER_TREE.get())) {
            return query;
        }
        SelectQuery selectQuery = (SelectQuery) query;
        Criteria criteria = selectQuery.getCriteria();
        // A text check on the criteria string skips the tree walk when no condition mentions the
        // column.
        if (criteria == null || !criteria.toString().toUpperCase().contains("GROUP_RESOURCE_ID")) {
            return query;
        }
        try {
            Criteria widened = widen(criteria);
            // widen returns the very same object when nothing changed, so an identity check tells
            // whether a copy is needed.
            if (widened == criteria) {
                return query;
            }
            // Cloning leaves the caller's query as it was; only the copy gets the widened
            // criteria.
            SelectQuery copy = (SelectQuery) selectQuery.clone();
            copy.setCriteria(widened);
            return copy;
        } catch (Exception e) {
            cgLogger.log(Level.WARNING, "Could not add the nested custom groups to the query", e);
            return query;
        }
    }

    private Criteria widen(Criteria criteria) throws Exception {
        // A composite is rebuilt only when one side changed. Any operator other than AND is
        // rebuilt with or, and a negation on the composite is put back on the rebuilt one.
        if (criteria.isComposite()) {
            Criteria left = widen(criteria.getLeftCriteria());
            Criteria right = widen(criteria.getRightCriteria());
            if (left == criteria.getLeftCriteria() && right == criteria.getRightCriteria()) {
                return criteria;
            }
            Criteria joined = "AND".equals(criteria.getOperator()) ? left.and(right) : left.or(right);
            return criteria.isNegate() ? joined.negate() : joined;
        }
        Column column = criteria.getColumn();
        int comparator = criteria.getComparator();
        // Leaves other conditions alone: other columns, tables matched by the column's table
        // alias, other comparators, null values and column-to-column comparisons.
        if (column == null || !"GROUP_RESOURCE_ID".equalsIgnoreCase(column.getColumnName())
                || !"CustomGroupMemberRel".equalsIgnoreCase(tableOf(column))
                || (comparator != QueryConstants.EQUAL && comparator != QueryConstants.IN)
                || criteria.getValue() == null || criteria.getValue() instanceof Column) {
            return criteria;
        }
        Long[] groupIds = getAllMappedCGIds(criteria.getValue());
        // If no nested group is found, the count is unchanged and the original condition stays;
        // for example, group 12 with no sub-groups. Duplicate input ids shrink the set, so [4, 4]
        // counts as changed.
        if (groupIds.length == toLongs(criteria.getValue()).size()) {
            return criteria;
        }
        // Both EQUAL and IN become IN over the widened ids; for example, group 12 containing group
        // 15 gives IN (12, 15). A negation is kept.
        Criteria widened = new Criteria(column, groupIds, QueryConstants.IN);
        return criteria.isNegate() ? widened.negate() : widened;
    }

    private static String tableOf(Column column) {
        return column.getTableAlias();
    }

    /** the given group ids (one id or an array or collection of ids) and those of all groups nested in them */
    public static Long[] getAllMappedCGIds(Object groupIds) {
        // LinkedHashSet keeps the input ids first, in order, and drops repeats. The loop walks a
        // copy because the set grows inside it.
        Set<Long> all = new LinkedHashSet<Long>(toLongs(groupIds));
        for (Long groupId : new ArrayList<Long>(all)) {
            all.addAll(getAllMappedCGTree(groupId));
        }
        return all.toArray(new Long[0]);
    }

    /** ids of the groups nested in the group, at any depth (the group itself not included) */
    public static List<Long> getAllMappedCGTree(Long groupId) {
        List<Long> tree = new ArrayList<Long>();
        List<Long> level = new ArrayList<Long>();
        level.add(groupId);
        // The caller's flag is saved and restored in finally, so a nested call does not clear an
        // outer caller's setting.
        Boolean skip = SKIP_MEMBER_TREE.get();
        SKIP_MEMBER_TREE.set(Boolean.TRUE);
        try {
            while (!level.isEmpty()) {
                SelectQuery query = new SelectQueryImpl(Table.getTable("CustomGroupMemberRel"));
                // The inner join to CustomGroup keeps only members that are themselves groups, so
                // plain resources are not followed.
                query.addJoin(new Join("CustomGroupMemberRel", "CustomGroup", new String[]{"MEMBER_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                query.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "*"));
                query.setCriteria(new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), level.toArray(), QueryConstants.IN));
                DataObject dataObject = DataAccess.get(query);
                // Each pass queries all groups of the current level at once and collects the next
                // level.
                level = new ArrayList<Long>();
                Iterator<Row> rows = dataObject.getRows("CustomGroupMemberRel");
                while (rows.hasNext()) {
                    Long memberId = (Long) rows.next().get("MEMBER_RESOURCE_ID");
                    // Ids already seen are not queued again, and the start group is skipped, so a
                    // cycle such as 12 in 15 in 12 ends the walk.
                    if (!tree.contains(memberId) && !memberId.equals(groupId)) {
                        tree.add(memberId);
                        level.add(memberId);
                    }
                }
            }
        } catch (Exception e) {
            cgLogger.log(Level.WARNING, "Could not read the groups nested in " + groupId, e);
        } finally {
            SKIP_MEMBER_TREE.set(skip);
        }
        return tree;
    }

    /**
     * Accepts one value, an array (primitive arrays too, by reflection) or a Collection; null
     * gives an empty list. Each element goes through toString and Long.valueOf, so non-numeric
     * text throws NumberFormatException.
     */
    private static List<Long> toLongs(Object value) {
        List<Long> ids = new ArrayList<Long>();
        if (value instanceof Collection) {
            for (Object one : (Collection<?>) value) {
                ids.add(Long.valueOf(one.toString()));
            }
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                ids.add(Long.valueOf(Array.get(value, i).toString()));
            }
        } else if (value != null) {
            ids.add(Long.valueOf(value.toString()));
        }
        return ids;
    }

    /** the group's Resource and CustomGroup columns by column name (NAME, CUSTOMER_ID, GROUP_TYPE,
     *  GROUP_CATEGORY ...); empty when there is no such group */
    public HashMap getResourceProperties(Long groupId) {
        HashMap properties = new HashMap();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
            // The inner join means a resource that is not a custom group yields no rows, and so an
            // empty map.
            query.addJoin(new Join("Resource", "CustomGroup", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("Resource", "*"));
            query.addSelectColumn(Column.getColumn("CustomGroup", "*"));
            query.setCriteria(new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), groupId, QueryConstants.EQUAL));
            DataObject dataObject = DataAccess.get(query);
            // Resource columns go in first and CustomGroup columns after, so a column name found
            // in both tables takes the CustomGroup value.
            for (String tableName : new String[]{"Resource", "CustomGroup"}) {
                Row row = dataObject.getRow(tableName);
                if (row != null) {
                    for (String column : row.getColumns()) {
                        if (row.get(column) != null) {
                            properties.put(column, row.get(column));
                        }
                    }
                }
            }
        } catch (Exception e) {
            cgLogger.log(Level.WARNING, "Could not read the properties of custom group " + groupId, e);
        }
        return properties;
    }
}
