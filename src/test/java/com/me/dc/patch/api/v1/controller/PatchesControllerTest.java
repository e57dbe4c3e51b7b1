/*
 * Seeds two managed computers (5 and 6), a product and two patches once through DataAccess. It
 * then calls PatchesController and PatchesService directly as plain objects, with no HTTP server,
 * to check patch details, the patch tab counts, per-patch status, the same-platform check and
 * detail lookup by type. Neither test changes the seeded rows.
 */
package com.me.dc.patch.api.v1.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.patch.api.v1.model.patch.PatchSummary;
import com.me.dc.patch.api.v1.service.PatchesService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PatchesControllerTest {

    /**
     * Sets each alternating column-name and value pair on one row of table; an odd count throws at
     * i + 1.
     */
    private static void row(DataObject data, String table, Object... columnsAndValues) throws Exception {
        Row row = new Row(table);
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.set((String) columnsAndValues[i], columnsAndValues[i + 1]);
        }
        data.addRow(row);
    }

    /** Patch 21 (Windows) missing on computer 5, installed on 6; patch 22 (Mac) installed on 6. */
    @BeforeAll
    static void patchesInTheNetwork() throws Exception {
        DataObject data = new WritableDataObject();
        for (long id = 5; id <= 6; id++) {
            row(data, "Resource", "RESOURCE_ID", id, "NAME", "pc" + id, "CUSTOMER_ID", 1L, "RESOURCE_TYPE", 1);
            row(data, "ManagedComputer", "RESOURCE_ID", id, "MANAGED_STATUS", 61);
        }
        row(data, "Product", "PRODUCTID", 3, "NAME", "Office");
        row(data, "Patch", "PATCHID", 21L, "ISSUPERCEDED", 0);
        // Patch 22 is marked superseded (ISSUPERCEDED 1), which getPatchDetails is expected to
        // report as superseded true.
        row(data, "Patch", "PATCHID", 22L, "ISSUPERCEDED", 1);
        row(data, "PatchDetails", "PATCHID", 21L, "PATCHNAME", "office-fix.exe", "PRODUCTID", 3);
        row(data, "PatchDetails", "PATCHID", 22L, "PATCHNAME", "office-fix.pkg", "PRODUCTID", 3);
        row(data, "PMPatchType", "PATCHID", 21L, "PLATFORM_ID", 1);
        row(data, "PMPatchType", "PATCHID", 22L, "PLATFORM_ID", 2);
        row(data, "AffectedPatchStatus", "RESOURCE_ID", 5L, "PATCH_ID", 21L, "STATUS_ID", 202);
        row(data, "AffectedPatchStatus", "RESOURCE_ID", 6L, "PATCH_ID", 21L, "STATUS_ID", 201);
        row(data, "AffectedPatchStatus", "RESOURCE_ID", 6L, "PATCH_ID", 22L, "STATUS_ID", 201);
        DataAccess.add(data);
    }

    @Test
    void patchDetailsAndCountsComeFromTheNetworkState() throws Exception {
        PatchesController controller = new PatchesController();
        HashMap patch = controller.getPatchDetails(22L, null);
        assertEquals("office-fix.pkg", patch.get("patchName"));
        assertEquals("Office", patch.get("product"));
        assertEquals(true, patch.get("superseded"));

        // Three AffectedPatchStatus rows are seeded: one 202 (21 on pc5) and two 201 (21 and 22 on
        // pc6). For customer 1 this gives 1 missing and 2 installed, and 2 applicable, one for
        // each of the two distinct patches.
        PatchSummary summary = new PatchesService().patchTabCounts(null, 1L);
        assertEquals(1, summary.getMissingPatches());
        assertEquals(2, summary.getInstalledPatches());
        assertEquals(2, summary.getApplicablePatches());

        // Only patch 21 is asked for: it is missing on pc5 and installed on pc6, so both counts
        // are 1.
        ArrayList<HashMap<String, Object>> status = new PatchesService().getPatchStatus(1L, null, new ArrayList<>(List.of(21L)));
        assertEquals(1, status.get(0).get("missingCount"));
        assertEquals(1, status.get(0).get("installedCount"));
    }

    @Test
    void patchesOfTwoPlatformsAreNotOneDeploymentAndUnknownDetailTypesAreRefused() throws Exception {
        PatchesController controller = new PatchesController();
        HashMap<String, ArrayList<Long>> request = new HashMap<>();
        request.put("patchIDs", new ArrayList<>(Arrays.asList(21L, 22L)));
        // Patch 21 is on platform 1 and 22 on platform 2, so together they are not one platform;
        // 21 alone reports platformID 1.
        assertEquals(false, controller.checkIfSamePlatform(request).get("isSamePlatform"));
        request.put("patchIDs", new ArrayList<>(Arrays.asList(21L)));
        assertEquals(1, controller.checkIfSamePlatform(request).get("platformID"));

        // The "resource" type resolves id 5 to pc5, while an unknown type such as "printer" throws
        // DCAPIException.
        assertEquals("pc5", controller.getDetails("resource", new ArrayList<>(List.of(5L))).get(0).get("name"));
        assertThrows(DCAPIException.class, () -> controller.getDetails("printer", new ArrayList<>(List.of(5L))));
    }
}
