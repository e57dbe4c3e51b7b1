package com.adventnet.sym.server.mdm.util;

import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Values read out of the rows of a DataObject.
 */
public class MDMDBUtil {

    /** The column's value of each row, in row order, nulls left out. */
    public static List getColumnValuesAsList(Iterator rows, String columnName) {
        List values = new ArrayList();
        while (rows != null && rows.hasNext()) {
            Object value = ((Row) rows.next()).get(columnName);
            if (value != null) {
                values.add(value);
            }
        }
        return values;
    }

    /** The column's distinct values, in row order, nulls left out. */
    public static Set getColumnValuesAsSet(Iterator rows, String columnName) {
        return new LinkedHashSet(getColumnValuesAsList(rows, columnName));
    }

    /**
     * The first row of the table whose columns hold the given values ({{column, value}, ...});
     * null when there is none.
     */
    public static Row getFirstRow(String tableName, Object[][] columnValues) throws Exception {
        com.adventnet.ds.query.Criteria criteria = null;
        for (Object[] columnValue : columnValues) {
            com.adventnet.ds.query.Criteria columnCriteria = new com.adventnet.ds.query.Criteria(com.adventnet.ds.query.Column.getColumn(tableName, (String) columnValue[0]), columnValue[1], com.adventnet.ds.query.QueryConstants.EQUAL);
            criteria = criteria == null ? columnCriteria : criteria.and(columnCriteria);
        }
        return MDMUtil.getPersistence().get(tableName, criteria).getFirstRow(tableName);
    }

    /** The row's columns and values; a column without a value is left out. */
    public static JSONObject rowToJSON(Row row) {
        JSONObject json = new JSONObject();
        for (String column : row.getColumns()) {
            json.put(column, row.get(column));
        }
        return json;
    }
}
