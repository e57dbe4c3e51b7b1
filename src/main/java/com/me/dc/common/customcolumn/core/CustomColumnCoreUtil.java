/*
 * Reads each product's custom column description file from conf/CustomColumn and merges them into
 * one JSON object keyed by custom field table, and answers which views show a table's custom
 * columns from that merge. Writes go to the database: modifyCustomColumn changes one column's
 * settings row, and modifyCustomColumnValue sets one value for a set of resources, updating rows
 * that exist and adding rows for the rest. Registered listeners sit in one static list shared by
 * every caller.
 */
package com.me.dc.common.customcolumn.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Custom columns: the products' custom column descriptions (conf/CustomColumn/&lt;product&gt;-custom-
 * column-details.json: per custom field table its viewDetails), the columns' settings
 * (CustomColumnDetails: TABLE_NAME, COLUMN_NAME the table column, DISPLAY_NAME, MAX_SIZE), the
 * values of a column for resources, and the action log of changes.
 */
public class CustomColumnCoreUtil {

    private static final Logger LOGGER = Logger.getLogger("CustomColumnLogger");
    private static final String SUFFIX = "-custom-column-details.json";
    /**
     * A copy-on-write list, so it can be read while another thread registers a listener; the same
     * listener added twice is held twice.
     */
    private static final List<CustomColumnListener> CUSTOM_COLUMN_LISTENERS = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Registers a listener of custom column changes; each call adds one. */
    public static void addCustomColumnListener(CustomColumnListener listener) {
        CUSTOM_COLUMN_LISTENERS.add(listener);
    }

    /**
     * Example: product "dc" gives <installDir>/conf/CustomColumn/dc-custom-column-details.json;
     * the path is built whether or not the file exists.
     */
    public static String getFilePath(String productName) {
        return SyMUtil.getInstallationDir() + File.separator + "conf" + File.separator + "CustomColumn" + File.separator + productName + SUFFIX;
    }

    /** The custom column descriptions of every product that has a file. */
    public static JSONObject getCustomColumnDetails() {
        JSONObject details = new JSONObject();
        // The filter keeps only names ending in SUFFIX; listFiles returns null when the directory
        // is missing or unreadable, which is why the result is null-checked before the loop.
        File[] files = new File(SyMUtil.getInstallationDir() + File.separator + "conf" + File.separator + "CustomColumn").listFiles((dir, name) -> name.endsWith(SUFFIX));
        if (files != null) {
            for (File file : files) {
                try (FileReader reader = new FileReader(file)) {
                    // putAll merges top-level keys, so a table described in two files keeps the
                    // value from whichever file is read later, and listFiles gives no set order.
                    details.putAll((JSONObject) new JSONParser().parse(reader));
                } catch (Exception e) {
                    // A file that fails to parse, or whose top level is not a JSON object, is
                    // logged and skipped while the other files still merge.
                    LOGGER.log(Level.WARNING, "Exception while reading " + file, e);
                }
            }
        }
        return details;
    }

    /** The views that show the custom columns of the table. */
    public List getAssociatedViewsForBaseEntity(String tableName) {
        List views = new ArrayList();
        // Every call reads and parses all the description files again.
        Object tableDetails = getCustomColumnDetails().get(tableName);
        // Yields an empty list when the table is not described or its viewDetails is not a map;
        // otherwise the view names are the map's keys.
        if (tableDetails instanceof Map && ((Map) tableDetails).get("viewDetails") instanceof Map) {
            views.addAll(((Map) ((Map) tableDetails).get("viewDetails")).keySet());
        }
        return views;
    }

    public void addActionLogViewerForCustomColumn(int eventId, String remarks, Long customerId) {
        // The event is logged under the fixed user name DC-SYSTEM-USER, not the caller's user.
        DCEventLogUtil.getInstance().addEvent(eventId, "DC-SYSTEM-USER", null, remarks, null, false, customerId);
    }

    /** details: tableName, actualColumnName, columnName (the display name), maxSize. */
    public void modifyCustomColumn(Map details) throws Exception {
        // COLUMN_NAME is matched against actualColumnName, the table column, not the display name
        // the map carries as columnName.
        Criteria crit = new Criteria(Column.getColumn("CustomColumnDetails", "TABLE_NAME"), details.get("tableName"), QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("CustomColumnDetails", "COLUMN_NAME"), details.get("actualColumnName"), QueryConstants.EQUAL));
        DataObject columnDO = DataAccess.get("CustomColumnDetails", crit);
        if (columnDO.isEmpty()) {
            // An unknown column fails the call; no settings row is created.
            throw new Exception("No custom column " + details.get("actualColumnName") + " in " + details.get("tableName"));
        }
        // Only the first matching row is changed.
        Row row = columnDO.getFirstRow("CustomColumnDetails");
        // A null columnName or maxSize leaves that setting as it was.
        if (details.get("columnName") != null) {
            row.set("DISPLAY_NAME", details.get("columnName"));
        }
        if (details.get("maxSize") != null) {
            // Parsing through toString accepts both 50 and "50"; a non-numeric value throws before
            // anything is written.
            row.set("MAX_SIZE", Integer.valueOf(details.get("maxSize").toString()));
        }
        columnDO.updateRow(row);
        DataAccess.update(columnDO);
    }

    /** values: tableName, columnName (the table column), customColumnValue, resourceName (the key column), selectedResources. */
    public void modifyCustomColumnValue(JSONObject values) throws Exception {
        String tableName = (String) values.get("tableName");
        String columnName = (String) values.get("columnName");
        // Without a resourceName entry the rows are keyed by RESOURCE_ID.
        String keyColumn = values.get("resourceName") != null ? (String) values.get("resourceName") : "RESOURCE_ID";
        Object selected = values.get("selectedResources");
        List<Long> resources = new ArrayList<>();
        // Accepts an array or any Iterable such as a JSON array; a missing selectedResources makes
        // the loop throw a NullPointerException.
        Iterable<?> items = selected instanceof Object[] ? java.util.Arrays.asList((Object[]) selected) : (Iterable<?>) selected;
        for (Object item : items) {
            // Going through String.valueOf turns 7, 7L and "7" all into 7L.
            resources.add(Long.valueOf(String.valueOf(item)));
        }
        // One IN query fetches the rows of all selected resources at once.
        DataObject valueDO = DataAccess.get(tableName, new Criteria(Column.getColumn(tableName, keyColumn), resources.toArray(), QueryConstants.IN));
        Set<Object> existing = new HashSet<>();
        Iterator rows = valueDO.getRows(tableName);
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            // Keys of rows that already exist, so the insert pass below adds rows only for the
            // others.
            existing.add(row.get(keyColumn));
            row.set(columnName, values.get("customColumnValue"));
            valueDO.updateRow(row);
        }
        // Existing rows are written before the new rows are added.
        DataAccess.update(valueDO);
        DataObject newDO = DataAccess.constructDataObject();
        for (Long resource : resources) {
            // Example: selected [1, 2, 3] with rows for 1 and 3 updates those two and adds one row
            // for 2; an absent id listed twice adds two rows.
            if (!existing.contains(resource)) {
                Row row = new Row(tableName);
                row.set(keyColumn, resource);
                row.set(columnName, values.get("customColumnValue"));
                newDO.addRow(row);
            }
        }
        // The add call is skipped when every resource already had a row.
        if (!newDO.isEmpty()) {
            DataAccess.add(newDO);
        }
    }
}
