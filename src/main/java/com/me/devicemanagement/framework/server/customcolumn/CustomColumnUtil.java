package com.me.devicemanagement.framework.server.customcolumn;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;

/**
 * Custom columns that technicians add to a table: each entity has one row in the table of its
 * custom fields, keyed by the entity's id, holding the columns' values.
 */
public class CustomColumnUtil {

    private static Logger logger = Logger.getLogger("CustomColumnLogger");

    /**
     * Gives each new entity (ids in entityIds) its row of custom values, empty until set.
     */
    public static void populateCustomColumnValue(JSONArray entityIds, String tableName, String idColumn) throws Exception {
        WritableDataObject dataObject = new WritableDataObject();
        for (int i = 0; i < entityIds.length(); i++) {
            Long id = Long.valueOf(entityIds.get(i).toString());
            if (DataAccess.get(tableName, new Criteria(Column.getColumn(tableName, idColumn), id, QueryConstants.EQUAL)).isEmpty()) {
                Row row = new Row(tableName);
                row.set(idColumn, id);
                dataObject.addRow(row);
            }
        }
        if (!dataObject.isEmpty()) {
            DataAccess.add(dataObject);
            logger.log(Level.INFO, "Custom column rows added to {0} for {1}", new Object[]{tableName, entityIds});
        }
    }
}
