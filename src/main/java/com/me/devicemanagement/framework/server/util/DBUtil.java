package com.me.devicemanagement.framework.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Short reads of one table by one column's value, counts and aggregates, and the database in use.
 */
public class DBUtil {

    /** The database the server runs on (setting db.adapter): postgres, mysql or mssql. */
    public static String getActiveDBName() {
        return SyMUtil.getProductSettingsProperty("db.adapter", "postgres");
    }

    private static Criteria equal(String tableName, String columnName, Object value) {
        return new Criteria(Column.getColumn(tableName, columnName), value, QueryConstants.EQUAL);
    }

    public static DataObject getDataObjectFromDB(String tableName, String columnName, Object value) throws Exception {
        return SyMUtil.getPersistence().get(tableName, equal(tableName, columnName, value));
    }

    /** The first row whose column has the value; null when none. */
    public static Row getRowFromDB(String tableName, String columnName, Object value) throws Exception {
        DataObject dobj = getDataObjectFromDB(tableName, columnName, value);
        return dobj.isEmpty() ? null : dobj.getFirstRow(tableName);
    }

    public static Iterator getRowsFromDB(String tableName, String columnName, Object value) throws Exception {
        return getDataObjectFromDB(tableName, columnName, value).getRows(tableName);
    }

    /** The value of returnColumn in the first row whose column has the value; null when none. */
    public static Object getValueFromDB(String tableName, String columnName, Object value, String returnColumn) throws Exception {
        Row row = getRowFromDB(tableName, columnName, value);
        return row == null ? null : row.get(returnColumn);
    }

    /**
     * A generated id by its "Table:column:index" name: the index-th (from 0) smallest value of the
     * column, e.g. "AaaUser:user_id:0" is the first user made.
     */
    public static Long getUVHValue(String uvhName) throws Exception {
        String[] parts = uvhName.split(":");
        List values = getDistinctColumnValue(parts[0], parts[1].toUpperCase(), null);
        Collections.sort(values);
        int index = Integer.parseInt(parts[2]);
        return index < values.size() ? (Long) values.get(index) : null;
    }

    public static List getColumnValuesAsList(Iterator rows, String columnName) {
        List values = new ArrayList();
        while (rows != null && rows.hasNext()) {
            values.add(((Row) rows.next()).get(columnName));
        }
        return values;
    }

    /** The distinct non-null values of the column in the rows meeting the criteria. */
    public static List getDistinctColumnValue(String tableName, String columnName, Criteria criteria) throws Exception {
        Set values = new LinkedHashSet();
        for (Object value : getColumnValuesAsList(SyMUtil.getPersistence().get(tableName, criteria).getRows(tableName), columnName)) {
            if (value != null) {
                values.add(value);
            }
        }
        return new ArrayList(values);
    }

    /** The number of distinct values of the column among the rows meeting the criteria. */
    public static int getRecordActualCount(String tableName, String columnName, Criteria criteria) throws Exception {
        return getDistinctColumnValue(tableName, columnName, criteria).size();
    }

    /** The number of distinct values of the table's column in the query's result. */
    public static int getRecordActualCount(SelectQuery query, String tableName, String columnName) throws Exception {
        Set values = new LinkedHashSet(getColumnValuesAsList(SyMUtil.getPersistence().get(query).getRows(tableName), columnName));
        values.remove(null);
        return values.size();
    }

    /** The number of the table's rows in the query's result. */
    public static int getRecordCount(SelectQuery query, String tableName, String columnName) throws Exception {
        return getColumnValuesAsList(SyMUtil.getPersistence().get(query).getRows(tableName), columnName).size();
    }

    /** The number of rows of the query's result (of its base table). */
    public static int getRecordCount(SelectQuery query) throws Exception {
        String baseTable = ((com.adventnet.ds.query.Table) query.getTableList().get(0)).getTableName();
        return SyMUtil.getPersistence().get(query).size(baseTable);
    }

    /** The number of the table's rows in the data object that meet the criteria. */
    public static int getDOSize(DataObject dataObject, String tableName, Criteria criteria) throws Exception {
        Iterator rows = criteria == null ? dataObject.getRows(tableName) : dataObject.getRows(tableName, criteria);
        int size = 0;
        while (rows.hasNext()) {
            rows.next();
            size++;
        }
        return size;
    }

    public static Object getMaxOfValue(String tableName, String columnName, Criteria criteria) throws Exception {
        List values = getDistinctColumnValue(tableName, columnName, criteria);
        return values.isEmpty() ? null : Collections.max(values, (Comparator) Comparator.naturalOrder());
    }

    /** The sum of the column's (numeric) values in the rows meeting the criteria; null when none. */
    public static Object getSumOfValue(String tableName, String columnName, Criteria criteria) throws Exception {
        List values = getColumnValuesAsList(SyMUtil.getPersistence().get(tableName, criteria).getRows(tableName), columnName);
        Long sum = null;
        for (Object value : values) {
            if (value instanceof Number) {
                sum = (sum == null ? 0L : sum) + ((Number) value).longValue();
            }
        }
        return sum;
    }
}
