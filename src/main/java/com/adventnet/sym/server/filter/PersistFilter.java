/*
 * Stores target definitions as filters. Each filter of the JSON becomes a Filter row plus
 * expression and value rows, built through FilterHandler. Input comes either in the "filters"
 * shape that TargetGenerationUtil reads back, or in the "allTargets" shape, which filtersOf first
 * converts into that same shape. getNewTargetDOList drives the work: it takes a fresh row from
 * setFilterRow and uses the class and category helpers to mark it as a computer or user filter.
 * getInstance hands out one lazily created instance.
 */
package com.adventnet.sym.server.filter;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.persistence.DataAccess;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns target definitions (the JSON of TargetGenerationUtil) into stored filters.
 */
public class PersistFilter {
    private static PersistFilter persistFilter = null;

    public static synchronized PersistFilter getInstance() {
        if (persistFilter == null) {
            persistFilter = new PersistFilter();
        }
        return persistFilter;
    }

    /** Filter class of a target type: 1 computer, 2 user targets. */
    public int getFilterClassID(int targetType) {
        // Any type other than 2 maps to 1; for example, 2 gives 2, while 1, 3 or 0 give 1.
        return targetType == 2 ? 2 : 1;
    }

    public int getFilterCategoryID(int targetType) {
        return FilterHandler.getInstance().getCategory(getFilterClassID(targetType));
    }

    /** A new Filter row of computer targets, created now. */
    public Row setFilterRow() throws Exception {
        Row filterRow = new Row("Filter");
        // Always marks the row as a computer filter; getNewTargetDOList overwrites the class and
        // category afterwards when the category is "User".
        filterRow.set("FILTER_CLASS_ID", getFilterClassID(1));
        filterRow.set("FILTER_CATEGORY_ID", getFilterCategoryID(1));
        filterRow.set("CREATED_TIME", System.currentTimeMillis());
        return filterRow;
    }

    /**
     * Stores a filter for each filter of the target data; returns for each an Object[] holding
     * the filter's DataObject.
     */
    public List getNewTargetDOList(JSONObject targetData, Long loginId, String targetCategory) throws Exception {
        List filterDOList = new ArrayList();
        // An "allTargets" key wins over "filters". When neither key is present, filters is null
        // and the loop below runs zero times, giving an empty list.
        JSONArray filters = targetData.has("allTargets") ? filtersOf(targetData.getJSONArray("allTargets")) : targetData.optJSONArray("filters");
        for (int i = 0; filters != null && i < filters.length(); i++) {
            Row filterRow = setFilterRow();
            // Category "User" in any letter case gives class 2; anything else, including null,
            // gives class 1.
            filterRow.set("FILTER_CLASS_ID", getFilterClassID("User".equalsIgnoreCase(targetCategory) ? 2 : 1));
            filterRow.set("FILTER_CATEGORY_ID", getFilterCategoryID("User".equalsIgnoreCase(targetCategory) ? 2 : 1));
            filterRow.set("CREATED_BY", loginId);
            WritableDataObject filterRowDO = new WritableDataObject();
            filterRowDO.addRow(filterRow);
            // The filter row is saved first because the FILTER_ID read from the returned
            // DataObject is handed to FilterHandler.addExpression for each component.
            DataObject filterDO = DataAccess.add(filterRowDO);
            Long filterId = (Long) filterDO.getFirstValue("Filter", "FILTER_ID");
            JSONArray components = filters.getJSONObject(i).getJSONArray("components");
            for (int c = 0; c < components.length(); c++) {
                JSONObject component = components.getJSONObject(c);
                Row exprRow = FilterHandler.addExpression(filterDO, filterId, component.getString("type"), component.optBoolean("exclude"));
                JSONArray values = component.getJSONArray("values");
                for (int v = 0; v < values.length(); v++) {
                    Hashtable params = new Hashtable();
                    params.put("VALUE", values.get(v).toString());
                    // Each value becomes one parameter named VALUE under the expression, passed
                    // along with its position v. Values are stored as strings, so a numeric id
                    // such as 42 becomes "42".
                    FilterHandler.constructFilterCompParamsRow(filterDO, exprRow, params, v);
                }
            }
            filterDOList.add(new Object[]{filterDO});
        }
        return filterDOList;
    }

    /**
     * The filters of a target as the patch deployments build it (TestGroupService.constructTargetData):
     * {"allTargets": [{"singleTargetComponent": [{"singleTargetRow": {"rowProperties": {"targetType":
     * "3", "isExclude": false}, "rowValues": [{"idValue": "..."}]}}]}]}; target types 3 and 15 are
     * custom groups (idValue their resource id).
     */
    private static JSONArray filtersOf(JSONArray allTargets) {
        // Each outer target entry becomes one filter and each of its rows one component; for
        // example, two entries holding three rows in total give two filters with three components.
        JSONArray filters = new JSONArray();
        for (int i = 0; i < allTargets.length(); i++) {
            JSONArray components = new JSONArray();
            JSONArray rows = allTargets.getJSONObject(i).getJSONArray("singleTargetComponent");
            for (int r = 0; r < rows.length(); r++) {
                JSONObject row = rows.getJSONObject(r).getJSONObject("singleTargetRow");
                String type = row.getJSONObject("rowProperties").get("targetType").toString();
                JSONArray values = new JSONArray();
                for (Object value : row.getJSONArray("rowValues")) {
                    values.put(((JSONObject) value).get("idValue"));
                }
                // Target types "3" and "15" become CustomGroupFilter; any other type is kept as
                // its own string, so "5" stays "5". A missing isExclude reads as false.
                components.put(new JSONObject().put("type", "3".equals(type) || "15".equals(type) ? "CustomGroupFilter" : type)
                        .put("exclude", row.getJSONObject("rowProperties").optBoolean("isExclude")).put("values", values));
            }
            filters.put(new JSONObject().put("components", components));
        }
        return filters;
    }
}
