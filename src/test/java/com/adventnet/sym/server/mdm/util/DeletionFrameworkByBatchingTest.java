/*
 * Checks two cleanup routines of DeletionFrameworkByBatching against seeded history rows, passing
 * batch and total limits through BatchAndTotalDeletecount. Each test seeds rows for its own
 * resource ids and reads what survives with values. values filters on the ids 501, 502, 601 and
 * 602, so rows written by other tests are not counted.
 */
package com.adventnet.sym.server.mdm.util;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.junit.jupiter.api.Test;

class DeletionFrameworkByBatchingTest {

    /** The column's values of the rows of this test's devices (501, 502, 601, 602). */
    private static List<Object> values(String table, String column) throws Exception {
        List<Object> values = new ArrayList<>();
        // getRows returns a raw Iterator, so each element is cast to Row.
        Iterator rows = DataAccess.get(table, new Criteria(Column.getColumn(table, "RESOURCE_ID"), new Long[]{501L, 502L, 601L, 602L}, QueryConstants.IN)).getRows(table);
        while (rows.hasNext()) {
            values.add(((Row) rows.next()).get(column));
        }
        return values;
    }

    @Test
    void profileHistoryKeepsOnlyTheRecentCollectionOfEachResourceAndProfile() throws Exception {
        // RecentProfileForResource names 72 as the recent collection for resource 501 and profile
        // 7; resource 502 has no such row.
        add("RecentProfileForResource", "RESOURCE_ID", 501L, "PROFILE_ID", 7L, "COLLECTION_ID", 72L);
        add("ResourceToProfileHistory", "RESOURCE_ID", 501L, "PROFILE_ID", 7L, "COLLECTION_ID", 71L);
        add("ResourceToProfileHistory", "RESOURCE_ID", 501L, "PROFILE_ID", 7L, "COLLECTION_ID", 72L);
        add("ResourceToProfileHistory", "RESOURCE_ID", 502L, "PROFILE_ID", 7L, "COLLECTION_ID", 72L);

        // With a batch size of 1 there are two rows to remove, 501/71 and 502/72. Both are
        // expected gone, so the call keeps deleting past a single batch.
        new DeletionFrameworkByBatching().deleteUnwandedDataOnResourceToProfileHistroy(
                new DeletionFrameworkByBatching.BatchAndTotalDeletecount().setBatchCount(1));

        assertEquals(List.of(72L), values("ResourceToProfileHistory", "COLLECTION_ID"));
    }

    @Test
    void assetScanHistoryKeepsTheLatestEntryPerDeviceAndStopsAtTheTotal() throws Exception {
        // The command row is looked up again by COMMAND_TYPE to get its generated COMMAND_ID.
        add("MdCommands", "COMMAND_TYPE", "AssetScan", "COMMAND_UUID", "AssetScan");
        Long commandId = (Long) DataAccess.get("MdCommands", new Criteria(Column.getColumn("MdCommands", "COMMAND_TYPE"), "AssetScan", QueryConstants.EQUAL)).getFirstValue("MdCommands", "COMMAND_ID");
        // Resource 601 gets four entries at times 1 to 4 and resource 602 one entry at time 1:
        // five rows in all, three of them older than their device's latest entry.
        for (long time = 1; time <= 4; time++) {
            add("CommandHistory", "COMMAND_ID", commandId, "RESOURCE_ID", 601L, "ADDED_TIME", time);
        }
        add("CommandHistory", "COMMAND_ID", commandId, "RESOURCE_ID", 602L, "ADDED_TIME", 1L);

        // With a total of 2 per customer, the first run stops after two deletions, so 5 rows
        // become 3.
        new DeletionFrameworkByBatching().deleteUnwandedDataOnCommandHistory(
                new DeletionFrameworkByBatching.BatchAndTotalDeletecount().setBatchCount(2).setTotalDeleteCountPerCustomer(2));
        assertEquals(3, values("CommandHistory", "ADDED_TIME").size());

        // A default limit object removes the remaining old entry, which leaves 601's latest time,
        // 4, and 602's only time, 1.
        new DeletionFrameworkByBatching().deleteUnwandedDataOnCommandHistory(new DeletionFrameworkByBatching.BatchAndTotalDeletecount());
        List<Object> left = values("CommandHistory", "ADDED_TIME");
        // sort(null) sorts in natural order, so the comparison does not depend on the order in
        // which the query returns rows.
        left.sort(null);
        assertEquals(List.of(1L, 4L), left);
    }
}
