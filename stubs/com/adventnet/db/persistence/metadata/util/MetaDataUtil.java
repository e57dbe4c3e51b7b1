/*
 * Finds a table or view in the JDBC catalogue by name, ignoring case and skipping
 * INFORMATION_SCHEMA. It then builds the definition from the table's columns, its literal defaults
 * (only numbers, TRUE/FALSE or quoted text) and its primary key columns in KEY_SEQ order.
 * Definitions are cached under the upper-case name until clear is called. A table that is not
 * found throws, and findTableDefinition turns any MetaDataException into null.
 */
package com.adventnet.db.persistence.metadata.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.PrimaryKeyDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/*
 * Stand-in for the vendor persistence library's schema lookup: table definitions read once from the
 * embedded database's catalogue (the tables and views that the schema files under schema/ create) and kept.
 */
public class MetaDataUtil {

    private static final Map<String, TableDefinition> DEFINITIONS = new ConcurrentHashMap<>();

    public static TableDefinition getTableDefinitionByName(String tableName) throws MetaDataException {
        if (tableName == null) {
            throw new MetaDataException("No table name given");
        }
        TableDefinition definition = DEFINITIONS.get(tableName.toUpperCase());
        if (definition != null) {
            return definition;
        }
        try (Connection connection = RelationalAPI.getInstance().getConnection()) {
            DatabaseMetaData meta = connection.getMetaData();
            String name = null;
            try (ResultSet tables = meta.getTables(null, null, null, new String[]{"TABLE", "BASE TABLE", "VIEW"})) {
                while (tables.next()) {
                    String schema = tables.getString("TABLE_SCHEM");
                    if (tables.getString("TABLE_NAME").equalsIgnoreCase(tableName)
                            && !"INFORMATION_SCHEMA".equalsIgnoreCase(schema)) {
                        name = tables.getString("TABLE_NAME");
                        break;
                    }
                }
            }
            if (name == null) {
                throw new MetaDataException("No table " + tableName + " in the schema");
            }
            definition = new TableDefinition(tableName);
            try (ResultSet columns = meta.getColumns(null, null, name, null)) {
                while (columns.next()) {
                    definition.addColumn(columns.getString("COLUMN_NAME"), columns.getInt("DATA_TYPE"),
                            "YES".equalsIgnoreCase(columns.getString("IS_AUTOINCREMENT")));
                    String defaultValue = columns.getString("COLUMN_DEF");
                    if (defaultValue != null && defaultValue.trim().matches("(?is)-?[0-9.]+|TRUE|FALSE|'.*'")) {
                        definition.setDefaultValue(columns.getString("COLUMN_NAME"), defaultValue.trim());
                    }
                }
            }
            Map<Integer, String> keyColumns = new TreeMap<>();
            try (ResultSet keys = meta.getPrimaryKeys(null, null, name)) {
                while (keys.next()) {
                    keyColumns.put(keys.getInt("KEY_SEQ"), keys.getString("COLUMN_NAME"));
                }
            }
            definition.setPrimaryKey(new PrimaryKeyDefinition(new ArrayList<>(keyColumns.values())));
            DEFINITIONS.put(tableName.toUpperCase(), definition);
            return definition;
        } catch (MetaDataException e) {
            throw e;
        } catch (Exception e) {
            throw new MetaDataException("Could not read the definition of " + tableName, e);
        }
    }

    /** the definition, or null when the schema has no such table */
    public static TableDefinition findTableDefinition(String tableName) {
        try {
            return getTableDefinitionByName(tableName);
        } catch (MetaDataException e) {
            return null;
        }
    }

    /** forgets what was read, after the schema changed */
    public static void clear() {
        DEFINITIONS.clear();
    }
}
