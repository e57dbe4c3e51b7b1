package com.adventnet.sym.server.patch.filter;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.common.api.v1.model.DCViewFilterCriteria;
import com.me.devicemanagement.framework.server.dcViewFilter.DCViewFilterUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * Helpers of the patch view filters: the filterable column of a view (CRColumns), whose alias is
 * "tableName.columnName" as the view names them, and the conditions on a column, as a Criteria or
 * as the SQL condition that the SQL generator writes for it. In a left-joined column the value
 * "null" stands for the rows that have no joined row.
 */
public class PatchFilterUtil {

    private static Logger logger = Logger.getLogger(PatchFilterUtil.class.getName());
    private static PatchFilterUtil patchFilterUtil = null;

    public static synchronized PatchFilterUtil getInstance() {
        if (patchFilterUtil == null) {
            patchFilterUtil = new PatchFilterUtil();
        }
        return patchFilterUtil;
    }

    /** {tableName, columnName, dataType, displayName} of the column; empty when it is unknown. */
    public JSONObject getColumnDetails(String columnID) throws Exception {
        JSONObject columnDetails = new JSONObject();
        Row columnRow = DataAccess.get("CRColumns", new Criteria(Column.getColumn("CRColumns", "COLUMN_ID"), Long.valueOf(columnID), QueryConstants.EQUAL)).getRow("CRColumns");
        if (columnRow != null) {
            columnDetails.put("tableName", columnRow.get("TABLE_NAME"));
            columnDetails.put("columnName", columnRow.get("COLUMN_NAME"));
            columnDetails.put("dataType", columnRow.get("DATA_TYPE"));
            columnDetails.put("displayName", columnRow.get("DISPLAY_NAME"));
        }
        return columnDetails;
    }

    /** "tableName.columnName", or null for an unknown column. */
    public String getColumnAliasName(JSONObject columnDetails) {
        if (!columnDetails.has("tableName") || !columnDetails.has("columnName")) {
            return null;
        }
        return columnDetails.get("tableName") + "." + columnDetails.get("columnName");
    }

    /** The condition of a left-joined column; a "null" value also takes the rows without one. */
    public Criteria getCriteriaForLeftJoin(String dataType, String tableName, String columnName, String comparator, String value, String searchValue2) {
        List<String> values = splitValues(value);
        boolean withNull = values.remove("null");
        Criteria criteria = values.isEmpty() ? null : DCViewFilterUtil.getInstance().getDCViewFilterCriteria(dataType, tableName, columnName, comparator, null, String.join("$@$", values), searchValue2);
        if (withNull) {
            Criteria nullCriteria = new Criteria(Column.getColumn(tableName, columnName), null, QueryConstants.EQUAL);
            criteria = criteria == null ? nullCriteria : criteria.or(nullCriteria);
        }
        return criteria;
    }

    /** The SQL condition of the filter on the column, as the native view query writes it. */
    public String getCriteriaForNativeQuery(String tableName, String columnName, String dataType, DCViewFilterCriteria dcViewFilterCriteria) throws Exception {
        List searchValue = dcViewFilterCriteria.getSearchValue();
        String value = null;
        String searchValue2 = null;
        if (searchValue != null && !searchValue.isEmpty()) {
            if ("between".equalsIgnoreCase(dcViewFilterCriteria.getComparator())) {
                value = (String) searchValue.get(0);
                searchValue2 = (String) searchValue.get(1);
            } else {
                value = (String) searchValue.stream().collect(Collectors.joining("$@$"));
            }
        }
        Criteria criteria = DCViewFilterUtil.getInstance().getDCViewFilterCriteria(dataType, tableName, columnName, dcViewFilterCriteria.getComparator(), dcViewFilterCriteria.getCustomComparator(), value, searchValue2);
        return getSQLCondition(tableName, criteria);
    }

    /** The native condition of a left-joined id column: the ids, and no row for "null". */
    public String getCriteriaForLeftJoinForNative(String columnAlias, String tableName, String columnName, String value) throws Exception {
        List<String> values = splitValues(value);
        boolean withNull = values.remove("null");
        List<Long> ids = new ArrayList<Long>();
        for (String id : values) {
            ids.add(Long.valueOf(id.trim()));
        }
        Column column = Column.getColumn(tableName, columnName);
        Criteria criteria = ids.isEmpty() ? null : new Criteria(column, ids.toArray(), QueryConstants.IN);
        if (withNull) {
            Criteria nullCriteria = new Criteria(column, null, QueryConstants.EQUAL);
            criteria = criteria == null ? nullCriteria : nullCriteria.or(criteria);
        }
        return getSQLCondition(tableName, criteria);
    }

    private List<String> splitValues(String value) {
        List<String> values = new ArrayList<String>();
        if (value != null) {
            for (String part : value.split(Pattern.quote("$@$"))) {
                values.add(part);
            }
        }
        return values;
    }

    /** The WHERE condition that the SQL generator writes for the criteria on that table. */
    private String getSQLCondition(String tableName, Criteria criteria) throws Exception {
        if (criteria == null) {
            return "";
        }
        SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
        query.setCriteria(criteria);
        String sql = RelationalAPI.getInstance().getSelectSQL(query);
        logger.log(Level.FINE, "View filter SQL {0}", sql);
        return sql.substring(sql.indexOf(" WHERE ") + " WHERE ".length());
    }

    /** The name inside the first ${...} of the SQL text, null when there is none. */
    public String getNextPlaceHolder(String sql) {
        int start = sql.indexOf("${");
        int end = start < 0 ? -1 : sql.indexOf('}', start + 2);
        return end < 0 ? null : sql.substring(start + 2, end);
    }

    /**
     * The criteria with each column id replaced by the id of the same table column in the given
     * view (CRColumns.VIEW_ID); a criterion on a column the view lacks is left out.
     */
    public org.json.JSONArray changeColumndIDForDetailedView(Long viewId, org.json.JSONArray criteria) throws Exception {
        org.json.JSONArray transformed = new org.json.JSONArray();
        for (int i = 0; i < criteria.length(); i++) {
            JSONObject criterion = criteria.getJSONObject(i);
            JSONObject columnDetails = getColumnDetails(criterion.get("columnID").toString());
            if (!columnDetails.has("tableName")) {
                continue;
            }
            Criteria sameColumn = new Criteria(Column.getColumn("CRColumns", "TABLE_NAME"), columnDetails.get("tableName"), QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("CRColumns", "COLUMN_NAME"), columnDetails.get("columnName"), QueryConstants.EQUAL))
                    .and(new Criteria(Column.getColumn("CRColumns", "VIEW_ID"), viewId, QueryConstants.EQUAL));
            Row viewColumn = DataAccess.get("CRColumns", sameColumn).getRow("CRColumns");
            if (viewColumn != null) {
                transformed.put(new JSONObject(criterion.toString()).put("columnID", viewColumn.get("COLUMN_ID")));
            }
        }
        return transformed;
    }
}
