package com.adventnet.ds.query;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/*
 * Stand-in for the vendor query library's DataSet: the rows of an executed query, read one at a
 * time (next) with values found by column alias or name in any case, or by position from 1. Values
 * come typed as the database holds them (BIGINT Long, INTEGER Integer, BOOLEAN Boolean, VARCHAR
 * String). Closing it closes the statement; the caller closes the connection.
 */
public class DataSet implements AutoCloseable {
    private final ResultSet resultSet;
    private final Statement statement;

    public DataSet(ResultSet resultSet, Statement statement) {
        this.resultSet = resultSet;
        this.statement = statement;
    }

    public boolean next() throws SQLException {
        return resultSet.next();
    }

    public Object getValue(int columnIndex) throws SQLException {
        return resultSet.getObject(columnIndex);
    }

    public Object getValue(String columnName) throws SQLException {
        return resultSet.getObject(findColumn(columnName));
    }

    public String getAsString(String columnName) throws SQLException {
        Object value = getValue(columnName);
        return value == null ? null : value.toString();
    }

    public String getAsString(int columnIndex) throws SQLException {
        Object value = getValue(columnIndex);
        return value == null ? null : value.toString();
    }

    public Long getLong(String columnName) throws SQLException {
        return toLong(getValue(columnName));
    }

    public Long getLong(int columnIndex) throws SQLException {
        return toLong(getValue(columnIndex));
    }

    public Integer getInt(String columnName) throws SQLException {
        return toInteger(getValue(columnName));
    }

    public Integer getInt(int columnIndex) throws SQLException {
        return toInteger(getValue(columnIndex));
    }

    public String getString(String columnName) throws SQLException {
        return getAsString(columnName);
    }

    public String getString(int columnIndex) throws SQLException {
        return getAsString(columnIndex);
    }

    private static Long toLong(Object value) {
        return value == null ? null : value instanceof Number ? Long.valueOf(((Number) value).longValue()) : Long.valueOf(value.toString().trim());
    }

    private static Integer toInteger(Object value) {
        return value == null ? null : value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : Integer.valueOf(value.toString().trim());
    }

    public int getColumnCount() throws SQLException {
        return resultSet.getMetaData().getColumnCount();
    }

    public String getColumnName(int columnIndex) throws SQLException {
        return resultSet.getMetaData().getColumnLabel(columnIndex);
    }

    public int findColumn(String columnName) throws SQLException {
        ResultSetMetaData meta = resultSet.getMetaData();
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            if (meta.getColumnLabel(i).equalsIgnoreCase(columnName)) {
                return i;
            }
        }
        int dot = columnName.lastIndexOf('.');
        if (dot > 0) {
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                if (meta.getColumnLabel(i).equalsIgnoreCase(columnName.substring(dot + 1))
                        && meta.getTableName(i).equalsIgnoreCase(columnName.substring(0, dot))) {
                    return i;
                }
            }
        }
        throw new SQLException("No column " + columnName + " in the result");
    }

    public void close() throws SQLException {
        try {
            resultSet.close();
        } finally {
            statement.close();
        }
    }
}
