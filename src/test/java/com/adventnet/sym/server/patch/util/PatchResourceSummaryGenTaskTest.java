/*
 * Runs PatchResourceSummaryGenTask in two modes and checks ResourceDeploymentStatus. Given a
 * resource id, METHOD_EXECUTOR and scan flags, it summarises that computer: two
 * AffectedPatchStatus rows at status 202 for computer 601 must give MISSING_COUNT 2. Given empty
 * Properties, it runs the interval summary, which must cover computer 621 because its declined
 * patch row is newer than the recorded last summary time of 1.
 */
package com.adventnet.sym.server.patch.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class PatchResourceSummaryGenTaskTest {

    @Test
    void scanOfOneComputerUpdatesItsDeploymentSummary() throws Exception {
        WritableDataObject missing = new WritableDataObject();
        // One row per patch, 501 and 502, so the expected missing count is 2.
        for (long patchId : new long[]{501L, 502L}) {
            Row row = new Row("AffectedPatchStatus");
            row.set("RESOURCE_ID", 601L);
            row.set("PATCH_ID", patchId);
            row.set("STATUS_ID", 202);
            missing.addRow(row);
        }
        DataAccess.add(missing);
        Properties props = new Properties();
        props.put("resourceID", 601L);
        props.put("customerID", 1L);
        // METHOD_EXECUTOR names the summary method the task runs for this resource.
        props.put("METHOD_EXECUTOR", "initiateResourceAndDeploymentSummaryForResourceID");
        props.put("isScan", Boolean.TRUE);
        props.put("triggerDeploymentSummary", Boolean.TRUE);

        new PatchResourceSummaryGenTask().executeTask(props);

        assertEquals(2, DataAccess.get("ResourceDeploymentStatus", new Criteria(Column.getColumn("ResourceDeploymentStatus", "RESOURCE_ID"), 601L, QueryConstants.EQUAL)).getFirstValue("ResourceDeploymentStatus", "MISSING_COUNT"));
    }

    @Test
    void theIntervalSummaryTakesComputersWhoseDeclinedPatchesChangedSinceTheLastOne() throws Exception {
        WritableDataObject computer = new WritableDataObject();
        Row resource = new Row("Resource");
        resource.set("RESOURCE_ID", 621L);
        resource.set("NAME", "PC-621");
        resource.set("RESOURCE_TYPE", 1);
        resource.set("CUSTOMER_ID", 1L);
        computer.addRow(resource);
        Row managed = new Row("ManagedComputer");
        managed.set("RESOURCE_ID", 621L);
        managed.set("MANAGED_STATUS", 61);
        computer.addRow(managed);
        Row declined = new Row("DeclinedAffPatchStatus");
        declined.set("RESOURCE_ID", 621L);
        declined.set("PATCH_ID", 503L);
        declined.set("STATUS_ID", 202);
        // The current time is far above the LastSummaryGenTime of 1 set below, so the change
        // counts as newer.
        declined.set("UPDATED_TIME", System.currentTimeMillis());
        computer.addRow(declined);
        DataAccess.add(computer);
        Properties lastRun = new Properties();
        // Interval 0 and a last run at time 1 are the report details the interval summary reads.
        lastRun.put("PatchSummaryInterval", 0);
        lastRun.put("LastSummaryGenTime", 1L);
        lastRun.put("checkAndUpdateApdCountData", false);
        PatchResourceSummaryUtil.getInstance().addOrUpdatePatchReportDetails(lastRun);

        // Empty Properties carry no resource id, so the run relies on the report details stored
        // above.
        new PatchResourceSummaryGenTask().executeTask(new Properties());

        // Only the presence of a summary row for 621 is checked, not its counts.
        assertFalse(DataAccess.get("ResourceDeploymentStatus", new Criteria(Column.getColumn("ResourceDeploymentStatus", "RESOURCE_ID"), 621L, QueryConstants.EQUAL)).isEmpty());
    }
}
