package com.adventnet.sym.server.patch.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class PatchResourceSummaryGenTaskTest {

    @Test
    void scanOfOneComputerUpdatesItsDeploymentSummary() throws Exception {
        WritableDataObject missing = new WritableDataObject();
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
        props.put("METHOD_EXECUTOR", "initiateResourceAndDeploymentSummaryForResourceID");
        props.put("isScan", Boolean.TRUE);
        props.put("triggerDeploymentSummary", Boolean.TRUE);

        new PatchResourceSummaryGenTask().executeTask(props);

        assertEquals(2, DataAccess.get("ResourceDeploymentStatus", new Criteria(Column.getColumn("ResourceDeploymentStatus", "RESOURCE_ID"), 601L, 0)).getFirstValue("ResourceDeploymentStatus", "MISSING_COUNT"));
    }
}
