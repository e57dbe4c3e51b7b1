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

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The status of the commands sent to devices, as kept in CommandHistory (one row for each time a
 * command was issued to a resource).
 */
public class CommandStatusHandler {


    /**
     * The most recent CommandHistory row (latest ADDED_TIME, then highest id) of each resource and
     * command. A null list or status does not narrow the rows.
     */
    public DataObject getRecentResourceToCommandHistroyDO(List resourceList, Integer commandStatus, List commandIdList) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("CommandHistory"));
        query.addSelectColumn(Column.getColumn("CommandHistory", "*"));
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
        Map<String, Row> recentRows = new LinkedHashMap<>();
        Iterator rows = historyDO.getRows("CommandHistory");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            String key = row.get("RESOURCE_ID") + ":" + row.get("COMMAND_ID");
            Row recent = recentRows.get(key);
            if (recent == null || isLater(row, recent)) {
                recentRows.put(key, row);
            }
        }
        DataObject recentDO = new WritableDataObject();
        for (Row row : recentRows.values()) {
            recentDO.addRow(row);
        }
        return recentDO;
    }

    private boolean isLater(Row row, Row other) {
        long time = row.get("ADDED_TIME") == null ? 0L : ((Number) row.get("ADDED_TIME")).longValue();
        long otherTime = other.get("ADDED_TIME") == null ? 0L : ((Number) other.get("ADDED_TIME")).longValue();
        if (time != otherTime) {
            return time > otherTime;
        }
        return ((Number) row.get("COMMAND_HISTORY_ID")).longValue() > ((Number) other.get("COMMAND_HISTORY_ID")).longValue();
    }
}
