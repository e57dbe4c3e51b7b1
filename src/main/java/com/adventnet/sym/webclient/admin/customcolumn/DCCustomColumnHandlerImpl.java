/*
 * Manages custom columns on the custom field tables. Each custom column is a CustomColumnDetails
 * row plus a real column that ALTER TABLE adds to or drops from its table; user-defined data types
 * are CustomDataType rows. Lookups read CustomColumnDetails by table name and by column or display
 * name through the shared criteria and row helpers, and the meta-data methods turn those rows into
 * maps or JSON. Adding stores the details row first to get a COLUMN_ID, derives the column name
 * from that ID, and then alters the table; deleting removes the row and then drops the column.
 */
package com.adventnet.sym.webclient.admin.customcolumn;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The custom columns of the custom field tables (DC_CUSTOM_COLUMN_HANDLER_CLASS): each is a column
 * CUSTOM_[FILE_]&lt;COLUMN_ID&gt; of its table, described by a CustomColumnDetails row; user-defined
 * data types in CustomDataType.
 */
public class DCCustomColumnHandlerImpl implements DCCustomColumnHandler {
    private static Logger logger = Logger.getLogger("CustomColumnLogger");
    private static final String DETAILS = "CustomColumnDetails";
    private static final String[] CUSTOM_FIELD_TABLES = {"ManagedComputerCustomFields", "MspCustomerCustomFields", "InvSWCustomFields"};

    /**
     * Matches the table name without regard to case, so any spelling of a table name finds the
     * same rows.
     */
    private static Criteria tableCriteria(String tableName) {
        return new Criteria(Column.getColumn(DETAILS, "TABLE_NAME"), tableName, QueryConstants.EQUAL, false);
    }

    /**
     * Returns every details row matching the criteria, in the order the query returns them.
     */
    private static Iterator columnRows(Criteria criteria) throws Exception {
        return DataAccess.get(DETAILS, criteria).getRows(DETAILS);
    }

    @Override
    public String getManagedComputerCustomColumns() {
        return getCustomColumns("ManagedComputerCustomFields");
    }

    @Override
    public String getCustomColumns(String tableName) {
        StringBuilder select = new StringBuilder();
        try {
            for (Object column : getColumnsOfTable(tableName)) {
                // For columns CUSTOM_5 and CUSTOM_FILE_7 of ManagedComputerCustomFields, the
                // result is
                // "ManagedComputerCustomFields.CUSTOM_5,ManagedComputerCustomFields.CUSTOM_FILE_7".
                // A failure partway returns what was built so far.
                select.append(select.length() > 0 ? "," : "").append(tableName).append('.').append(column);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while listing the custom columns of " + tableName, e);
        }
        return select.toString();
    }

    @Override
    public void setTablePrimaryKeyInfoInRequest(ViewContext viewCtx) {
        HashMap<String, String> primaryKeys = new HashMap<>();
        for (String table : CUSTOM_FIELD_TABLES) {
            try {
                // Only the first key column is kept; a table whose definition can't be read is
                // logged and left out of the map.
                primaryKeys.put(table, MetaDataUtil.getTableDefinitionByName(table).getPrimaryKey().getColumnList().get(0));
            } catch (Exception e) {
                logger.log(Level.WARNING, "No key column of " + table, e);
            }
        }
        viewCtx.getRequest().setAttribute("tablePrimaryKeyInfo", primaryKeys);
    }

    @Override
    public void addCustomColumn(Map details) throws Exception {
        // The name comes from the table definition, so the stored and altered name follows the
        // definition's spelling rather than the caller's.
        String tableName = MetaDataUtil.getTableDefinitionByName((String) details.get("tableName")).getTableName();
        String dataType = (String) details.get("dataType");
        // INTEGER and BOOLEAN, in any case, map to themselves; any other type becomes VARCHAR of
        // maxSize. A maxSize of "50" gives VARCHAR(50), and a maxSize that isn't a number throws
        // here, before anything is stored.
        String sqlType = "INTEGER".equalsIgnoreCase(dataType) ? "INTEGER" : "BOOLEAN".equalsIgnoreCase(dataType) ? "BOOLEAN"
                : "VARCHAR(" + Integer.parseInt(String.valueOf(details.get("maxSize"))) + ")";
        DataObject columnDO = DataAccess.constructDataObject();
        Row row = new Row(DETAILS);
        row.set("TABLE_NAME", tableName);
        // The real name needs the COLUMN_ID that the add below generates, so a placeholder fills
        // the column until then.
        row.set("COLUMN_NAME", "PENDING");
        row.set("DISPLAY_NAME", details.get("columnName"));
        row.set("MAX_SIZE", details.get("maxSize"));
        row.set("DATA_TYPE", dataType);
        row.set("EXTENDED_DATA_TYPE", details.get("ExtendedDataTypeName"));
        row.set("DEFAULT_VALUE", details.get("defaultText"));
        row.set("DESCRIPTION", details.get("description"));
        columnDO.addRow(row);
        DataAccess.add(columnDO);
        // Built from the row after the add: COLUMN_ID 12 gives CUSTOM_12, or CUSTOM_FILE_12 when
        // the extended type is File in any case.
        String columnName = "CUSTOM_" + ("File".equalsIgnoreCase((String) details.get("ExtendedDataTypeName")) ? "FILE_" : "") + row.get("COLUMN_ID");
        row.set("COLUMN_NAME", columnName);
        columnDO.updateRow(row);
        DataAccess.update(columnDO);
        // The table is altered only after the details row holds the final name.
        RelationalAPI.getInstance().execute("ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + sqlType);
        MetaDataUtil.clear();
        // The generated name goes back to the caller through the same map.
        details.put("actualColumnName", columnName);
        logger.log(Level.INFO, "Custom column {0} added to {1}", new Object[]{columnName, tableName});
    }

    @Override
    public void deleteCustomColumn(Map details) throws Exception {
        String tableName = (String) details.get("tableName");
        String columnName = (String) details.get("actualColumnName");
        // The table name matches without regard to case; the column name must match exactly.
        Criteria criteria = tableCriteria(tableName).and(new Criteria(Column.getColumn(DETAILS, "COLUMN_NAME"), columnName, QueryConstants.EQUAL));
        DataObject columnDO = DataAccess.get(DETAILS, criteria);
        if (columnDO.isEmpty()) {
            throw new Exception("No custom column " + columnName + " in " + tableName);
        }
        // The stored table name, not the caller's text, is the one altered.
        String table = (String) columnDO.getFirstRow(DETAILS).get("TABLE_NAME");
        DataAccess.delete(DETAILS, criteria);
        // The DataObject still holds the row in memory after the delete, so its column name can be
        // read for the DROP.
        RelationalAPI.getInstance().execute("ALTER TABLE " + table + " DROP COLUMN " + columnDO.getFirstRow(DETAILS).get("COLUMN_NAME"));
        MetaDataUtil.clear();
        logger.log(Level.INFO, "Custom column {0} deleted from {1}", new Object[]{columnName, table});
    }

    @Override
    public List getColumnsOfTable(String tableName) throws Exception {
        List columns = new ArrayList();
        for (Iterator rows = columnRows(tableCriteria(tableName)); rows.hasNext();) {
            columns.add(((Row) rows.next()).get("COLUMN_NAME"));
        }
        return columns;
    }

    @Override
    public HashMap<String, String> getDisplayNameForColumns(String tableName, List columns) throws Exception {
        HashMap<String, String> displayNames = new HashMap<>();
        for (Iterator rows = columnRows(tableCriteria(tableName)); rows.hasNext();) {
            Row row = (Row) rows.next();
            // Only rows whose column is in the given list are kept. If two rows share a display
            // name, the later row replaces the earlier one.
            if (columns.contains(row.get("COLUMN_NAME"))) {
                displayNames.put((String) row.get("DISPLAY_NAME"), (String) row.get("COLUMN_NAME"));
            }
        }
        return displayNames;
    }

    private static Row columnRow(String tableName, String column, String value) throws Exception {
        // Both the table and the value match without regard to case. With several matches the
        // first row is used; with none, null is returned.
        DataObject columnDO = DataAccess.get(DETAILS, tableCriteria(tableName).and(new Criteria(Column.getColumn(DETAILS, column), value, QueryConstants.EQUAL, false)));
        return columnDO.isEmpty() ? null : columnDO.getFirstRow(DETAILS);
    }

    @Override
    public String getDisplayName(String tableName, String columnName) throws Exception {
        Row row = columnRow(tableName, "COLUMN_NAME", columnName);
        return row == null ? null : (String) row.get("DISPLAY_NAME");
    }

    @Override
    public String getColumnNameForDisplayColumn(String tableName, String displayName) {
        try {
            Row row = columnRow(tableName, "DISPLAY_NAME", displayName);
            return row == null ? null : (String) row.get("COLUMN_NAME");
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while finding the custom column " + displayName, e);
            // A failure gives null, which isDisplayNameAvailable reads as no such column.
            return null;
        }
    }

    @Override
    public boolean isDisplayNameAvailable(String tableName, String displayName) {
        // True means the display name is already taken on that table.
        return getColumnNameForDisplayColumn(tableName, displayName) != null;
    }

    private static Map columnMetaData(Row row) {
        Map metaData = new HashMap();
        metaData.put("columnID", row.get("COLUMN_ID"));
        metaData.put("tableName", row.get("TABLE_NAME"));
        metaData.put("columnName", row.get("COLUMN_NAME"));
        metaData.put("displayName", row.get("DISPLAY_NAME"));
        metaData.put("dataType", row.get("DATA_TYPE"));
        metaData.put("maxAllowedSize", row.get("MAX_SIZE"));
        metaData.put("defaultValue", row.get("DEFAULT_VALUE"));
        metaData.put("description", row.get("DESCRIPTION"));
        // extendedDataType is put only when it is set, so callers must allow for the key being
        // missing.
        if (row.get("EXTENDED_DATA_TYPE") != null) {
            metaData.put("extendedDataType", row.get("EXTENDED_DATA_TYPE"));
        }
        return metaData;
    }

    @Override
    public Map getCustomColumnMetaData(Long columnID) throws Exception {
        DataObject columnDO = DataAccess.get(DETAILS, new Criteria(Column.getColumn(DETAILS, "COLUMN_ID"), columnID, QueryConstants.EQUAL));
        if (columnDO.isEmpty()) {
            throw new Exception("No custom column " + columnID);
        }
        return columnMetaData(columnDO.getFirstRow(DETAILS));
    }

    @Override
    public JSONArray getCustomFieldsMetaData(String tableName, String columnName) throws Exception {
        JSONArray metaData = new JSONArray();
        for (Iterator rows = columnRows(tableCriteria(tableName)); rows.hasNext();) {
            Map column = columnMetaData((Row) rows.next());
            // JSONObject(Map) leaves out keys whose value is null, which is why the three keys
            // below are put again.
            JSONObject field = new JSONObject(column);
            // every field has these keys; a text not set is empty
            field.put("description", column.get("description") == null ? "" : column.get("description"));
            field.put("defaultValue", column.get("defaultValue") == null ? "" : column.get("defaultValue"));
            // An explicit JSON null keeps the key present when the column has no size.
            field.put("maxAllowedSize", column.get("maxAllowedSize") == null ? JSONObject.NULL : column.get("maxAllowedSize"));
            metaData.put(field);
        }
        return metaData;
    }

    @Override
    public String getLengthOfUDT(String columnName, String tableName) throws Exception {
        Row row = columnRow(tableName, "COLUMN_NAME", columnName);
        Object dataType = row == null ? null : row.get("EXTENDED_DATA_TYPE");
        // Checking first avoids the exception getCustomDataType throws for a name with no
        // CustomDataType row. No row, no extended type, or an unknown type all give null.
        if (dataType == null || !isDataTypeAvailable((String) dataType)) {
            return null;
        }
        Object size = getCustomDataType((String) dataType).get("size");
        return size == null ? null : size.toString();
    }

    @Override
    public void addCustomDataType(Map details) throws Exception {
        Row row = new Row("CustomDataType");
        row.set("DATA_TYPE_NAME", details.get("dataTypeName"));
        row.set("BASE_TYPE", details.get("baseType"));
        Object size = details.get("dataTypeSize");
        // A missing or empty size is stored as null; a size that isn't a whole number throws.
        row.set("SIZE", size == null || size.toString().isEmpty() ? null : Integer.valueOf(size.toString()));
        row.set("DEFAULT_VALUE", details.get("dataTypeDefaultValue"));
        String[] allowedValues = (String[]) details.get("dataTypeAllowedValue");
        // The values are stored as one comma-joined text, so {"A","B"} becomes "A,B";
        // getCustomDataType returns that text, not an array.
        row.set("ALLOWED_VALUES", allowedValues == null ? null : String.join(",", allowedValues));
        DataObject dataTypeDO = DataAccess.constructDataObject();
        dataTypeDO.addRow(row);
        DataAccess.add(dataTypeDO);
    }

    @Override
    public Map getCustomDataType(String dataTypeName) throws Exception {
        DataObject dataTypeDO = DataAccess.get("CustomDataType", new Criteria(Column.getColumn("CustomDataType", "DATA_TYPE_NAME"), dataTypeName, QueryConstants.EQUAL, false));
        if (dataTypeDO.isEmpty()) {
            // An unknown name throws rather than returning null; isDataTypeAvailable is the check
            // that doesn't throw.
            throw new Exception("No data type " + dataTypeName);
        }
        Row row = dataTypeDO.getFirstRow("CustomDataType");
        Map dataType = new HashMap();
        dataType.put("dataTypeName", row.get("DATA_TYPE_NAME"));
        dataType.put("dataType", row.get("BASE_TYPE"));
        dataType.put("size", row.get("SIZE"));
        dataType.put("defaultValue", row.get("DEFAULT_VALUE"));
        dataType.put("allowedValues", row.get("ALLOWED_VALUES"));
        return dataType;
    }

    @Override
    public boolean isDataTypeAvailable(String dataTypeName) {
        try {
            return !DataAccess.get("CustomDataType", new Criteria(Column.getColumn("CustomDataType", "DATA_TYPE_NAME"), dataTypeName, QueryConstants.EQUAL, false)).isEmpty();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while finding the data type " + dataTypeName, e);
            // A failure counts as not available.
            return false;
        }
    }

    @Override
    public Hashtable getAllowedDataTypes() {
        Hashtable dataTypes = new Hashtable();
        for (String basic : new String[]{"CHAR", "INTEGER", "BOOLEAN"}) {
            // Each basic type maps to itself; a user-defined type of the same name replaces that
            // entry below.
            dataTypes.put(basic, basic);
        }
        try {
            for (Iterator rows = DataAccess.get("CustomDataType", (Criteria) null).getRows("CustomDataType"); rows.hasNext();) {
                Row row = (Row) rows.next();
                // Hashtable rejects null, so a row with no base type throws here and ends the
                // listing with the types read so far.
                dataTypes.put(row.get("DATA_TYPE_NAME"), row.get("BASE_TYPE"));
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while listing the data types", e);
        }
        return dataTypes;
    }
}
