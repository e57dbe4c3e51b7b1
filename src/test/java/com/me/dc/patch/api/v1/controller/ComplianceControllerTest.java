/*
 * Checks the compliance controller's figures by calling it directly, without HTTP, on three
 * computers of customer 1 written once for the class. row() builds one Row from alternating column
 * names and values, and all rows are added in a single DataAccess.add. The threshold saved by
 * addPatchCompliance feeds the compliant count of getAverage, so the save must come before the
 * reads; a threshold passed as an argument overrides it for one call.
 */
package com.me.dc.patch.api.v1.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.dc.common.api.utils.DCAPIException;
import java.util.HashMap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ComplianceControllerTest {

    /**
     * columnsAndValues alternates column name and value; an odd length would read past the end of
     * the array.
     */
    private static void row(DataObject data, String table, Object... columnsAndValues) throws Exception {
        Row row = new Row(table);
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.set((String) columnsAndValues[i], columnsAndValues[i + 1]);
        }
        data.addRow(row);
    }

    /** Computer 11: one of two patches installed; computer 12: both installed; computer 13: never scanned. */
    @BeforeAll
    static void computersOfTheDefaultCustomer() throws Exception {
        DataObject data = new WritableDataObject();
        for (long id = 11; id <= 13; id++) {
            row(data, "Resource", "RESOURCE_ID", id, "NAME", "pc" + id, "CUSTOMER_ID", 1L, "RESOURCE_TYPE", 1);
            row(data, "ManagedComputer", "RESOURCE_ID", id, "MANAGED_STATUS", 61);
        }
        row(data, "PatchClientScanStatus", "RESOURCE_ID", 11L, "LAST_SUCCESSFUL_SCAN", 1000L);
        row(data, "PatchClientScanStatus", "RESOURCE_ID", 12L, "LAST_SUCCESSFUL_SCAN", 1000L);
        row(data, "AffectedPatchStatus", "RESOURCE_ID", 11L, "PATCH_ID", 11L, "STATUS_ID", 201);
        row(data, "AffectedPatchStatus", "RESOURCE_ID", 11L, "PATCH_ID", 12L, "STATUS_ID", 202);
        row(data, "AffectedPatchStatus", "RESOURCE_ID", 12L, "PATCH_ID", 11L, "STATUS_ID", 201);
        row(data, "AffectedPatchStatus", "RESOURCE_ID", 12L, "PATCH_ID", 12L, "STATUS_ID", 201);
        DataAccess.add(data);
    }

    @Test
    void systemsAreCompliantAtTheSavedPercentageAndUnscannedAsSet() throws Exception {
        ComplianceController controller = new ComplianceController();
        controller.addPatchCompliance("60", "SystemComplianceReport", "false");
        assertEquals(60, controller.getPatchCompliance("SystemComplianceReport").get("compliancePercentage"));

        // Threshold 60: computer 11 at 50 % misses it, computer 12 at 100 % passes, and computer
        // 13, never scanned, is not counted compliant with the setting "false", so 1 of 3.
        HashMap systems = controller.getAverage("SystemComplianceReport", null, null, null, null, null, null);
        assertEquals(3, systems.get("totalSystems"));
        assertEquals(1, systems.get("compliantSystems"));
        // an unscanned computer counts as 100 %: (50 + 100 + 100) / 3
        assertEquals(83L, systems.get("averageCompliance"));
        // With a threshold of 50 passed in the call, computer 11 at exactly 50 % now counts,
        // giving 2, so a computer at the threshold counts as compliant.
        assertEquals(2, controller.getAverage("SystemComplianceReport", null, null, "50", "false", null, null).get("compliantSystems"));

        // patch 11 on 2 of 2 computers, patch 12 on 1 of 2
        assertEquals(75L, controller.getAverage("patchComplianceView", "{}", null, null, null, null, null).get("averageCompliance"));
    }

    @Test
    void aPercentageOutOfRangeIsRefused() {
        // 101 is above 100 and is refused with DCAPIException.
        assertThrows(DCAPIException.class, () -> new ComplianceController().addPatchCompliance("101", "SystemComplianceReport", "false"));
    }
}
