/*
 * Seeds patches 31 and 32, sets an Administrator user as current, and switches customer 1's
 * approval through PatchSettingsService to manual with retainStatus 1 and then back to automatic.
 * After each switch it checks the settings read back and which of the two patches count as not
 * approved.
 */
package com.me.dc.patch.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.dc.patch.api.v1.service.PatchSettingsService;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.authentication.AuthUtilAccessAPIImpl;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import org.junit.jupiter.api.Test;

class PatchSettingsApprovalTest {

    @Test
    void manualApprovalRetainingStatusApprovesTheKnownPatchesAndAutomaticClearsThem() throws Exception {
        WritableDataObject patches = new WritableDataObject();
        for (long patchId = 31; patchId <= 32; patchId++) {
            Row patch = new Row("Patch");
            patch.set("PATCHID", patchId);
            patch.set("ISSUPERCEDED", 0);
            patches.addRow(patch);
        }
        DataAccess.add(patches);
        // An Administrator-role user of customer 1 is set as current before any settings call.
        AuthUtilAccessAPIImpl.setCurrentUser(new DCUser(1L, 1L, "admin", "-", "localAuthentication", "Administrator", Collections.emptySet()));
        PatchSettingsService service = new PatchSettingsService();
        HashMap manual = new HashMap();
        manual.put("isManualApproval", true);
        manual.put("retainStatus", 1);
        // Manual approval with retainStatus 1 is expected to approve the patches already known, so
        // afterwards neither 31 nor 32 is listed as not approved.
        service.updateApprovalSettings(1L, "admin", manual);

        HashMap settings = service.getApprovalSettings(1L);
        assertEquals("manual", settings.get("patchApproval"));
        assertEquals(1, settings.get("retainStatus"));
        assertEquals(new ArrayList<>(), ApprovePatchesUtil.getInstance().getNotApprovedPatchListInGivenPatches(1L, new Long[]{31L, 32L}));

        HashMap automatic = new HashMap();
        automatic.put("isManualApproval", false);
        // Switching back to automatic clears those approvals, so both patches are listed again, in
        // the order they were asked for.
        service.updateApprovalSettings(1L, "admin", automatic);
        assertEquals("automatic", service.getApprovalSettings(1L).get("patchApproval"));
        assertEquals(List.of(31L, 32L), ApprovePatchesUtil.getInstance().getNotApprovedPatchListInGivenPatches(1L, new Long[]{31L, 32L}));
    }
}
