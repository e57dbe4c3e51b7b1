package com.adventnet.db.persistence.metadata;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for the vendor persistence library's table definition, read from the database's own
 * catalogue: the table name, its columns (upper-case names, with their JDBC type), the primary key,
 * the columns whose values the database generates, and the columns' literal defaults.
 */
public class TableDefinition {
    private final String tableName;
    private final Map<String, Integer> columnTypes = new LinkedHashMap<>();
    private final List<String> generatedColumns = new ArrayList<>();
    private final Map<String, String> defaultValues = new LinkedHashMap<>();
    private PrimaryKeyDefinition primaryKey = new PrimaryKeyDefinition(new ArrayList<>());

    public TableDefinition(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public void addColumn(String columnName, int sqlType, boolean generated) {
        columnTypes.put(columnName.toUpperCase(), sqlType);
        if (generated) {
            generatedColumns.add(columnName.toUpperCase());
        }
    }

    public List<String> getColumnNames() {
        return new ArrayList<>(columnTypes.keySet());
    }

    /** JDBC type of the column (java.sql.Types), or null if the table has no such column */
    public Integer getColumnType(String columnName) {
        return columnName == null ? null : columnTypes.get(columnName.toUpperCase());
    }

    /** the column's default as the schema writes it (a number, TRUE/FALSE, or a quoted text) */
    public void setDefaultValue(String columnName, String defaultValue) {
        defaultValues.put(columnName.toUpperCase(), defaultValue);
    }

    /** the column's literal default, the quotes of a text taken off, or null */
    public String getDefaultValue(String columnName) {
        String value = columnName == null ? null : defaultValues.get(columnName.toUpperCase());
        return value != null && value.startsWith("'") ? value.substring(1, value.length() - 1).replace("''", "'") : value;
    }

    public List<String> getGeneratedColumns() {
        return generatedColumns;
    }

    public void setPrimaryKey(PrimaryKeyDefinition primaryKey) {
        this.primaryKey = primaryKey;
    }

    public PrimaryKeyDefinition getPrimaryKey() {
        return primaryKey;
    }
}
