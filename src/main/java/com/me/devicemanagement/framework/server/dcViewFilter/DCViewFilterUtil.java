/*
 * Builds query Criteria from view filter conditions, and reads saved filters and report columns.
 * getDCViewFilterCriteria splits a search value on the separator, converts each part by data type
 * with toValue, and maps the comparator text to a QueryConstants comparison.
 * getCriteriaJSONForFilter parses a stored CRITERIA_JSON into a DCViewFilter with its conditions.
 * isFilterAvailableInCriteriaJSON looks up each condition's column in CRColumns to match it by
 * display name and category.
 */
package com.me.devicemanagement.framework.server.dcViewFilter;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.common.api.v1.model.DCViewFilter;
import com.me.devicemanagement.framework.common.api.v1.model.DCViewFilterCriteria;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * View filters: the query Criteria of one condition, the saved filters (table DCViewFilter) and
 * the filterable columns of report views (table CRColumns).
 */
public class DCViewFilterUtil {
    private static final Logger LOGGER = Logger.getLogger(DCViewFilterUtil.class.getName());
    /** Several search values of one condition are joined with this. */
    private static final String VALUE_SEPARATOR = "\\$@\\$";
    private static DCViewFilterUtil dcViewFilterUtil = null;

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls share one object.
     */
    public static synchronized DCViewFilterUtil getInstance() {
        if (dcViewFilterUtil == null) {
            dcViewFilterUtil = new DCViewFilterUtil();
        }
        return dcViewFilterUtil;
    }

    /**
     * The Criteria of tableName.columnName for the comparator: equal, not equal, like, not like,
     * starts with, ends with, greater than, less than, before, after, between (value and
     * searchValue2), in, not in, empty, not empty. Values are taken as the dataType says; several
     * values ("a$@$b") make equal an IN and not equal a NOT IN. Null for an unknown comparator.
     */
    public Criteria getDCViewFilterCriteria(String dataType, String tableName, String columnName, String comparator, String customComparator, String value, String searchValue2) {
        Column column = Column.getColumn(tableName, columnName);
        // Comparator matching ignores case and surrounding spaces. A null comparator becomes empty
        // text and so reaches the default branch.
        String compare = comparator == null ? "" : comparator.trim().toLowerCase();
        List<Object> values = new ArrayList<>();
        // empty and not empty take no value, so none is parsed for them even when one is sent.
        if (value != null && !compare.equals("empty") && !compare.equals("not empty")) {
            // split takes a regex, which is why the separator is escaped. For example, "3$@$7"
            // with INTEGER gives [3, 7].
            for (String part : value.split(VALUE_SEPARATOR)) {
                values.add(toValue(dataType, part));
            }
        }
        Object single = values.isEmpty() ? null : values.get(0);
        // More than one value turns equal into IN and not equal into NOT IN; a single value keeps
        // the plain comparison.
        boolean many = values.size() > 1;
        switch (compare) {
            case "equal":
            case "is":
                return new Criteria(column, many ? values.toArray() : single, many ? QueryConstants.IN : QueryConstants.EQUAL);
            case "not equal":
            case "is not":
                return new Criteria(column, many ? values.toArray() : single, many ? QueryConstants.NOT_IN : QueryConstants.NOT_EQUAL);
            case "in":
                return new Criteria(column, values.toArray(), QueryConstants.IN);
            case "not in":
                return new Criteria(column, values.toArray(), QueryConstants.NOT_IN);
            case "like":
            case "contains":
                // Text matches use the raw, unsplit value, so a separator stays part of the
                // searched text.
                return new Criteria(column, value, QueryConstants.CONTAINS, false);
            case "not like":
            case "not contains":
                return new Criteria(column, value, QueryConstants.NOT_CONTAINS, false);
            case "starts with":
                return new Criteria(column, value, QueryConstants.STARTS_WITH, false);
            case "ends with":
                return new Criteria(column, value, QueryConstants.ENDS_WITH, false);
            case "greater than":
            case "after":
                // Only the first value is compared; any further parts are ignored.
                return new Criteria(column, single, QueryConstants.GREATER_THAN);
            case "less than":
            case "before":
                return new Criteria(column, single, QueryConstants.LESS_THAN);
            case "between":
                // The first value is the lower bound, and searchValue2, converted the same way, is
                // the upper bound.
                return new Criteria(column, new Object[]{single, toValue(dataType, searchValue2)}, QueryConstants.BETWEEN);
            case "empty":
                return new Criteria(column, null, QueryConstants.EQUAL);
            case "not empty":
                return new Criteria(column, null, QueryConstants.NOT_EQUAL);
            default:
                // An unknown comparator is logged and gives null instead of an exception.
                LOGGER.log(Level.WARNING, "Unknown view filter comparator {0}", comparator);
                return null;
        }
    }

    private Object toValue(String dataType, String value) {
        if (value == null) {
            return null;
        }
        // A null or unknown data type keeps the text as it is. Date and time types are parsed as
        // Long, so they must arrive as numbers.
        String type = dataType == null ? "" : dataType.toUpperCase();
        switch (type) {
            case "INTEGER":
            case "INT":
                // Values are trimmed before parsing; non-numeric text throws NumberFormatException
                // out of getDCViewFilterCriteria.
                return Integer.valueOf(value.trim());
            case "BIGINT":
            case "LONG":
            case "DATE":
            case "DATETIME":
            case "TIMESTAMP":
                return Long.valueOf(value.trim());
            case "BOOLEAN":
                // Boolean.valueOf gives false for anything but true, ignoring case.
                return Boolean.valueOf(value.trim());
            default:
                return value;
        }
    }

    /**
     * True when a condition of the criteria array is on the column with that display name (and
     * that category, when one is given).
     */
    public boolean isFilterAvailableInCriteriaJSON(JSONArray criteriaArray, String displayName, String category) {
        for (int index = 0; index < criteriaArray.length(); index++) {
            String columnID = criteriaArray.getJSONObject(index).optString("columnID", null);
            // A condition without a columnID is skipped.
            if (columnID == null || columnID.isEmpty()) {
                continue;
            }
            Row columnRow;
            try {
                // Runs one CRColumns lookup per condition. A non-numeric columnID throws
                // NumberFormatException out of this method; only read errors are logged and
                // skipped.
                columnRow = DataAccess.get("CRColumns", new Criteria(Column.getColumn("CRColumns", "COLUMN_ID"), Long.valueOf(columnID), QueryConstants.EQUAL)).getRow("CRColumns");
            } catch (com.adventnet.persistence.DataAccessException e) {
                LOGGER.log(Level.WARNING, "Exception while reading filter column " + columnID, e);
                continue;
            }
            // displayName must not be null; a null or empty category matches any category.
            if (columnRow != null && displayName.equals(columnRow.get("DISPLAY_NAME"))
                    && (category == null || category.isEmpty() || category.equals(columnRow.get("COLUMN_CATEGORY")))) {
                return true;
            }
        }
        return false;
    }

    /** The saved filter with its conditions; its CRITERIA_JSON holds {"criteria": [...]}. */
    public DCViewFilter getCriteriaJSONForFilter(Long filterID) throws Exception {
        DataObject filterDO = DataAccess.get("DCViewFilter", new Criteria(Column.getColumn("DCViewFilter", "DCVIEWFILTER_ID"), filterID, QueryConstants.EQUAL));
        Row filterRow = filterDO.getRow("DCViewFilter");
        // An unknown filter id throws IllegalArgumentException instead of returning null.
        if (filterRow == null) {
            throw new IllegalArgumentException("No view filter with id " + filterID);
        }
        DCViewFilter filter = new DCViewFilter();
        filter.setFilterID(filterID);
        filter.setFilterName((String) filterRow.get("FILTER_NAME"));
        // CRITERIA_JSON must be an object holding a criteria array; otherwise org.json throws
        // JSONException.
        JSONArray criteriaArray = new JSONObject((String) filterRow.get("CRITERIA_JSON")).getJSONArray("criteria");
        for (int index = 0; index < criteriaArray.length(); index++) {
            JSONObject criteriaJSON = criteriaArray.getJSONObject(index);
            DCViewFilterCriteria criteria = new DCViewFilterCriteria();
            // columnID is required, since get throws when it is missing, and it may be stored as a
            // number or as a string.
            criteria.setColumnID(Long.valueOf(criteriaJSON.get("columnID").toString()));
            criteria.setComparator(criteriaJSON.optString("comparator", null));
            // A missing customComparator defaults to --, a missing logicalOperator to AND, and a
            // missing comparator to null.
            criteria.setCustomComparator(criteriaJSON.optString("customComparator", "--"));
            criteria.setLogicalOperator(criteriaJSON.optString("logicalOperator", "AND"));
            List<Object> searchValue = new ArrayList<>();
            JSONArray values = criteriaJSON.optJSONArray("searchValue");
            if (values != null) {
                for (int valueIndex = 0; valueIndex < values.length(); valueIndex++) {
                    // Search values are kept as strings whatever their JSON type; for example, the
                    // number 5 becomes the text 5.
                    searchValue.add(values.get(valueIndex).toString());
                }
            }
            criteria.setSearchValue(searchValue);
            filter.getCriteriaList().add(criteria);
        }
        return filter;
    }

    /** The filterable columns of the report view. */
    public DataObject getCRColumnDetailsDO(String viewID) throws DataAccessException {
        // viewID must be numeric text, or Long.valueOf throws NumberFormatException.
        return DataAccess.get("CRColumns", new Criteria(Column.getColumn("CRColumns", "VIEW_ID"), Long.valueOf(viewID), QueryConstants.EQUAL));
    }
}
