package com.adventnet.sym.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * The server's DBUtil: the framework's table lookups, and helpers over rows and counts.
 */
public class DBUtil extends com.me.devicemanagement.framework.server.util.DBUtil {

    public static Object[] getColumnValues(Iterator rows, String columnName) {
        return getColumnValuesAsList(rows, columnName).toArray();
    }

    public static HashSet getColumnValuesAsSet(Iterator rows, String columnName) {
        return new HashSet(getColumnValuesAsList(rows, columnName));
    }

    /** The rows' values of the key column to those of the value column, both as text (its caller reads a String map). */
    public static HashMap<String, String> getColumnValuesAsMap(Iterator rows, String keyColumn, String valueColumn) {
        HashMap<String, String> values = new HashMap<String, String>();
        while (rows != null && rows.hasNext()) {
            Row row = (Row) rows.next();
            values.put(String.valueOf(row.get(keyColumn)), row.get(valueColumn) == null ? null : String.valueOf(row.get(valueColumn)));
        }
        return values;
    }

    /** All rows of the table with the given columns (and the primary key). */
    public static DataObject getDataObjectFromDB(String tableName, String[] columnNames) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
        for (String columnName : columnNames) {
            query.addSelectColumn(Column.getColumn(tableName, columnName));
        }
        return DataAccess.get(query);
    }

    /** Rows of the table that meet the criteria (all rows without one), counted on the column. */
    public static int getRecordCount(String tableName, String columnName, Criteria criteria) throws Exception {
        return getRecordActualCount(tableName, columnName, criteria);
    }

    /** The largest value of each column among the rows that meet the criteria. */
    public static HashMap getMaxOfValues(String tableName, String[] columnNames, Criteria criteria) throws Exception {
        HashMap maxValues = new HashMap();
        for (String columnName : columnNames) {
            Object max = getMaxOfValue(tableName, columnName, criteria);
            if (max != null) {
                maxValues.put(columnName, max);
            }
        }
        return maxValues;
    }

    /** INSERT of the rows that the SELECT returns, column for column, into the table. */
    public static String getInsertIntoSelectQuery(String tableName, String selectQuery) {
        return "INSERT INTO " + tableName + " " + selectQuery;
    }

    public static int getIteratorSize(Iterator rows) {
        int size = 0;
        for (; rows != null && rows.hasNext(); rows.next()) {
            size++;
        }
        return size;
    }

    /** The smallest value of the column among the rows that meet the criteria. */
    public static Object getMinOfValue(String tableName, String columnName, Criteria criteria) throws Exception {
        Comparable min = null;
        for (Iterator it = DataAccess.get(tableName, criteria).getRows(tableName); it.hasNext();) {
            Comparable value = (Comparable) ((Row) it.next()).get(columnName);
            if (value != null && (min == null || value.compareTo(min) < 0)) {
                min = value;
            }
        }
        return min;
    }

    /** Writes a row read from dataObject: added when dataObject came back empty, else updated in it. */
    public static void addOrUpdateRow(DataObject dataObject, Row row) throws DataAccessException {
        if (dataObject.isEmpty()) {
            WritableDataObject newDO = new WritableDataObject();
            newDO.addRow(row);
            DataAccess.add(newDO);
        } else {
            dataObject.updateRow(row);
            DataAccess.update(dataObject);
        }
    }

    /** Adds one row of the table with these column values. */
    public static void addRow(String table, String[] columns, Object[] values) throws DataAccessException {
        Row row = new Row(table);
        for (int i = 0; i < columns.length; i++) {
            row.set(columns[i], values[i]);
        }
        WritableDataObject dataObject = new WritableDataObject();
        dataObject.addRow(row);
        DataAccess.add(dataObject);
    }
}
