/*
 * Checks that ReportBIDeletedDataCleanupInvoker removes ReportBIDeletedData rows deleted before
 * the earliest last successful sync of the modules it considers. Rows are deleted at 1000, 2000
 * and 3000 ms, and the data array reports sync times for three modules.
 */
package com.me.dc.integration.analyticsplus;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.util.DBUtil;
import java.sql.Timestamp;
import java.util.List;
import java.util.Properties;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class ReportBIDeletedDataCleanupInvokerTest {

    @Test
    void deletionRecordsOlderThanTheEarliestDesktopModuleSyncAreRemoved() throws Exception {
        WritableDataObject deleted = new WritableDataObject();
        for (long time : new long[]{1000L, 2000L, 3000L}) {
            Row row = new Row("ReportBIDeletedData");
            // The table name carries its deletion time, so the surviving rows show which times
            // were kept.
            row.set("TABLE_NAME", "InvSW" + time);
            row.set("DELETED_TIME", new Timestamp(time));
            deleted.addRow(row);
        }
        DataAccess.add(deleted);
        // Inventory synced at 3500, Patch at 2500 and MDMInventory at 1. If MDMInventory counted,
        // the cutoff of 1 would keep all three rows. The expected result implies a cutoff of 2500,
        // the earlier of Inventory and Patch, which removes the rows at 1000 and 2000 and keeps
        // 3000.
        JSONArray data = new JSONArray()
                .put(new JSONObject().put("modulename", "Inventory").put("lastsuccessfulsynctime", 3500L))
                .put(new JSONObject().put("modulename", "Patch").put("lastsuccessfulsynctime", 2500L))
                .put(new JSONObject().put("modulename", "MDMInventory").put("lastsuccessfulsynctime", 1L));
        Properties props = new Properties();
        props.put("data", data);

        new ReportBIDeletedDataCleanupInvoker().executeTask(props);

        List left = DBUtil.getColumnValuesAsList(DataAccess.get("ReportBIDeletedData", (com.adventnet.ds.query.Criteria) null).getRows("ReportBIDeletedData"), "TABLE_NAME");
        assertEquals(List.of("InvSW3000"), left);
    }
}
