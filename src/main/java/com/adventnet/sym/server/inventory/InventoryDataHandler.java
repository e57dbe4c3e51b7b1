package com.adventnet.sym.server.inventory;

import com.adventnet.persistence.Row;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Turns one posted inventory entry ({property id: value ...}) into a row of its class's table,
 * following InvTableColumn (property id -> table and column).
 */
public class InventoryDataHandler {

    private static Logger logger = Logger.getLogger("InventoryLog");

    /**
     * The value posted for the property, or null when the entry has none.
     */
    public static String getValueFromJSONObject(JSONObject entry, int propertyId) {
        return entry.optString(String.valueOf(propertyId), null);
    }

    /**
     * A new row of the table that the class's columns name, holding every posted property that
     * has a column there. Returns null when the class has no columns.
     */
    public Object createInvRowByClassID(JSONObject entry, int classId, List columnsList, int index) {
        return createRow(entry, columnsList, columnsList.isEmpty() ? null : (String) ((Row) columnsList.get(0)).get("TABLE_NAME"), index);
    }

    /**
     * A new row of tableName from the properties whose column lies in that table.
     */
    Row createRow(JSONObject entry, List columnsList, String tableName, int index) {
        if (tableName == null) {
            return null;
        }
        Row row = new Row(tableName);
        for (Object column : columnsList) {
            Row columnRow = (Row) column;
            if (!tableName.equals(columnRow.get("TABLE_NAME"))) {
                continue;
            }
            String value = getValueFromJSONObject(entry, (Integer) columnRow.get("PROPERTY_ID"));
            if (value == null) {
                continue;
            }
            try {
                row.set((String) columnRow.get("COLUMN_NAME"), value);
            } catch (Exception e) {
                logger.log(Level.WARNING, "Skipping property " + columnRow.get("PROPERTY_ID") + " of entry " + index, e);
            }
        }
        return row;
    }
}
