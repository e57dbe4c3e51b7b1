/*
 * Checks that a timed-out on-demand patch scan event changes only the computers it was registered
 * for. Computers 901 and 902 both start at scan status 227. A GroupEventProperties with the scan's
 * custom properties and a timeout of 200 is registered for 901 only, under PATCH_SCAN_ONDEMAND.
 * After a PatchClientScanError row for 901 appears, 901 must be at 226 with error 5104, and 902
 * must still be at 227.
 */
package com.adventnet.sym.server.patch.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.sym.server.devicemanagement.framework.groupevent.GroupEventNotifier;
import com.adventnet.sym.server.devicemanagement.framework.groupevent.GroupEventNotifierConstants;
import com.adventnet.sym.server.devicemanagement.framework.groupevent.GroupEventProperties;
import com.adventnet.sym.server.patch.util.PatchUtil;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class PatchScanOnDemandListenerTest {

    /**
     * Returns SCAN_STATUS_ID from the first PatchClientScanStatus row whose RESOURCE_ID equals
     * resourceId.
     */
    private static Object scanStatus(long resourceId) throws Exception {
        return DataAccess.get("PatchClientScanStatus", new Criteria(Column.getColumn("PatchClientScanStatus", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL))
                .getFirstValue("PatchClientScanStatus", "SCAN_STATUS_ID");
    }

    @Test
    void aTimedOutScanMarksOnlyItsOwnPendingComputers() throws Exception {
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        // Both computers start from the same status, so only a change on 901 shows which one the
        // event touched.
        PatchUtil.getInstance().updateClientScanStatus(901L, 1, 227, "scanning");
        PatchUtil.getInstance().updateClientScanStatus(902L, 1, 227, "scanning");
        Properties props = new Properties();
        props.put("customerId", 1L);
        props.put("taskID", 90L);
        props.put("userName", "admin");
        props.put("event", "DEVICE_EVENT");
        GroupEventProperties event = new GroupEventProperties();
        event.setCustomProperties(props);
        // The short timeout of 200 lets the event expire within the polling window below.
        event.setTimeOut(200);
        // Only 901 is in the list; List.of is copied into an ArrayList to give a mutable list.
        GroupEventNotifier.getInstance().addGroupIdsForNotification(new ArrayList<>(List.of(901L)), GroupEventNotifierConstants.PATCH_SCAN_ONDEMAND, event);

        Criteria error = new Criteria(Column.getColumn("PatchClientScanError", "RESOURCE_ID"), 901L, QueryConstants.EQUAL);
        // Waits up to about ten seconds for the error row, which marks that the timeout handling
        // has run.
        for (int i = 0; i < 100 && DataAccess.get("PatchClientScanError", error).isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(226, scanStatus(901L));
        assertEquals(5104, DataAccess.get("PatchClientScanError", error).getFirstValue("PatchClientScanError", "ERROR_CODE"));
        // 902 keeps 227 because it was never part of the notified group.
        assertEquals(227, scanStatus(902L));
    }
}
