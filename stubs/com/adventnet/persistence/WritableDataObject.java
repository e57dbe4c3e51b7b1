package com.adventnet.persistence;

import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for the vendor persistence library's data object that records what is done to it: rows
 * added, rows changed (updateRow) and rows deleted are kept apart, so that DataAccess.update writes
 * exactly those changes. Rows of each table keep their order.
 */
public class WritableDataObject implements DataObject {
    /** upper-case table name -> rows */
    private LinkedHashMap<String, List<Row>> tables = new LinkedHashMap<>();
    private List<Row> addedRows = new ArrayList<>();
    private List<Row> updatedRows = new ArrayList<>();
    private List<Row> deletedRows = new ArrayList<>();
    /** joins of the query the rows were read with: they tie rows of different tables */
    private List<Join> joins = new ArrayList<>();

    public WritableDataObject() {
    }

    public WritableDataObject(DataObject dataObject) throws DataAccessException {
        merge(dataObject);
    }

    private List<Row> rowsOf(String tableName) {
        List<Row> rows = tables.get(tableName.toUpperCase());
        return rows == null ? new ArrayList<>() : rows;
    }

    public boolean isEmpty() {
        for (List<Row> rows : tables.values()) {
            if (!rows.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public boolean containsTable(String tableName) {
        return !rowsOf(tableName).isEmpty();
    }

    public List<String> getTableNames() throws DataAccessException {
        List<String> names = new ArrayList<>();
        for (List<Row> rows : tables.values()) {
            if (!rows.isEmpty()) {
                names.add(rows.get(0).getTableName());
            }
        }
        return names;
    }

    public int size(String tableName) {
        return rowsOf(tableName).size();
    }

    public Iterator<Row> getRows(String tableName) throws DataAccessException {
        return new RowIterator(new ArrayList<>(rowsOf(tableName)));
    }

    public Iterator<Row> getRows(String tableName, Criteria criteria) throws DataAccessException {
        List<Row> result = new ArrayList<>();
        for (Row row : rowsOf(tableName)) {
            if (criteria == null || matches(criteria, row)) {
                result.add(row);
            }
        }
        return new RowIterator(result);
    }

    /** rows of the table with the condition row's set values, or, when the condition row belongs to
     *  another table, rows tied to it */
    public Iterator<Row> getRows(String tableName, Row condition) throws DataAccessException {
        List<Row> result = new ArrayList<>();
        boolean sameTable = condition == null || condition.getTableName().equalsIgnoreCase(tableName);
        for (Row row : rowsOf(tableName)) {
            if (sameTable ? condition == null || matchesRow(condition, row) : related(condition, row)) {
                result.add(row);
            }
        }
        return new RowIterator(result);
    }

    /** rows of tableName joined (by the join's columns) to rows of the join's other table that
     *  match the criteria */
    public Iterator<Row> getRows(String tableName, Criteria criteria, Join join) throws DataAccessException {
        boolean tableIsBase = join.getBaseTable().getTableName().equalsIgnoreCase(tableName);
        String otherTable = tableIsBase ? join.getReferencedTable().getTableName() : join.getBaseTable().getTableName();
        String[] ownColumns = tableIsBase ? join.getBaseColumns() : join.getReferencedColumns();
        String[] otherColumns = tableIsBase ? join.getReferencedColumns() : join.getBaseColumns();
        List<Row> result = new ArrayList<>();
        Iterator<Row> others = getRows(otherTable, criteria);
        List<Row> otherRows = new ArrayList<>();
        others.forEachRemaining(otherRows::add);
        for (Row row : rowsOf(tableName)) {
            for (Row other : otherRows) {
                boolean joined = true;
                for (int i = 0; i < ownColumns.length && joined; i++) {
                    joined = valuesEqual(row.get(ownColumns[i]), other.get(otherColumns[i]), true);
                }
                if (joined) {
                    result.add(row);
                    break;
                }
            }
        }
        return new RowIterator(result);
    }

    private static Row first(Iterator<Row> rows) {
        return rows.hasNext() ? rows.next() : null;
    }

    public Row getRow(String tableName) throws DataAccessException {
        return first(getRows(tableName));
    }

    public Row getRow(String tableName, Criteria criteria) throws DataAccessException {
        return first(getRows(tableName, criteria));
    }

    public Row getRow(String tableName, Row condition) throws DataAccessException {
        return first(getRows(tableName, condition));
    }

    public Row getRow(String tableName, Criteria criteria, Join join) throws DataAccessException {
        return first(getRows(tableName, criteria, join));
    }

    public Row findRow(Row condition) throws DataAccessException {
        return getRow(condition.getTableName(), condition);
    }

    public Row getFirstRow(String tableName) throws DataAccessException {
        Row row = getRow(tableName);
        if (row == null) {
            throw new DataAccessException("No rows of " + tableName + " in the data object");
        }
        return row;
    }

    public Row getFirstRow(String tableName, Row related) throws DataAccessException {
        Row row = getRow(tableName, related);
        if (row == null) {
            throw new DataAccessException("No rows of " + tableName + " for " + related + " in the data object");
        }
        return row;
    }

    void setJoins(List<Join> joins) {
        this.joins = new ArrayList<>(joins);
    }

    /** rows of two tables are tied by a join of the query they were read with, else when a primary
     *  key column of one holds the same value in a column of the same name of the other */
    private boolean related(Row a, Row b) {
        for (Join join : joins) {
            if (join.getBaseColumns() == null) {
                continue;
            }
            String base = join.getBaseTable().getTableName();
            String referenced = join.getReferencedTable().getTableName();
            Row baseRow = a.getTableName().equalsIgnoreCase(base) && b.getTableName().equalsIgnoreCase(referenced) ? a
                    : b.getTableName().equalsIgnoreCase(base) && a.getTableName().equalsIgnoreCase(referenced) ? b : null;
            if (baseRow == null) {
                continue;
            }
            Row referencedRow = baseRow == a ? b : a;
            boolean joined = true;
            for (int i = 0; i < join.getBaseColumns().length && joined; i++) {
                Object value = baseRow.get(join.getBaseColumns()[i]);
                joined = value != null && valuesEqual(value, referencedRow.get(join.getReferencedColumns()[i]), true);
            }
            if (joined) {
                return true;
            }
        }
        return tied(a, b) || tied(b, a);
    }

    public Object getFirstValue(String tableName, String columnName) throws DataAccessException {
        return getFirstRow(tableName).get(columnName);
    }

    public Object getFirstValue(String tableName, int columnIndex) throws DataAccessException {
        return getFirstRow(tableName).get(columnIndex);
    }

    public Object getValue(String tableName, String columnName, Criteria criteria) throws DataAccessException {
        Row row = getRow(tableName, criteria);
        return row == null ? null : row.get(columnName);
    }

    public Object getValue(String tableName, String columnName, Row condition) throws DataAccessException {
        Row row = getRow(tableName, condition);
        return row == null ? null : row.get(columnName);
    }

    public void addRow(Row row) throws DataAccessException {
        tables.computeIfAbsent(row.getTableName().toUpperCase(), k -> new ArrayList<>()).add(row);
        if (!row.isStored()) {
            addedRows.add(row);
        }
    }

    /** marks the row changed; a row not in the data object changes the row of the same primary key
     *  that is (its set values are copied there), or else joins the data object, and a row never
     *  stored that updates nothing is written as a new row (DataAccess.update) */
    public void updateRow(Row row) throws DataAccessException {
        if (!containsRow(row) && !row.isStored()) {
            Row existing = findByKey(this, row);
            if (existing != null && existing != row) {
                for (String column : row.getChangedColumns()) {
                    existing.set(column, row.get(column));
                }
                row = existing;
            }
        }
        if (!containsRow(row)) {
            tables.computeIfAbsent(row.getTableName().toUpperCase(), k -> new ArrayList<>()).add(row);
        }
        if (!addedRows.contains(row) && !updatedRows.contains(row)) {
            updatedRows.add(row);
        }
    }

    public void deleteRow(Row row) throws DataAccessException {
        rowsOf(row.getTableName()).remove(row);
        updatedRows.remove(row);
        if (!addedRows.remove(row) && row.isStored()) {
            deletedRows.add(row);
        }
    }

    public void deleteRows(String tableName, Criteria criteria) throws DataAccessException {
        Iterator<Row> rows = getRows(tableName, criteria);
        while (rows.hasNext()) {
            deleteRow(rows.next());
        }
    }

    public void merge(DataObject dataObject) throws DataAccessException {
        if (dataObject == null) {
            return;
        }
        for (String tableName : dataObject.getTableNames()) {
            Iterator<Row> rows = dataObject.getRows(tableName);
            while (rows.hasNext()) {
                Row row = rows.next();
                if (containsRow(row)) {
                    continue;
                }
                addRow(row);
                if (dataObject instanceof WritableDataObject && ((WritableDataObject) dataObject).updatedRows.contains(row)) {
                    updatedRows.add(row);
                }
            }
        }
        if (dataObject instanceof WritableDataObject) {
            joins.addAll(((WritableDataObject) dataObject).joins);
            for (Row row : ((WritableDataObject) dataObject).deletedRows) {
                if (!deletedRows.contains(row)) {
                    deletedRows.add(row);
                }
            }
        }
    }

    public void append(DataObject dataObject) throws DataAccessException {
        merge(dataObject);
    }

    /** what turns this data object into the new one: rows only the new one has are added, rows of
     *  both (same primary key) whose values differ are updated, rows only this one has are deleted */
    public DataObject diff(DataObject newDataObject) throws DataAccessException {
        WritableDataObject result = new WritableDataObject();
        for (String tableName : newDataObject.getTableNames()) {
            Iterator<Row> rows = newDataObject.getRows(tableName);
            while (rows.hasNext()) {
                Row row = rows.next();
                Row existing = findByKey(this, row);
                if (existing == null) {
                    Row copy = new Row(row.getTableName());
                    for (String column : row.getColumns()) {
                        copy.set(column, row.get(column));
                    }
                    result.addRow(copy);
                } else if (!matchesRow(row, existing)) {
                    Row changed = (Row) existing.clone();
                    for (String column : row.getColumns()) {
                        if (!valuesEqual(row.get(column), existing.get(column), true)) {
                            changed.set(column, row.get(column));
                        }
                    }
                    result.tables.computeIfAbsent(changed.getTableName().toUpperCase(), k -> new ArrayList<>()).add(changed);
                    result.updatedRows.add(changed);
                }
            }
        }
        for (String tableName : getTableNames()) {
            for (Row row : rowsOf(tableName)) {
                if (row.isStored() && findByKey(newDataObject, row) == null) {
                    result.deletedRows.add(row);
                }
            }
        }
        return result;
    }

    private static Row findByKey(DataObject dataObject, Row row) throws DataAccessException {
        TableDefinition definition = MetaDataUtil.findTableDefinition(row.getTableName());
        List<String> keys = definition == null || definition.getPrimaryKey().getColumnList().isEmpty()
                ? row.getColumns() : definition.getPrimaryKey().getColumnList();
        Iterator<Row> rows = dataObject.getRows(row.getTableName());
        while (rows.hasNext()) {
            Row other = rows.next();
            boolean same = true;
            for (String key : keys) {
                same &= valuesEqual(row.get(key), other.get(key), true);
            }
            if (same) {
                return other;
            }
        }
        return null;
    }

    /** the values of the column in the table's rows */
    public Iterator get(String tableName, String columnName) throws DataAccessException {
        List<Object> values = new ArrayList<>();
        for (Row row : rowsOf(tableName)) {
            values.add(row.get(columnName));
        }
        return values.iterator();
    }

    public Iterator<Row> getAddedRows(String tableName) throws DataAccessException {
        return ofTable(addedRows, tableName);
    }

    public Iterator<Row> getUpdatedRows(String tableName) throws DataAccessException {
        return ofTable(updatedRows, tableName);
    }

    private static Iterator<Row> ofTable(List<Row> rows, String tableName) {
        List<Row> result = new ArrayList<>();
        for (Row row : rows) {
            if (row.getTableName().equalsIgnoreCase(tableName)) {
                result.add(row);
            }
        }
        return new RowIterator(result);
    }

    /** a data object of the table's rows that match the criteria */
    public DataObject getDataObject(String tableName, Criteria criteria) throws DataAccessException {
        WritableDataObject result = new WritableDataObject();
        getRows(tableName, criteria).forEachRemaining(row -> result.tables
                .computeIfAbsent(row.getTableName().toUpperCase(), k -> new ArrayList<>()).add(row));
        return result;
    }

    /** a data object of the row and the rows of the listed tables tied to it, directly or through
     *  each other: two rows are tied when a primary key column of one holds the same value in a
     *  column of the same name of the other */
    public DataObject getDataObject(List<String> tableNames, Row row) throws DataAccessException {
        WritableDataObject result = new WritableDataObject();
        result.joins = joins;
        List<Row> found = new ArrayList<>();
        found.add(row);
        for (int i = 0; i < found.size(); i++) {
            Row current = found.get(i);
            for (String tableName : tableNames) {
                for (Row candidate : rowsOf(tableName)) {
                    if (!found.contains(candidate) && related(current, candidate)) {
                        found.add(candidate);
                    }
                }
            }
        }
        for (Row one : found) {
            result.tables.computeIfAbsent(one.getTableName().toUpperCase(), k -> new ArrayList<>()).add(one);
        }
        return result;
    }

    private static boolean tied(Row keyed, Row other) {
        TableDefinition definition = MetaDataUtil.findTableDefinition(keyed.getTableName());
        if (definition == null || definition.getPrimaryKey().getColumnList().isEmpty()) {
            return false;
        }
        for (String key : definition.getPrimaryKey().getColumnList()) {
            if (keyed.get(key) == null || !other.getColumns().contains(key.toUpperCase())
                    || !valuesEqual(keyed.get(key), other.get(key), true)) {
                return false;
            }
        }
        return true;
    }

    public void sortRows(String tableName, com.adventnet.ds.query.SortColumn[] sortColumns) throws DataAccessException {
        List<Row> rows = tables.get(tableName.toUpperCase());
        if (rows == null) {
            return;
        }
        rows.sort((a, b) -> {
            for (com.adventnet.ds.query.SortColumn sort : sortColumns) {
                Object x = a.get(sort.getColumn().getColumnName());
                Object y = b.get(sort.getColumn().getColumnName());
                int order = x == null ? (y == null ? 0 : -1) : y == null ? 1 : order(x, y);
                if (order != 0) {
                    return sort.isAscending() ? order : -order;
                }
            }
            return 0;
        });
    }

    private boolean containsRow(Row row) {
        for (Row own : rowsOf(row.getTableName())) {
            if (own == row) {
                return true;
            }
        }
        return false;
    }

    List<Row> getAddedRows() {
        return addedRows;
    }

    List<Row> getUpdatedRows() {
        return updatedRows;
    }

    List<Row> getDeletedRows() {
        return deletedRows;
    }

    /** after DataAccess wrote the changes: every row now matches the database */
    void clearOperations() {
        for (List<Row> rows : tables.values()) {
            for (Row row : rows) {
                row.markClean();
            }
        }
        addedRows = new ArrayList<>();
        updatedRows = new ArrayList<>();
        deletedRows = new ArrayList<>();
    }

    /** a row read from the database */
    void addStoredRow(Row row) {
        row.markClean();
        tables.computeIfAbsent(row.getTableName().toUpperCase(), k -> new ArrayList<>()).add(row);
    }

    @Override
    public Object clone() {
        try {
            WritableDataObject copy = (WritableDataObject) super.clone();
            copy.tables = new LinkedHashMap<>();
            for (Map.Entry<String, List<Row>> entry : tables.entrySet()) {
                copy.tables.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            }
            copy.addedRows = new ArrayList<>(addedRows);
            copy.updatedRows = new ArrayList<>(updatedRows);
            copy.deletedRows = new ArrayList<>(deletedRows);
            copy.joins = new ArrayList<>(joins);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("<DataObject>");
        for (List<Row> rows : tables.values()) {
            for (Row row : rows) {
                sb.append("\n  ").append(row);
            }
        }
        return sb.append("\n</DataObject>").toString();
    }

    // ---- in-memory evaluation of criteria over a row ----

    private static boolean matchesRow(Row condition, Row row) {
        for (String column : condition.getSetColumns()) {
            Object expected = condition.get(column);
            if (expected != null && !(expected instanceof UniqueValueHolder) && !valuesEqual(expected, row.get(column), true)) {
                return false;
            }
        }
        return true;
    }

    static boolean matches(Criteria criteria, Row row) {
        boolean result;
        if (criteria.isComposite()) {
            boolean left = matches(criteria.getLeftCriteria(), row);
            result = "AND".equals(criteria.getOperator()) ? left && matches(criteria.getRightCriteria(), row)
                    : left || matches(criteria.getRightCriteria(), row);
        } else {
            Column column = criteria.getColumn();
            Object actual = row.get(column.getColumnName());
            Object value = criteria.getValue();
            if (value instanceof Column && !(value instanceof DerivedColumn)) {
                value = row.get(((Column) value).getColumnName());
            }
            result = compare(actual, value, criteria.getComparator(), criteria.isCaseSensitive());
        }
        return criteria.isNegate() != result;
    }

    private static List<Object> asList(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Collection) {
            return new ArrayList<Object>((Collection<?>) value);
        }
        if (value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
                list.add(java.lang.reflect.Array.get(value, i));
            }
            return list;
        }
        return null;
    }

    private static boolean compare(Object actual, Object value, int comparator, boolean caseSensitive) {
        List<Object> values = asList(value);
        switch (comparator) {
            case QueryConstants.EQUAL:
            case QueryConstants.IN:
            case QueryConstants.NOT_EQUAL:
            case QueryConstants.NOT_IN: {
                boolean positive = comparator == QueryConstants.EQUAL || comparator == QueryConstants.IN;
                boolean found = false;
                for (Object one : values != null ? values : Arrays.asList(value)) {
                    found |= valuesEqual(one, actual, caseSensitive);
                }
                return positive == found;
            }
            case QueryConstants.LIKE:
            case QueryConstants.NOT_LIKE:
            case QueryConstants.CONTAINS:
            case QueryConstants.NOT_CONTAINS:
            case QueryConstants.STARTS_WITH:
            case QueryConstants.ENDS_WITH: {
                if (actual == null || value == null) {
                    return false;
                }
                String text = actual.toString().toLowerCase();
                String pattern = value.toString().toLowerCase();
                boolean result;
                if (comparator == QueryConstants.LIKE || comparator == QueryConstants.NOT_LIKE) {
                    String regex = ("\\Q" + pattern.replace("*", "\u0000").replace("%", "\u0000") + "\\E")
                            .replace("\u0000", "\\E.*\\Q");
                    result = text.matches(regex);
                    return (comparator == QueryConstants.LIKE) == result;
                }
                if (comparator == QueryConstants.STARTS_WITH) {
                    return text.startsWith(pattern);
                }
                if (comparator == QueryConstants.ENDS_WITH) {
                    return text.endsWith(pattern);
                }
                result = text.contains(pattern);
                return (comparator == QueryConstants.CONTAINS) == result;
            }
            case QueryConstants.BETWEEN:
            case QueryConstants.NOT_BETWEEN: {
                boolean inside = actual != null && values != null && values.size() == 2
                        && order(actual, values.get(0)) >= 0 && order(actual, values.get(1)) <= 0;
                return (comparator == QueryConstants.BETWEEN) == inside;
            }
            default: {
                if (actual == null || value == null) {
                    return false;
                }
                int order = order(actual, value);
                switch (comparator) {
                    case QueryConstants.GREATER_EQUAL:
                        return order >= 0;
                    case QueryConstants.GREATER_THAN:
                        return order > 0;
                    case QueryConstants.LESS_EQUAL:
                        return order <= 0;
                    default:
                        return order < 0;
                }
            }
        }
    }

    private static int order(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Number) {
            try {
                return Double.compare(((Number) a).doubleValue(), Double.parseDouble(b.toString()));
            } catch (NumberFormatException e) {
                return a.toString().compareTo(b.toString());
            }
        }
        return a.toString().compareTo(b.toString());
    }

    static boolean valuesEqual(Object a, Object b, boolean caseSensitive) {
        if (a instanceof UniqueValueHolder) {
            a = ((UniqueValueHolder) a).getValue() != null ? ((UniqueValueHolder) a).getValue() : a;
        }
        if (b instanceof UniqueValueHolder) {
            b = ((UniqueValueHolder) b).getValue() != null ? ((UniqueValueHolder) b).getValue() : b;
        }
        if (a == null || b == null) {
            return a == b;
        }
        if (a == b || a.equals(b)) {
            return true;
        }
        if (a instanceof Number || b instanceof Number || a instanceof Boolean || b instanceof Boolean) {
            return a.toString().equalsIgnoreCase(b.toString()) || (a instanceof Number && b instanceof Number
                    && ((Number) a).doubleValue() == ((Number) b).doubleValue());
        }
        return caseSensitive ? a.toString().equals(b.toString()) : a.toString().equalsIgnoreCase(b.toString());
    }
}
