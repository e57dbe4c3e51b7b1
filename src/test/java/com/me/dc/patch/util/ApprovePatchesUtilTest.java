/*
 * Seeds three unsuperseded patches, with 103 declined for customer 7. It then checks that
 * approving all patches approves 101 and 102 while 103 stays declined, and that unapproving all
 * removes the approved rows but keeps the declined one. statuses reads the customer's status rows
 * into a map so the whole state can be compared in one assertion.
 */
package com.me.dc.patch.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import org.junit.jupiter.api.Test;

class ApprovePatchesUtilTest {

    /**
     * Map.equals ignores order, so the TreeMap only makes failure output sorted. The casts require
     * PATCH_ID to be a Long and STATUS_ID an Integer.
     */
    private static Map<Long, Integer> statuses(Long customerId) throws Exception {
        Map<Long, Integer> statuses = new TreeMap<>();
        Iterator rows = DataAccess.get("CustomerPatchStatus", new Criteria(Column.getColumn("CustomerPatchStatus", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL)).getRows("CustomerPatchStatus");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            statuses.put((Long) row.get("PATCH_ID"), (Integer) row.get("STATUS_ID"));
        }
        return statuses;
    }

    @Test
    void approveAllLeavesDeclinedPatchesAndUnapproveAllKeepsThem() throws Exception {
        DataObject patches = new WritableDataObject();
        for (long patchId = 101; patchId <= 103; patchId++) {
            Row patch = new Row("Patch");
            patch.set("PATCHID", patchId);
            patch.set("ISSUPERCEDED", 0);
            patches.addRow(patch);
        }
        Row declined = new Row("CustomerPatchStatus");
        declined.set("CUSTOMER_ID", 7L);
        declined.set("PATCH_ID", 103L);
        declined.set("STATUS_ID", ApprovePatchesUtil.DECLINED);
        patches.addRow(declined);
        DataAccess.add(patches);

        ApprovePatchesUtil util = ApprovePatchesUtil.getInstance();
        util.approveAllPatches(7L, 1L);
        assertEquals(Map.of(101L, ApprovePatchesUtil.APPROVED, 102L, ApprovePatchesUtil.APPROVED, 103L, ApprovePatchesUtil.DECLINED), statuses(7L));
        // Declined patch 103 is not listed as not approved, so the list for {101, 103} is empty
        // while both are approved or declined.
        assertEquals(Arrays.asList(), util.getNotApprovedPatchListInGivenPatches(7L, new Long[]{101L, 103L}));

        util.unApproveAllPatches(7L);
        assertEquals(Map.of(103L, ApprovePatchesUtil.DECLINED), statuses(7L));
        // After unapproving all, 101 is not approved again, while 103 is still left out because
        // its declined row remains.
        assertEquals(Arrays.asList(101L), util.getNotApprovedPatchListInGivenPatches(7L, new Long[]{101L, 103L}));
    }
}
