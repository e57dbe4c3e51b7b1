/*
 * Builds lookups for the software deployment screens: a package's install arguments merged from
 * SWPackageHandler, distinct inventory values (names, versions or uninstall strings) filtered by
 * search text and the current customer, and the patch templates of a platform. The two private
 * helpers build the contains-match criterion and the optional row range that the queries share.
 * Inventory suggestions are de-duplicated and then paged in memory, while template suggestions are
 * paged by the database.
 */
package com.me.dc.softwaredeployment.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.swpackage.SWPackageHandler;
import com.me.dc.uac.api.v1.model.DCUser;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;

/**
 * Software deployment helpers: a package's install arguments, and suggestions from the inventory's
 * software and the software templates (patches of the platform).
 */
public class SoftwareDeploymentUtil {

    /**
     * Wraps the value in wildcards, so a search for "chrome" matches any value that contains it.
     */
    private static Criteria like(String table, String column, String value) {
        return new Criteria(Column.getColumn(table, column), "*" + value + "*", QueryConstants.LIKE, false);
    }

    /**
     * Applies a range only when both the start index and the limit are given; if either is null,
     * the query returns every matching row.
     */
    private static void setRange(SelectQuery query, Integer startIndex, Integer limit) {
        if (startIndex != null && limit != null) {
            query.setRange(new Range(startIndex, limit));
        }
    }

    /** The package's install file, transform and commands. */
    public static HashMap getSelectedPackArg(Long packageId) throws Exception {
        HashMap args = new HashMap();
        // Package properties are added after the MSI file properties, so on a shared key the
        // package property wins.
        Properties files = SWPackageHandler.getInstance().msiPackageFiles(packageId);
        args.putAll(files);
        args.putAll(SWPackageHandler.getInstance().getPackageProperty(packageId));
        return args;
    }

    /**
     * Distinct values from the inventory's software of the current customer: names (searchType
     * softwareName), versions of the name (softwareVersion), or uninstall strings of that name and
     * version (uninstallString); nothing stored answers other types.
     */
    public static List getSoftwareSuggestionData(String searchValue, HashMap params, Integer startIndex, Integer limit, DCUser dcUser) throws Exception {
        String searchType = (String) params.get("searchType");
        // Maps searchType to the column to collect; any other value, including null, gives null
        // and so an empty result.
        String column = "softwareName".equals(searchType) ? "SOFTWARE_NAME" : "softwareVersion".equals(searchType) ? "SOFTWARE_VERSION" : "uninstallString".equals(searchType) ? "UNINSTALL_STRING" : null;
        List values = new ArrayList();
        if (column == null) {
            return values;
        }
        // Uninstall strings are read from InvSWInstalled, names and versions from InvSoftware.
        // This choice also decides which table's rows are read after the query runs.
        String table = column.equals("UNINSTALL_STRING") ? "InvSWInstalled" : "InvSoftware";
        SelectQuery query = new SelectQueryImpl(Table.getTable("InvSoftware"));
        // The left join keeps software that has no installed rows, so name and version suggestions
        // include it; for uninstall strings the not-null criterion below drops such rows.
        query.addJoin(new Join("InvSoftware", "InvSWInstalled", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.LEFT_JOIN));
        query.addSelectColumn(Column.getColumn("InvSoftware", "*"));
        query.addSelectColumn(Column.getColumn("InvSWInstalled", "*"));
        // Excludes rows where the chosen column is null, so null never appears as a suggestion.
        Criteria criteria = new Criteria(Column.getColumn(table, column), null, QueryConstants.NOT_EQUAL);
        if (searchValue != null && !searchValue.isEmpty()) {
            criteria = criteria.and(like(table, column, searchValue));
        }
        // Versions and uninstall strings are narrowed to the given software name; for name
        // searches this parameter is ignored.
        if (params.get("softwareName") != null && !column.equals("SOFTWARE_NAME")) {
            criteria = criteria.and(new Criteria(Column.getColumn("InvSoftware", "SOFTWARE_NAME"), params.get("softwareName"), QueryConstants.EQUAL));
        }
        // Only uninstall-string searches are also narrowed by version, e.g. a name with version
        // 2.0 gives just that release's uninstall strings.
        if (params.get("softwareVersion") != null && column.equals("UNINSTALL_STRING")) {
            criteria = criteria.and(new Criteria(Column.getColumn("InvSoftware", "SOFTWARE_VERSION"), params.get("softwareVersion"), QueryConstants.EQUAL));
        }
        Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
        // When no current customer is set, software of every customer is searched.
        if (customerId != null) {
            criteria = criteria.and(new Criteria(Column.getColumn("InvSoftware", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
        }
        query.setCriteria(criteria);
        Iterator rows = DataAccess.get(query).getRows(table);
        // The LinkedHashSet drops repeated values while keeping the order in which the rows came
        // back.
        LinkedHashSet distinct = new LinkedHashSet();
        while (rows.hasNext()) {
            distinct.add(((Row) rows.next()).get(column));
        }
        values.addAll(distinct);
        // Paging happens after de-duplication. With 25 distinct values, startIndex 20 and limit
        // 10, from is 20 and to is min(30, 25) = 25, giving five values; a startIndex past the end
        // gives an empty list.
        int from = startIndex == null ? 0 : Math.min(startIndex, values.size());
        int to = limit == null ? values.size() : Math.min(from + limit, values.size());
        return new ArrayList(values.subList(from, to));
    }

    /** Software templates of the platform (windows 1, mac 2): the patches whose name matches. */
    public static List getSuggestData(String searchValue, String platform, Integer startIndex, Integer limit) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("PatchDetails"));
        query.addJoin(new Join("PatchDetails", "PMPatchType", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("PatchDetails", "*"));
        query.addSelectColumn(Column.getColumn("PMPatchType", "*"));
        // Any platform other than "mac" (in any case), including null, selects platform 1.
        Criteria criteria = new Criteria(Column.getColumn("PMPatchType", "PLATFORM_ID"), "mac".equalsIgnoreCase(platform) ? 2 : 1, QueryConstants.EQUAL);
        if (searchValue != null && !searchValue.isEmpty()) {
            criteria = criteria.and(like("PatchDetails", "PATCHNAME", searchValue));
        }
        query.setCriteria(criteria);
        // The range applies to the joined rows in the database, so paging counts rows before they
        // are turned into maps.
        setRange(query, startIndex, limit);
        List templates = new ArrayList();
        DataObject patchDO = DataAccess.get(query);
        Iterator rows = patchDO.getRows("PatchDetails");
        // Each PatchDetails row becomes a map holding only patchId and patchName.
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            HashMap template = new HashMap();
            template.put("patchId", row.get("PATCHID"));
            template.put("patchName", row.get("PATCHNAME"));
            templates.add(template);
        }
        return templates;
    }
}
