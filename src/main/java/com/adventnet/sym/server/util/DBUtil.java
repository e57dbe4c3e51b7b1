package com.adventnet.sym.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * The server's DBUtil: the framework's table lookups, and helpers over rows and counts.
 */
public class DBUtil extends com.me.devicemanagement.framework.server.util.DBUtil {

    public static Object[] getColumnValues(Iterator rows, String columnName) {
        return getColumnValuesAsList(rows, columnName).toArray();
    }

    public static List getColumnValuesAsList(Iterator rows, String columnName) {
        List values = new ArrayList();
        while (rows != null && rows.hasNext()) {
            values.add(((Row) rows.next()).get(columnName));
        }
        return values;
    }

    public static HashSet getColumnValuesAsSet(Iterator rows, String columnName) {
        return new HashSet(getColumnValuesAsList(rows, columnName));
    }

    public static HashMap getColumnValuesAsMap(Iterator rows, String keyColumn, String valueColumn) {
        HashMap values = new HashMap();
        while (rows != null && rows.hasNext()) {
            Row row = (Row) rows.next();
            values.put(row.get(keyColumn), row.get(valueColumn));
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

    public static Iterator getRowsFromDB(String tableName, String columnName, Object value) throws Exception {
        return DataAccess.get(tableName, new Criteria(Column.getColumn(tableName, columnName), value, 0)).getRows(tableName);
    }

    /** Rows of the table that meet the criteria (all rows without one), counted on the column. */
    public static int getRecordCount(String tableName, String columnName, Criteria criteria) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
        query.addSelectColumn(Column.getColumn(tableName, columnName));
        query.setCriteria(criteria);
        return DataAccess.get(query).size(tableName);
    }

    /** The largest value of each column among the rows that meet the criteria. */
    public static HashMap getMaxOfValues(String tableName, String[] columnNames, Criteria criteria) throws Exception {
        HashMap maxValues = new HashMap();
        for (Iterator it = DataAccess.get(tableName, criteria).getRows(tableName); it.hasNext();) {
            Row row = (Row) it.next();
            for (String columnName : columnNames) {
                Comparable value = (Comparable) row.get(columnName);
                if (value != null && (maxValues.get(columnName) == null || value.compareTo(maxValues.get(columnName)) > 0)) {
                    maxValues.put(columnName, value);
                }
            }
        }
        return maxValues;
    }

    /** INSERT of the rows that the SELECT returns, column for column, into the table. */
    public static String getInsertIntoSelectQuery(String tableName, String selectQuery) {
        return "INSERT INTO " + tableName + " " + selectQuery;
    }
}
