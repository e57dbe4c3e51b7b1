package com.adventnet.sym.server.patch.data;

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
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import java.nio.file.Files;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class PatchListenerDataProcessorTest {

    @Test
    void deletedComputerLosesItsRedHatNominationThroughTheQueue() throws Exception {
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        WritableDataObject nominated = new WritableDataObject();
        Row row = new Row("NominatedAgents");
        row.set("RESOURCE_ID", 801L);
        row.set("CUSTOMER_ID", 1L);
        row.set("OS_EDITION", "Server");
        nominated.addRow(row);
        DataAccess.add(nominated);
        Criteria criteria = new Criteria(Column.getColumn("NominatedAgents", "RESOURCE_ID"), 801L, QueryConstants.EQUAL);
        SoMHandler.getInstance().addSoMListener(new PatchSoMListenerImpl());
        DCQueueHandler.startQueues();
        try {
            SoMHandler.getInstance().notifyListeners(new SoMEvent[]{new SoMEvent(801L, 1L, new Properties())}, true);
            for (int i = 0; i < 100 && !DataAccess.get("NominatedAgents", criteria).isEmpty(); i++) {
                Thread.sleep(100);
            }
            assertTrue(DataAccess.get("NominatedAgents", criteria).isEmpty());
        } finally {
            DCQueueHandler.stopQueues();
        }
    }
}
