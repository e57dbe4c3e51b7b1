/*
 * Checks that starting an on-demand scan for a managed computer leaves an AgentRequest for it and
 * sets its scan status. The test inserts Resource and ManagedComputer rows for computer 701, with
 * MANAGED_STATUS 61, and calls PatchSummaryUtil.initiateOnDemandScan(701). It then polls
 * AgentRequest for about ten seconds, expects at least one request, and expects
 * PatchClientScanStatus 227.
 */
package com.adventnet.sym.server.patch.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.patch.util.PatchSummaryUtil;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;

class PatchTaskExecutorTest {

    @Test
    void onDemandScanLeavesAPatchScanRequestForTheAgent() throws Exception {
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        // Both rows go in one data object, so a single DataAccess.add writes the computer.
        WritableDataObject computer = new WritableDataObject();
        Row resource = new Row("Resource");
        resource.set("RESOURCE_ID", 701L);
        resource.set("NAME", "PC-701");
        resource.set("RESOURCE_TYPE", 1);
        resource.set("CUSTOMER_ID", 1L);
        computer.addRow(resource);
        Row managed = new Row("ManagedComputer");
        managed.set("RESOURCE_ID", 701L);
        managed.set("MANAGED_STATUS", 61);
        computer.addRow(managed);
        DataAccess.add(computer);

        PatchSummaryUtil.initiateOnDemandScan(701L);

        Criteria request = new Criteria(Column.getColumn("AgentRequest", "RESOURCE_ID"), 701L, QueryConstants.EQUAL);
        for (int i = 0; i < 100 && DataAccess.get("AgentRequest", request).isEmpty(); i++) {
            Thread.sleep(100);
        }
        // The table is read again because the loop keeps no result; if it timed out, assertFalse
        // below fails.
        DataObject requests = DataAccess.get("AgentRequest", request);
        assertFalse(requests.isEmpty());
        assertEquals(227, DataAccess.get("PatchClientScanStatus", new Criteria(Column.getColumn("PatchClientScanStatus", "RESOURCE_ID"), 701L, QueryConstants.EQUAL)).getFirstValue("PatchClientScanStatus", "SCAN_STATUS_ID"));
    }
}
