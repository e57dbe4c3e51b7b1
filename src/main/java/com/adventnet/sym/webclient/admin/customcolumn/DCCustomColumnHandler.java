package com.adventnet.sym.webclient.admin.customcolumn;

import com.adventnet.client.view.web.ViewContext;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Custom column operations, handed out by DCApiFactoryProvider.getDCCustomColumnHandler().
 */
public interface DCCustomColumnHandler {

    /** The select list of the managed computers' custom columns, empty when there are none. */
    String getManagedComputerCustomColumns();

    /** The select list of the table's custom columns, empty when there are none. */
    String getCustomColumns(String tableName);

    /** Puts the custom field tables' key columns in the view's request. */
    void setTablePrimaryKeyInfoInRequest(ViewContext viewCtx);

    /** details: tableName, columnName (display name), dataType, ExtendedDataTypeName, maxSize, defaultText. */
    void addCustomColumn(Map details) throws Exception;

    /** details: tableName, actualColumnName. */
    void deleteCustomColumn(Map details) throws Exception;

    List getColumnsOfTable(String tableName) throws Exception;

    /** Display name to table column, for the given table columns. */
    HashMap<String, String> getDisplayNameForColumns(String tableName, List columns) throws Exception;

    String getDisplayName(String tableName, String columnName) throws Exception;

    String getColumnNameForDisplayColumn(String tableName, String displayName);

    /** True when the table already has a custom column of that display name. */
    boolean isDisplayNameAvailable(String tableName, String displayName);

    Map getCustomColumnMetaData(Long columnID) throws Exception;

    JSONArray getCustomFieldsMetaData(String tableName, String columnName) throws Exception;

    /** The size of the user-defined data type of the column, null when it has none. */
    String getLengthOfUDT(String columnName, String tableName) throws Exception;

    /** details: dataTypeName, baseType, dataTypeSize, dataTypeDefaultValue, dataTypeAllowedValue (String[]). */
    void addCustomDataType(Map details) throws Exception;

    /** The user-defined data type: dataType (its base type), size, defaultValue, allowedValues. */
    Map getCustomDataType(String dataTypeName) throws Exception;

    /** True when a user-defined data type of that name exists. */
    boolean isDataTypeAvailable(String dataTypeName);

    /** The data types a custom column can take (name to base type): the basic ones and the user-defined ones. */
    Hashtable getAllowedDataTypes();
}
