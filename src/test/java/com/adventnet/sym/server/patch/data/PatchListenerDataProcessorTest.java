/*
 * Checks two ways patch data follows deleted computers. In the first, a deletion event goes
 * through SoMHandler to the patch listener and then, through the running queues, removes the
 * computer's nomination row. Because that work is asynchronous, the test polls before asserting.
 * In the second, custom-group deletion data is passed straight to PatchListenerDataProcessor,
 * which removes only the deleted member from the linked test group.
 */
package com.adventnet.sym.server.patch.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.patch.util.PatchSoMListenerImpl;
import com.me.devicemanagement.framework.server.admin.SoMEvent;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class PatchListenerDataProcessorTest {

    @Test
    void deletedComputerLosesItsRedHatNominationThroughTheQueue() throws Exception {
        // A temporary server home is set before the queues start.
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        WritableDataObject nominated = new WritableDataObject();
        Row row = new Row("NominatedAgents");
        row.set("RESOURCE_ID", 801L);
        row.set("CUSTOMER_ID", 1L);
        row.set("OS_EDITION", "Server");
        nominated.addRow(row);
        DataAccess.add(nominated);
        Criteria criteria = new Criteria(Column.getColumn("NominatedAgents", "RESOURCE_ID"), 801L, QueryConstants.EQUAL);
        // The patch listener must be registered before notifyListeners, or nothing reacts to the
        // event.
        SoMHandler.getInstance().addSoMListener(new PatchSoMListenerImpl());
        // Deletions are handled on the queues, so they must be running; they are stopped in the
        // finally block.
        DCQueueHandler.startQueues();
        try {
            SoMHandler.getInstance().notifyListeners(new SoMEvent[]{new SoMEvent(801L, 1L, new Properties())}, true);
            // Polls up to 100 times at 100 ms, about ten seconds, until the nomination row is
            // gone.
            for (int i = 0; i < 100 && !DataAccess.get("NominatedAgents", criteria).isEmpty(); i++) {
                Thread.sleep(100);
            }
            assertTrue(DataAccess.get("NominatedAgents", criteria).isEmpty());
        } finally {
            DCQueueHandler.stopQueues();
        }
    }

    @Test
    void computersDeletedFromACustomGroupLeaveItsTestGroup() throws Exception {
        // Test group collection 902 belongs to custom group 901 and has resources 803 and 804.
        WritableDataObject rows = new WritableDataObject();
        Row group = new Row("TestGroupDetails");
        group.set("COLLECTION_ID", 902L);
        group.set("CUSTOM_GROUP_ID", 901L);
        group.set("CUSTOMER_ID", 1L);
        rows.addRow(group);
        for (long id = 803; id <= 804; id++) {
            Row member = new Row("TestGroupResources");
            member.set("COLLECTION_ID", 902L);
            member.set("RESOURCE_ID", id);
            rows.addRow(member);
        }
        DataAccess.add(rows);
        // Resource 803 is deleted from custom group 901, which is named in the affected-group
        // details.
        JSONObject props = new JSONObject().put("deletedResources", new Long[]{803L})
                .put("affectedCGDetails", List.of(new Hashtable<>(Map.of("CGID", 901L))));
        DCQueueData queueData = new DCQueueData();
        // Type 20 selects the custom-group handling in processData.
        queueData.queueDataType = 20;
        // The resource id here is the custom group's id, not a computer's.
        queueData.queueData = new JSONObject().put("resource_Id", 901L).put("customer_Id", 1L).put("resource_props", props).toString();

        // Called directly, so the work finishes before the assertions without the queues.
        new PatchListenerDataProcessor().processData(queueData);

        Criteria members = new Criteria(Column.getColumn("TestGroupResources", "COLLECTION_ID"), 902L, QueryConstants.EQUAL);
        // Only 804 remains in the test group.
        assertEquals(804L, DataAccess.get("TestGroupResources", members).getFirstValue("TestGroupResources", "RESOURCE_ID"));
        assertEquals(1, DataAccess.get("TestGroupResources", members).size("TestGroupResources"));
    }
}
