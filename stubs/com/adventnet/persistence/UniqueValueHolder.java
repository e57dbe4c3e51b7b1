package com.adventnet.persistence;

/*
 * Part of the persistence stand-in: the value a new Row holds in a column that the database
 * generates (an identity column) until the row is added. Other new rows may hold the same holder
 * (a child row pointing at its parent); adding the data object puts the generated id in its place
 * in every such row.
 */
public class UniqueValueHolder {
    private final String tableName;
    private final String columnName;
    private Object value;

    UniqueValueHolder(String tableName, String columnName) {
        this.tableName = tableName;
        this.columnName = columnName;
    }

    public Object getValue() {
        return value;
    }

    void setValue(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value != null ? String.valueOf(value) : "UVH@" + tableName + ":" + columnName;
    }
}
