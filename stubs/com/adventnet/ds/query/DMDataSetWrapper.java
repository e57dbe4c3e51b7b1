package com.adventnet.ds.query;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the vendor framework's DMDataSetWrapper: runs a select query on a connection of its
 * own, reads every row into memory and closes the connection, so the caller walks the rows (next,
 * getValue by column alias or name in any case, or by position from 1) without holding a connection.
 */
public class DMDataSetWrapper {
    private final List<String> columnNames = new ArrayList<>();
    private final List<Object[]> rows = new ArrayList<>();
    private int position = -1;

    public static DMDataSetWrapper executeQuery(Object query) throws Exception {
        DMDataSetWrapper wrapper = new DMDataSetWrapper();
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             DataSet dataSet = query instanceof String ? RelationalAPI.getInstance().executeQuery((String) query, connection)
                     : RelationalAPI.getInstance().executeQuery((Query) query, connection)) {
            int count = dataSet.getColumnCount();
            for (int i = 1; i <= count; i++) {
                wrapper.columnNames.add(dataSet.getColumnName(i));
            }
            while (dataSet.next()) {
                Object[] row = new Object[count];
                for (int i = 0; i < count; i++) {
                    row[i] = dataSet.getValue(i + 1);
                }
                wrapper.rows.add(row);
            }
        }
        return wrapper;
    }

    public boolean next() {
        if (position + 1 < rows.size()) {
            position++;
            return true;
        }
        return false;
    }

    public Object getValue(int columnIndex) {
        return rows.get(position)[columnIndex - 1];
    }

    /** by column alias or name in any case; "Table.COLUMN" also finds COLUMN */
    public Object getValue(String columnName) {
        for (int i = 0; i < columnNames.size(); i++) {
            if (columnNames.get(i).equalsIgnoreCase(columnName)) {
                return rows.get(position)[i];
            }
        }
        int dot = columnName.lastIndexOf('.');
        return dot > 0 ? getValue(columnName.substring(dot + 1)) : null;
    }

    public int getColumnCount() {
        return columnNames.size();
    }

    public int getRowCount() {
        return rows.size();
    }
}
