package com.adventnet.persistence;

import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;

import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for the vendor persistence library's table row: column values of one table, found by
 * column name in any case. A new row holds its columns' defaults of the schema, and of a table with a
 * generated id a UniqueValueHolder there until it is added. Values set are converted to the column's
 * type in the schema (BIGINT to Long, INTEGER to Integer ...), as values read from the database come back.
 */
public class Row implements Cloneable {
    private final String tableName;
    /** upper-case column name -> value */
    private LinkedHashMap<String, Object> values = new LinkedHashMap<>();
    /** values as read from the database, to find the row again on update */
    private LinkedHashMap<String, Object> originalValues;
    private List<String> changedColumns = new ArrayList<>();

    public Row(String tableName) {
        this.tableName = tableName;
        TableDefinition definition = MetaDataUtil.findTableDefinition(tableName);
        if (definition != null) {
            for (String column : definition.getColumnNames()) {
                values.put(column, convert(column, definition.getDefaultValue(column)));
            }
            for (String column : definition.getGeneratedColumns()) {
                values.put(column, new UniqueValueHolder(tableName, column));
            }
        }
    }

    public String getTableName() {
        return tableName;
    }

    public Object get(String columnName) {
        Object value = values.get(columnName.toUpperCase());
        if (value instanceof UniqueValueHolder && ((UniqueValueHolder) value).getValue() != null) {
            return ((UniqueValueHolder) value).getValue();
        }
        return value;
    }

    public Long getLong(String columnName) {
        Object value = get(columnName);
        return value == null || value instanceof UniqueValueHolder ? null
                : value instanceof Number ? Long.valueOf(((Number) value).longValue()) : Long.valueOf(value.toString().trim());
    }

    public Integer getInt(String columnName) {
        Object value = get(columnName);
        return value == null ? null : value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : Integer.valueOf(value.toString().trim());
    }

    public String getString(String columnName) {
        Object value = get(columnName);
        return value == null ? null : value.toString();
    }

    /** by position, counted from 1 */
    public Object get(int columnIndex) {
        return get(getColumns().get(columnIndex - 1));
    }

    public void set(String columnName, Object value) {
        String key = columnName.toUpperCase();
        if (value instanceof UniqueValueHolder && ((UniqueValueHolder) value).getValue() != null) {
            value = ((UniqueValueHolder) value).getValue();
        }
        value = convert(key, value);
        values.put(key, value);
        if (!changedColumns.contains(key)) {
            changedColumns.add(key);
        }
    }

    public void set(int columnIndex, Object value) {
        set(getColumns().get(columnIndex - 1), value);
    }

    public List<String> getColumns() {
        return new ArrayList<>(values.keySet());
    }

    /** the columns whose values find rows like this one: all of a stored row, those set on a new one */
    List<String> getSetColumns() {
        return isStored() ? getColumns() : changedColumns;
    }

    public Object getOriginalValue(String columnName) {
        return originalValues == null ? null : originalValues.get(columnName.toUpperCase());
    }

    public List<String> getChangedColumns() {
        return changedColumns;
    }

    public Map<String, Object> getAsMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String column : values.keySet()) {
            map.put(column, get(column));
        }
        return map;
    }

    /** a row read from the database: its values become the original ones */
    void markClean() {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if (entry.getValue() instanceof UniqueValueHolder) {
                entry.setValue(((UniqueValueHolder) entry.getValue()).getValue());
            }
        }
        originalValues = new LinkedHashMap<>(values);
        changedColumns = new ArrayList<>();
    }

    boolean isStored() {
        return originalValues != null;
    }

    /** sets a value read from the database */
    void load(String columnName, Object value) {
        values.put(columnName.toUpperCase(), value);
    }

    private Object convert(String column, Object value) {
        if (value == null || value instanceof UniqueValueHolder) {
            return value;
        }
        TableDefinition definition = MetaDataUtil.findTableDefinition(tableName);
        Integer type = definition == null ? null : definition.getColumnType(column);
        if (type == null) {
            return value;
        }
        try {
            switch (type) {
                case Types.BIGINT:
                    return value instanceof Long ? value : Long.valueOf(value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim()));
                case Types.INTEGER:
                case Types.SMALLINT:
                case Types.TINYINT:
                    return value instanceof Integer ? value : Integer.valueOf(value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim()));
                case Types.BOOLEAN:
                case Types.BIT:
                    return value instanceof Boolean ? value : Boolean.valueOf(value.toString().trim().equals("1") || Boolean.parseBoolean(value.toString().trim()));
                case Types.VARCHAR:
                case Types.CHAR:
                case Types.LONGVARCHAR:
                case Types.NVARCHAR:
                case Types.CLOB:
                    return value instanceof String ? value : value.toString();
                case Types.DOUBLE:
                case Types.FLOAT:
                    return value instanceof Number ? Double.valueOf(((Number) value).doubleValue()) : value;
                default:
                    return value;
            }
        } catch (NumberFormatException e) {
            return value;
        }
    }

    @Override
    public Object clone() {
        try {
            Row copy = (Row) super.clone();
            copy.values = new LinkedHashMap<>(values);
            copy.originalValues = originalValues == null ? null : new LinkedHashMap<>(originalValues);
            copy.changedColumns = new ArrayList<>(changedColumns);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "<" + tableName + " " + getAsMap() + ">";
    }
}
