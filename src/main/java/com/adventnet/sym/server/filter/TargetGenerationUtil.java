/*
 * Reads stored filters back into target JSON and supplies the data the target page offers.
 * getTargetData walks the relation rows of a collection or task, loads each referenced filter
 * through FilterHandler, and turns every expression into a component holding its VALUE parameters;
 * its public overloads differ only in how failures reach the caller. The other methods build a
 * one-component target from resource ids, list the selectable target types, query the names each
 * type can choose from, find domains spread over several remote offices, and resolve a chosen
 * scope into concrete resources. getInstance returns a lazily created instance.
 */
package com.adventnet.sym.server.filter;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomGroupingHandler;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Target definitions as JSON: {"filters": [{"filterId": id, "components": [{"type":
 * "DomainFilter", "exclude": false, "values": [...]}]}]}, read from the filters of a collection
 * or task, and the choices the target page offers.
 */
public class TargetGenerationUtil {
    /**
     * This order sets the order of targetTypes in getTargetTypesList; for user categories the last
     * entry is swapped for UserFilter.
     */
    private static final String[] TARGET_TYPES = {"DomainFilter", "RemoteOfficeFilter", "ScopeFilter", "ComputerFilter"};
    private static Logger logger = Logger.getLogger(TargetGenerationUtil.class.getName());
    private static TargetGenerationUtil targetGenerationUtil = null;

    public static synchronized TargetGenerationUtil getInstance() {
        if (targetGenerationUtil == null) {
            targetGenerationUtil = new TargetGenerationUtil();
        }
        return targetGenerationUtil;
    }

    /** The target of the given id; no filters when it can't be read. */
    public static JSONObject getTargetData(Long id, String relationTable, String relationColumn, Long loginId) {
        try {
            // Any failure, including one from FilterHandler, is logged and turned into an empty
            // filter list, so callers always get a "filters" array. loginId does not narrow the
            // result.
            return getTargetData(id, relationTable, relationColumn);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while reading the target of " + relationColumn + " " + id, ex);
            return new JSONObject().put("filters", new JSONArray());
        }
    }

    public static JSONObject getTargetData(Long id, String relationTable, String relationColumn, Boolean isTaskTarget) throws Exception {
        // The task flag does not change the result; unlike the loginId overload, this one lets
        // exceptions reach the caller.
        return getTargetData(id, relationTable, relationColumn);
    }

    private static JSONObject getTargetData(Long id, String relationTable, String relationColumn) throws Exception {
        JSONArray filters = new JSONArray();
        // Fetches every relation row whose relationColumn equals id. Each row contributes the
        // filter named by its FILTER_ID, so two rows give two filters.
        DataObject relationDO = DataAccess.get(relationTable, new Criteria(Column.getColumn(relationTable, relationColumn), id, QueryConstants.EQUAL));
        for (Iterator it = relationDO.getRows(relationTable); it.hasNext();) {
            Long filterId = (Long) ((Row) it.next()).get("FILTER_ID");
            DataObject filterDO = FilterHandler.getInstance().getFilterDO(filterId);
            JSONArray components = new JSONArray();
            for (Iterator et = filterDO.getRows("FilterComponentExpr"); et.hasNext();) {
                Row exprRow = (Row) et.next();
                JSONArray values = new JSONArray();
                // Only value rows of the current expression are read, matched on
                // FILTER_COMP_EXPR_ID, so values never mix between the components of one filter.
                for (Iterator vt = filterDO.getRows("FilterComponentValue", new Criteria(Column.getColumn("FilterComponentValue", "FILTER_COMP_EXPR_ID"), exprRow.get("FILTER_COMP_EXPR_ID"), QueryConstants.EQUAL)); vt.hasNext();) {
                    Row valueRow = (Row) vt.next();
                    // Other parameter names are skipped, including VALUE_ID, which
                    // TargetsUpdateUtilNew does count when it resolves targets.
                    if ("VALUE".equals(valueRow.get("PARAM_NAME"))) {
                        values.put(valueRow.get("PARAM_VALUE"));
                    }
                }
                // exclude is true only when IS_EXCLUDE holds Boolean TRUE; null or false give
                // false.
                components.put(new JSONObject().put("type", exprRow.get("FILTER_TYPE")).put("exclude", Boolean.TRUE.equals(exprRow.get("IS_EXCLUDE"))).put("values", values));
            }
            filters.put(new JSONObject().put("filterId", filterId).put("components", components));
        }
        return new JSONObject().put("filters", filters);
    }

    /** A target of the given computers (by resource id). */
    public JSONObject generateTargetJsonFromResIDList(String targetCategory, List resourceIds, Long loginId) {
        // Category "User" in any case gives a UserFilter and anything else a ComputerFilter. For
        // example, ids [5, 7] give one filter with one component whose values are [5, 7].
        JSONObject component = new JSONObject().put("type", "User".equalsIgnoreCase(targetCategory) ? "UserFilter" : "ComputerFilter").put("exclude", false).put("values", new JSONArray(resourceIds));
        return new JSONObject().put("filters", new JSONArray().put(new JSONObject().put("components", new JSONArray().put(component))));
    }

    /** The kinds of target a user may choose for the category. */
    public static JSONObject getTargetTypesList(Long loginId, String targetCategory, int platformId) {
        JSONArray types = new JSONArray();
        for (String type : TARGET_TYPES) {
            // For "User" the list reads DomainFilter, RemoteOfficeFilter, ScopeFilter, UserFilter.
            // loginId and platformId do not change it.
            types.put("User".equalsIgnoreCase(targetCategory) && "ComputerFilter".equals(type) ? "UserFilter" : type);
        }
        return new JSONObject().put("targetTypes", types);
    }

    /** The choices of each target type: domains, remote offices, custom groups. */
    public static JSONObject uiDataForTargetDefinition(Long loginId, String targetCategory, int platformId) throws Exception {
        JSONObject uiData = new JSONObject();
        // Domain and custom group choices are names from Resource rows joined on RESOURCE_ID,
        // while remote offices come straight from BranchOfficeDetails. No key is added for
        // computer or user targets, and the category, login and platform do not narrow the lists.
        uiData.put("DomainFilter", getColumnValues("ManagedDomain", "Resource", "NAME", null));
        uiData.put("RemoteOfficeFilter", getColumnValues("BranchOfficeDetails", null, "BRANCH_OFFICE_NAME", null));
        uiData.put("ScopeFilter", getColumnValues("CustomGroup", "Resource", "NAME", null));
        return uiData;
    }

    /**
     * Selects from table, optionally inner-joined to joinTable on RESOURCE_ID on both sides. It
     * returns column from each row of joinTable when one is given, otherwise from table itself;
     * with the join, only rows that match on both sides appear.
     */
    private static JSONArray getColumnValues(String table, String joinTable, String column, Criteria criteria) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable(table));
        String valueTable = table;
        if (joinTable != null) {
            query.addJoin(new Join(table, joinTable, new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            valueTable = joinTable;
        }
        query.addSelectColumn(Column.getColumn(valueTable, "*"));
        query.setCriteria(criteria);
        JSONArray values = new JSONArray();
        for (Iterator it = DataAccess.get(query).getRows(valueTable); it.hasNext();) {
            values.put(((Row) it.next()).get(column));
        }
        return values;
    }

    /** Domains whose computers sit in more than one remote office. */
    public static List getDomainsMappedWithMultipleRO() throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        query.addJoin(new Join("Resource", "BranchMemberResourceRel", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("Resource", "*"));
        query.addSelectColumn(Column.getColumn("BranchMemberResourceRel", "*"));
        // Type 1 keeps only computers, the same value that getValues and TargetsUpdateUtilNew use
        // for computer targets.
        query.setCriteria(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 1, QueryConstants.EQUAL));
        DataObject dataObject = DataAccess.get(query);
        Map<Object, Set<Object>> officesOfDomain = new HashMap<Object, Set<Object>>();
        for (Iterator it = dataObject.getRows("BranchMemberResourceRel"); it.hasNext();) {
            Row relRow = (Row) it.next();
            // Finds the Resource row of each relation row in the DataObject already fetched,
            // rather than querying again.
            Row resourceRow = dataObject.getRow("Resource", new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), relRow.get("RESOURCE_ID"), QueryConstants.EQUAL));
            Object domain = resourceRow.get("DOMAIN_NETBIOS_NAME");
            if (!officesOfDomain.containsKey(domain)) {
                officesOfDomain.put(domain, new HashSet<Object>());
            }
            // Keeps a set per domain, so a computer listed twice, or two computers in the same
            // office, count that office once.
            officesOfDomain.get(domain).add(relRow.get("BRANCH_OFFICE_ID"));
        }
        List domains = new ArrayList();
        for (Map.Entry<Object, Set<Object>> entry : officesOfDomain.entrySet()) {
            // For example, a domain with computers in offices 10 and 11 has a set of size 2 and is
            // returned; a domain whose computers are all in office 10 is not.
            if (entry.getValue().size() > 1) {
                domains.add(entry.getKey());
            }
        }
        return domains;
    }

    /**
     * The computers (or users, target type 2) inside the chosen scope (1 domains, 2 remote
     * offices, 3 custom groups): {"values": [{"id": .., "name": ..}]}.
     */
    public static JSONObject getValues(Integer scopeType, JSONArray scopeList, Integer targetType, Integer platformId, Integer configId) throws Exception {
        // 1 gives DomainFilter, 2 gives RemoteOfficeFilter, and any other scope type gives
        // ScopeFilter.
        String filterType = scopeType == 1 ? "DomainFilter" : scopeType == 2 ? "RemoteOfficeFilter" : "ScopeFilter";
        JSONArray values = new JSONArray();
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        query.addSelectColumn(Column.getColumn("Resource", "*"));
        List scope = new ArrayList();
        for (int i = 0; i < scopeList.length(); i++) {
            scope.add(scopeList.get(i).toString());
        }
        // Target type 2 selects users; any other value selects computers.
        Criteria criteria = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), targetType == 2 ? 2 : 1, QueryConstants.EQUAL);
        if ("DomainFilter".equals(filterType)) {
            // Domains and remote offices are matched by name, with each scope entry taken in its
            // string form.
            criteria = criteria.and(new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), scope.toArray(), QueryConstants.IN, false));
        } else if ("RemoteOfficeFilter".equals(filterType)) {
            query.addJoin(new Join("Resource", "BranchMemberResourceRel", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("BranchMemberResourceRel", "BranchOfficeDetails", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
            criteria = criteria.and(new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), scope.toArray(), QueryConstants.IN, false));
        } else {
            query.addJoin(new Join("Resource", "CustomGroupMemberRel", new String[]{"RESOURCE_ID"}, new String[]{"MEMBER_RESOURCE_ID"}, Join.INNER_JOIN));
            List groupIds = new ArrayList();
            for (Object groupName : scope) {
                // Custom groups arrive as names and are turned into group ids one by one before
                // members are matched on GROUP_RESOURCE_ID.
                groupIds.add(CustomGroupingHandler.getCustomGroupID(groupName.toString()));
            }
            criteria = criteria.and(new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), groupIds.toArray(), QueryConstants.IN));
        }
        // The platform narrows only computer targets, and null or non-positive ids skip it.
        // configId is not used.
        if (platformId != null && platformId > 0 && targetType != 2) {
            query.addJoin(new Join("Resource", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            criteria = criteria.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), platformId, QueryConstants.EQUAL));
        }
        query.setCriteria(criteria);
        for (Iterator it = DataAccess.get(query).getRows("Resource"); it.hasNext();) {
            Row row = (Row) it.next();
            values.put(new JSONObject().put("id", row.get("RESOURCE_ID")).put("name", row.get("NAME")));
        }
        return new JSONObject().put("values", values);
    }
}
