/*
 * Reads and writes CommandHistory rows. getRecentResourceToCommandHistroyDO queries rows and keeps
 * only the newest one for each resource and command pair, as ordered by isLater.
 * getRecentCommandInfo turns that newest row into JSON. populateBulkCommandStatusForDevices
 * inserts one in-progress row per resource in a single add, and populateCommandStatus either
 * updates a row found by id or inserts a new one. The two JSON-facing methods catch and log their
 * exceptions, so on failure their callers get partial JSON or no change rather than an error.
 */
package com.me.mdm.server.command;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * The status of the commands sent to devices, as kept in CommandHistory (one row for each time a
 * command was issued to a resource).
 */
public class CommandStatusHandler {

    /**
     * Logs the warnings written when getRecentCommandInfo or populateCommandStatus catches an
     * exception.
     */
    private static final Logger LOGGER = Logger.getLogger("MDMLogger");


    /**
     * The most recent CommandHistory row (latest ADDED_TIME, then highest id) of each resource and
     * command. A null list or status does not narrow the rows.
     */
    public DataObject getRecentResourceToCommandHistroyDO(List resourceList, Integer commandStatus, List commandIdList) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("CommandHistory"));
        query.addSelectColumn(Column.getColumn("CommandHistory", "*"));
        // Starts null so that the first filter given becomes the whole criteria and each later one
        // is and-ed onto it; when all three arguments are null, setCriteria receives null.
        Criteria criteria = null;
        if (resourceList != null) {
            criteria = new Criteria(Column.getColumn("CommandHistory", "RESOURCE_ID"), resourceList.toArray(), QueryConstants.IN);
        }
        if (commandIdList != null) {
            Criteria commandCriteria = new Criteria(Column.getColumn("CommandHistory", "COMMAND_ID"), commandIdList.toArray(), QueryConstants.IN);
            criteria = criteria == null ? commandCriteria : criteria.and(commandCriteria);
        }
        if (commandStatus != null) {
            Criteria statusCriteria = new Criteria(Column.getColumn("CommandHistory", "COMMAND_STATUS"), commandStatus, QueryConstants.EQUAL);
            criteria = criteria == null ? statusCriteria : criteria.and(statusCriteria);
        }
        query.setCriteria(criteria);
        DataObject historyDO = DataAccess.get(query);
        // The key is RESOURCE_ID and COMMAND_ID joined by a colon, so resource 5 and command 9
        // give "5:9"; the linked map keeps each pair in the order it first appears in the query
        // result.
        Map<String, Row> recentRows = new LinkedHashMap<>();
        Iterator rows = historyDO.getRows("CommandHistory");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            String key = row.get("RESOURCE_ID") + ":" + row.get("COMMAND_ID");
            Row recent = recentRows.get(key);
            // Example: two rows for "5:9" both have ADDED_TIME 100, with ids 3 and 4; whichever
            // comes first is stored, then isLater keeps id 4 because the times tie.
            if (recent == null || isLater(row, recent)) {
                recentRows.put(key, row);
            }
        }
        // The winning rows are copied into a new WritableDataObject, so older rows of the same
        // pair are left out of the result.
        DataObject recentDO = new WritableDataObject();
        for (Row row : recentRows.values()) {
            recentDO.addRow(row);
        }
        return recentDO;
    }

    /**
     * True when row is newer than other. A missing ADDED_TIME counts as 0, so a row with a time
     * beats one without. On equal times the higher COMMAND_HISTORY_ID wins; that id is cast
     * without a null check, so both rows need one.
     */
    private boolean isLater(Row row, Row other) {
        long time = row.get("ADDED_TIME") == null ? 0L : ((Number) row.get("ADDED_TIME")).longValue();
        long otherTime = other.get("ADDED_TIME") == null ? 0L : ((Number) other.get("ADDED_TIME")).longValue();
        if (time != otherTime) {
            return time > otherTime;
        }
        return ((Number) row.get("COMMAND_HISTORY_ID")).longValue() > ((Number) other.get("COMMAND_HISTORY_ID")).longValue();
    }

    /**
     * The most recent CommandHistory row of the resource and command as JSON (columns by name);
     * only RESOURCE_ID and COMMAND_ID when the command was never issued to it.
     */
    public JSONObject getRecentCommandInfo(Long resourceId, Long commandId) {
        JSONObject commandInfo = new JSONObject();
        commandInfo.put("RESOURCE_ID", resourceId);
        commandInfo.put("COMMAND_ID", commandId);
        try {
            // Only one resource and one command are asked for, with no status filter, so at most
            // one row comes back and its columns are copied; putOpt skips null values.
            Iterator rows = getRecentResourceToCommandHistroyDO(Collections.singletonList(resourceId), null, Collections.singletonList(commandId)).getRows("CommandHistory");
            if (rows.hasNext()) {
                Row row = (Row) rows.next();
                for (String column : row.getColumns()) {
                    commandInfo.putOpt(column, row.get(column));
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while getting command " + commandId + " of " + resourceId, ex);
        }
        return commandInfo;
    }

    /** Adds, for each resource, a CommandHistory row of the command sent by the user (status 1, in progress). */
    public void populateBulkCommandStatusForDevices(List<Long> resourceList, Long commandId, Long userId, String remarks) throws Exception {
        DataObject historyDO = new WritableDataObject();
        for (Long resourceId : resourceList) {
            Row row = new Row("CommandHistory");
            row.set("RESOURCE_ID", resourceId);
            row.set("COMMAND_ID", commandId);
            // Each new row starts at status 1, and currentTimeMillis is read per row, so rows from
            // one call can differ by a few milliseconds.
            row.set("COMMAND_STATUS", 1);
            row.set("ADDED_TIME", System.currentTimeMillis());
            row.set("ADDED_BY", userId);
            row.set("REMARKS", remarks);
            historyDO.addRow(row);
        }
        // All rows go to the database in one add after the loop; an empty resourceList builds no
        // rows.
        DataAccess.add(historyDO);
    }

    /**
     * Writes COMMAND_STATUS and REMARKS of the JSON onto its CommandHistory row
     * (COMMAND_HISTORY_ID), or adds a row for RESOURCE_ID and COMMAND_ID when it names none.
     */
    public void populateCommandStatus(JSONObject statusJSON) {
        try {
            // When COMMAND_HISTORY_ID is present the existing row is loaded; otherwise an empty
            // object sends the code to the insert branch below.
            DataObject historyDO = statusJSON.has("COMMAND_HISTORY_ID")
                    ? DataAccess.get("CommandHistory", statusJSON.getLong("COMMAND_HISTORY_ID")) : new WritableDataObject();
            Row row = historyDO.isEmpty() ? new Row("CommandHistory") : historyDO.getRow("CommandHistory");
            // A missing COMMAND_STATUS becomes 0 through optInt, and a missing REMARKS writes
            // null, which clears any earlier remark on update.
            row.set("COMMAND_STATUS", statusJSON.optInt("COMMAND_STATUS"));
            row.set("REMARKS", statusJSON.optString("REMARKS", null));
            // Same emptiness test as above, so an id that finds no row also lands here and inserts
            // a new row; a missing RESOURCE_ID or COMMAND_ID becomes 0.
            if (historyDO.isEmpty()) {
                row.set("RESOURCE_ID", statusJSON.optLong("RESOURCE_ID"));
                row.set("COMMAND_ID", statusJSON.optLong("COMMAND_ID"));
                row.set("ADDED_TIME", System.currentTimeMillis());
                historyDO.addRow(row);
                DataAccess.add(historyDO);
            } else {
                historyDO.updateRow(row);
                DataAccess.update(historyDO);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while updating command status " + statusJSON, ex);
        }
    }
}
