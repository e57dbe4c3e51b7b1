package com.adventnet.ds.query;

/* Stand-in for the vendor query library's table reference (name and alias). */
public class Table implements Cloneable {
    protected String tableName;
    protected String tableAlias;

    public Table(String tableName) {
        this(tableName, tableName);
    }

    public Table(String tableName, String tableAlias) {
        this.tableName = tableName;
        this.tableAlias = tableAlias == null ? tableName : tableAlias;
    }

    public static Table getTable(String tableName) {
        return new Table(tableName);
    }

    public static Table getTable(String tableName, String tableAlias) {
        return new Table(tableName, tableAlias);
    }

    public String getTableName() {
        return tableName;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Table && ((Table) o).tableAlias.equalsIgnoreCase(tableAlias)
                && String.valueOf(((Table) o).tableName).equalsIgnoreCase(String.valueOf(tableName));
    }

    @Override
    public int hashCode() {
        return tableAlias.toUpperCase().hashCode();
    }

    @Override
    public String toString() {
        return tableName.equals(tableAlias) ? tableName : tableName + " " + tableAlias;
    }
}
