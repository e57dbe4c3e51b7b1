package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * Stand-in for the vendor persistence library's DataAccess: reads data objects for a select query
 * or for a table and criteria (through RelationalAPI, so the adapter's SQL generator shapes the
 * SELECT), and writes the rows added, changed and deleted in a data object in one transaction, with
 * the ids the database generates put back into the rows (and into every new row holding the same
 * UniqueValueHolder). Every failure comes out as a DataAccessException.
 */
public class DataAccess {

    public static DataObject constructDataObject() {
        return new WritableDataObject();
    }

    public static DataObject get(SelectQuery query) throws DataAccessException {
        SelectQuery select = (SelectQuery) query.clone();
        Map<String, String> tableNames = new HashMap<>();
        for (Object entry : select.getTableList()) {
            Table table = (Table) entry;
            tableNames.put(table.getTableAlias().toUpperCase(), table instanceof DerivedTable ? table.getTableAlias() : table.getTableName());
        }
        List<Column> columns = new ArrayList<>();
        for (Object entry : select.getSelectColumns()) {
            Column column = (Column) entry;
            if ("*".equals(column.getColumnName()) && column.getFunctionName() == null && column.getTableAlias() == null) {
                for (Object table : select.getTableList()) {
                    columns.addAll(allColumns(((Table) table).getTableAlias(), tableNames));
                }
            } else if ("*".equals(column.getColumnName()) && column.getFunctionName() == null) {
                columns.addAll(allColumns(column.getTableAlias(), tableNames));
            } else {
                columns.add(column);
            }
        }
        if (columns.isEmpty()) {
            for (Object entry : select.getTableList()) {
                columns.addAll(allColumns(((Table) entry).getTableAlias(), tableNames));
            }
        }
        for (Object column : new ArrayList<Object>(select.getSelectColumns())) {
            select.removeSelectColumn((Column) column);
        }
        select.addSelectColumns(columns);
        WritableDataObject dataObject = new WritableDataObject();
        dataObject.setJoins(select.getJoins());
        Map<String, Set<List<Object>>> seen = new HashMap<>();
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             DataSet dataSet = RelationalAPI.getInstance().executeQuery(select, connection)) {
            while (dataSet.next()) {
                Map<String, Row> rows = new LinkedHashMap<>();
                Map<String, Boolean> hasValue = new HashMap<>();
                for (int i = 0; i < columns.size(); i++) {
                    Column column = columns.get(i);
                    if (column.getFunctionName() != null || column instanceof DerivedColumn || column instanceof CaseExpression
                            || column.getTableAlias() == null || column.getColumnName() == null) {
                        continue;
                    }
                    String tableName = tableNames.get(column.getTableAlias().toUpperCase());
                    if (tableName == null) {
                        continue;
                    }
                    Row row = rows.computeIfAbsent(tableName.toUpperCase(), k -> emptyRow(tableName));
                    Object value = dataSet.getValue(i + 1);
                    row.load(column.getColumnName(), value);
                    if (value != null) {
                        hasValue.put(tableName.toUpperCase(), Boolean.TRUE);
                    }
                }
                for (Map.Entry<String, Row> entry : rows.entrySet()) {
                    if (hasValue.get(entry.getKey()) == null) {
                        continue;
                    }
                    Row row = entry.getValue();
                    if (seen.computeIfAbsent(entry.getKey(), k -> new HashSet<>()).add(identity(row))) {
                        dataObject.addStoredRow(row);
                    }
                }
            }
        } catch (Exception e) {
            throw new DataAccessException("Could not read " + query + ": " + e.getMessage(), e);
        }
        return dataObject;
    }

    public static DataObject get(String tableName, Criteria criteria) throws DataAccessException {
        SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
        query.addSelectColumn(Column.getColumn(tableName, "*"));
        query.setCriteria(criteria);
        joinCriteriaTables(query, tableName, criteria);
        return get(query);
    }

    /** Each other table the criteria names joins tableName on the columns both have, as the data dictionary relates them. */
    private static void joinCriteriaTables(SelectQuery query, String tableName, Criteria criteria) throws DataAccessException {
        Set<String> tables = new HashSet<>();
        collectTables(criteria, tables);
        for (String other : tables) {
            if (!other.equalsIgnoreCase(tableName)) {
                List<String> shared = new ArrayList<>(definition(other).getColumnNames());
                shared.retainAll(definition(tableName).getColumnNames());
                if (!shared.isEmpty()) {
                    String[] columns = shared.toArray(new String[0]);
                    query.addJoin(new com.adventnet.ds.query.Join(tableName, other, columns, columns, com.adventnet.ds.query.Join.INNER_JOIN));
                }
            }
        }
    }

    private static void collectTables(Criteria criteria, Set<String> tables) {
        if (criteria != null && criteria.isComposite()) {
            collectTables(criteria.getLeftCriteria(), tables);
            collectTables(criteria.getRightCriteria(), tables);
        } else if (criteria != null && criteria.getColumn() != null && criteria.getColumn().getTableAlias() != null) {
            tables.add(criteria.getColumn().getTableAlias());
        }
    }

    /** rows of the table whose values equal the set values of the given row */
    public static DataObject get(String tableName, Row condition) throws DataAccessException {
        return get(tableName, criteriaOf(tableName, condition));
    }

    /** the row of the table with this primary key value */
    public static DataObject get(String tableName, Object primaryKeyValue) throws DataAccessException {
        if (primaryKeyValue instanceof Row) {
            return get(tableName, (Row) primaryKeyValue);
        }
        if (primaryKeyValue instanceof Criteria) {
            return get(tableName, (Criteria) primaryKeyValue);
        }
        List<String> keys = definition(tableName).getPrimaryKey().getColumnList();
        if (keys.isEmpty()) {
            throw new DataAccessException("The table " + tableName + " has no primary key to find " + primaryKeyValue + " by");
        }
        return get(tableName, new Criteria(Column.getColumn(tableName, keys.get(0)), primaryKeyValue, QueryConstants.EQUAL));
    }

    public static DataObject add(DataObject dataObject) throws DataAccessException {
        WritableDataObject writable = (WritableDataObject) dataObject;
        List<Row> rows = new ArrayList<>();
        for (String tableName : writable.getTableNames()) {
            writable.getRows(tableName).forEachRemaining(row -> {
                if (!row.isStored()) {
                    rows.add(row);
                }
            });
        }
        write(writable, rows, new ArrayList<>(), new ArrayList<>());
        return dataObject;
    }

    public static DataObject update(DataObject dataObject) throws DataAccessException {
        WritableDataObject writable = (WritableDataObject) dataObject;
        write(writable, new ArrayList<>(writable.getAddedRows()), new ArrayList<>(writable.getUpdatedRows()),
                new ArrayList<>(writable.getDeletedRows()));
        return dataObject;
    }

    public static int update(UpdateQuery query) throws DataAccessException {
        try {
            return RelationalAPI.getInstance().executeUpdate(query);
        } catch (Exception e) {
            throw new DataAccessException("Could not run " + query + ": " + e.getMessage(), e);
        }
    }

    public static int delete(DeleteQuery query) throws DataAccessException {
        try {
            return RelationalAPI.getInstance().executeUpdate(query);
        } catch (Exception e) {
            throw new DataAccessException("Could not run " + query + ": " + e.getMessage(), e);
        }
    }

    /** deletes the rows matching the criteria from the table its (first) column names */
    public static int delete(Criteria criteria) throws DataAccessException {
        Criteria leaf = criteria;
        while (leaf.isComposite()) {
            leaf = leaf.getLeftCriteria();
        }
        return delete(leaf.getColumn().getTableAlias(), criteria);
    }

    public static int delete(String tableName, Criteria criteria) throws DataAccessException {
        DeleteQuery query = new DeleteQueryImpl(tableName);
        query.setCriteria(criteria);
        return delete(query);
    }

    /** deletes the table's rows whose values equal the set values of the given row */
    public static int delete(String tableName, Row condition) throws DataAccessException {
        return delete(tableName, rowCriteria(tableName, condition));
    }

    public static int delete(Row row) throws DataAccessException {
        return delete(row.getTableName(), rowCriteria(row.getTableName(), row));
    }

    /** puts the generated values in a new row's generated columns without adding it: takes the
     *  next value of each identity column (IDENTITY_BASE) and moves the identity past it */
    public static synchronized void generateValues(Row row) throws DataAccessException {
        TableDefinition definition = definition(row.getTableName());
        try (Connection connection = RelationalAPI.getInstance().getConnection()) {
            for (String column : definition.getGeneratedColumns()) {
                Object value = row.get(column);
                if (!(value instanceof UniqueValueHolder)) {
                    continue;
                }
                String table = null;
                long next = 0L;
                try (PreparedStatement statement = connection.prepareStatement("SELECT TABLE_NAME, IDENTITY_BASE FROM INFORMATION_SCHEMA.COLUMNS"
                        + " WHERE UPPER(TABLE_NAME) = ? AND COLUMN_NAME = ? AND TABLE_SCHEMA <> 'INFORMATION_SCHEMA' AND IS_IDENTITY = 'YES'")) {
                    statement.setString(1, row.getTableName().toUpperCase());
                    statement.setString(2, column);
                    try (ResultSet result = statement.executeQuery()) {
                        if (result.next()) {
                            table = result.getString(1);
                            next = result.getLong(2);
                        }
                    }
                }
                if (table == null) {
                    throw new DataAccessException("No identity generates " + row.getTableName() + "." + column);
                }
                try (PreparedStatement statement = connection.prepareStatement("ALTER TABLE \"" + table.replace("\"", "") + "\" ALTER COLUMN \""
                        + column.replace("\"", "") + "\" RESTART WITH " + (next + 1))) {
                    statement.execute();
                }
                ((UniqueValueHolder) value).setValue(next);
            }
        } catch (DataAccessException e) {
            throw e;
        } catch (Exception e) {
            throw new DataAccessException("Could not generate values for " + row + ": " + e.getMessage(), e);
        }
    }

    // ---- internals ----

    private static TableDefinition definition(String tableName) throws DataAccessException {
        try {
            return MetaDataUtil.getTableDefinitionByName(tableName);
        } catch (Exception e) {
            throw new DataAccessException(e.getMessage(), e);
        }
    }

    private static List<Column> allColumns(String tableAlias, Map<String, String> tableNames) throws DataAccessException {
        List<Column> columns = new ArrayList<>();
        String tableName = tableNames.get(tableAlias.toUpperCase());
        if (tableName == null) {
            throw new DataAccessException("No table " + tableAlias + " in the query");
        }
        for (String name : definition(tableName).getColumnNames()) {
            columns.add(Column.getColumn(tableAlias, name));
        }
        return columns;
    }

    private static Row emptyRow(String tableName) {
        Row row = new Row(tableName);
        for (String column : row.getColumns()) {
            row.load(column, null);
        }
        return row;
    }

    private static List<Object> identity(Row row) {
        List<Object> key = new ArrayList<>();
        TableDefinition definition = MetaDataUtil.findTableDefinition(row.getTableName());
        if (definition != null && !definition.getPrimaryKey().getColumnList().isEmpty()) {
            for (String column : definition.getPrimaryKey().getColumnList()) {
                key.add(row.get(column));
            }
            if (!key.contains(null)) {
                return key;
            }
            key.clear();
        }
        for (String column : row.getColumns()) {
            key.add(row.get(column));
        }
        return key;
    }

    /** criteria on the row's primary key when the row holds all of it, else on all its set values;
     *  a stored row is found by the values it was read with */
    private static Criteria criteriaOf(String tableName, Row row) throws DataAccessException {
        List<String> keys = definition(tableName).getPrimaryKey().getColumnList();
        boolean byKey = !keys.isEmpty();
        for (String key : keys) {
            Object value = row.isStored() ? row.getOriginalValue(key) : row.get(key);
            byKey &= value != null && !(value instanceof UniqueValueHolder);
        }
        Criteria criteria = null;
        for (String column : byKey ? keys : row.getSetColumns()) {
            Object value = row.isStored() ? row.getOriginalValue(column) : row.get(column);
            if (value == null || value instanceof UniqueValueHolder) {
                continue;
            }
            Criteria one = new Criteria(Column.getColumn(tableName, column), value, QueryConstants.EQUAL);
            criteria = criteria == null ? one : criteria.and(one);
        }
        return criteria;
    }

    /** the same, for writing: a row without any value to find it by is refused */
    private static Criteria rowCriteria(String tableName, Row row) throws DataAccessException {
        Criteria criteria = criteriaOf(tableName, row);
        if (criteria == null) {
            throw new DataAccessException("No values to find the row " + row + " by");
        }
        return criteria;
    }

    private static void write(WritableDataObject dataObject, List<Row> inserts, List<Row> updates, List<Row> deletes)
            throws DataAccessException {
        Connection connection = null;
        try {
            connection = RelationalAPI.getInstance().getConnection();
            connection.setAutoCommit(false);
            for (Row row : deletes) {
                runParameterized(connection, deleteSql(row));
            }
            List<Row> pending = new ArrayList<>(inserts);
            while (!pending.isEmpty()) {
                Row next = null;
                for (Row row : pending) {
                    if (ready(row)) {
                        next = row;
                        break;
                    }
                }
                if (next == null) {
                    throw new DataAccessException("New rows wait for each other's generated values: " + pending);
                }
                insert(connection, next);
                pending.remove(next);
            }
            for (Row row : updates) {
                if (!inserts.contains(row)) {
                    update(connection, row);
                }
            }
            connection.commit();
            dataObject.clearOperations();
        } catch (Exception e) {
            try {
                if (connection != null) {
                    connection.rollback();
                }
            } catch (Exception ignored) {
                // the connection is closed below
            }
            throw e instanceof DataAccessException ? (DataAccessException) e
                    : new DataAccessException("Could not write the data object: " + e.getMessage(), e);
        } finally {
            try {
                if (connection != null) {
                    connection.setAutoCommit(true);
                    connection.close();
                }
            } catch (Exception ignored) {
                // nothing left to do
            }
        }
    }

    /** a row can go in once every generated value it takes from another new row is known */
    private static boolean ready(Row row) {
        TableDefinition definition = MetaDataUtil.findTableDefinition(row.getTableName());
        for (String column : row.getColumns()) {
            Object value = row.get(column);
            if (value instanceof UniqueValueHolder && !ownGenerated(definition, row, column)) {
                return false;
            }
        }
        return true;
    }

    private static boolean ownGenerated(TableDefinition definition, Row row, String column) {
        return definition != null && definition.getGeneratedColumns().contains(column.toUpperCase())
                && row.get(column) instanceof UniqueValueHolder;
    }

    private static void insert(Connection connection, Row row) throws Exception {
        TableDefinition definition = definition(row.getTableName());
        List<String> columns = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        List<String> generated = new ArrayList<>();
        for (String column : row.getColumns()) {
            Object value = row.get(column);
            if (ownGenerated(definition, row, column)) {
                generated.add(column);
            } else if (value != null) {
                columns.add(column);
                values.add(value);
            }
        }
        String sql = RelationalAPI.getInstance().getSQLGenerator().getSQLForInsert(row.getTableName(), columns);
        try (PreparedStatement statement = generated.isEmpty() ? connection.prepareStatement(sql)
                : connection.prepareStatement(sql, generated.toArray(new String[0]))) {
            for (int i = 0; i < values.size(); i++) {
                statement.setObject(i + 1, RelationalAPI.toJdbc(values.get(i)));
            }
            statement.executeUpdate();
            if (!generated.isEmpty()) {
                try (ResultSet keys = statement.getGeneratedKeys()) {
                    if (keys.next()) {
                        for (int i = 0; i < generated.size(); i++) {
                            Object key = keys.getObject(i + 1);
                            ((UniqueValueHolder) row.get(generated.get(i))).setValue(key);
                            row.load(generated.get(i), key);
                        }
                    }
                }
            }
        }
    }

    private static void update(Connection connection, Row row) throws Exception {
        List<String> changed = row.isStored() ? row.getChangedColumns() : row.getColumns();
        if (changed.isEmpty()) {
            return;
        }
        com.adventnet.ds.query.UpdateQueryImpl query = new com.adventnet.ds.query.UpdateQueryImpl(row.getTableName());
        List<String> keys = definition(row.getTableName()).getPrimaryKey().getColumnList();
        for (String column : changed) {
            if (row.isStored() || !keys.contains(column.toUpperCase())) {
                query.setUpdateColumn(column, row.get(column));
            }
        }
        query.setCriteria(rowCriteria(row.getTableName(), row));
        if (runParameterized(connection, query) == 0 && !row.isStored()) {
            insert(connection, row);
        }
    }

    private static com.adventnet.ds.query.Query deleteSql(Row row) throws DataAccessException {
        DeleteQuery query = new DeleteQueryImpl(row.getTableName());
        query.setCriteria(rowCriteria(row.getTableName(), row));
        return query;
    }

    private static int runParameterized(Connection connection, com.adventnet.ds.query.Query query) throws Exception {
        return RelationalAPI.getInstance().executeUpdate(query, connection);
    }
}
