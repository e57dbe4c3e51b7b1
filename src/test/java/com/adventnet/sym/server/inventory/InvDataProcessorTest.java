package com.adventnet.sym.server.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import java.nio.file.Files;
import java.util.Hashtable;
import org.junit.jupiter.api.Test;

class InvDataProcessorTest {

    @Test
    void queuedFullScanIsPopulatedAndMarksTheScanDone() throws Exception {
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        WritableDataObject scanStatus = new WritableDataObject();
        Row row = new Row("InvClientScanStatus");
        row.set("RESOURCE_ID", 301L);
        row.set("SCAN_STATUS", 5);
        scanStatus.addRow(row);
        DataAccess.add(scanStatus);
        Criteria criteria = new Criteria(Column.getColumn("InvClientScanStatus", "RESOURCE_ID"), 301L, 0);
        DCQueueHandler.startQueues();
        try {
            DCQueueData qData = new DCQueueData();
            qData.fileName = "1-PC3-WG-1.txt";
            qData.queueDataType = 6;
            qData.customerID = 1L;
            qData.queueExtnTableData = new Hashtable<String, Object>();
            qData.queueExtnTableData.put("RESOURCE_ID", 301L);
            qData.queueExtnTableData.put("AUDIT_ID", "0");
            DCQueueHandler.addToQueue("inv-data", qData, "{\"InvData\":{}}");
            DataObject status = DataAccess.get("InvClientScanStatus", criteria);
            for (int i = 0; i < 100 && !Integer.valueOf(2).equals(status.getFirstValue("InvClientScanStatus", "SCAN_STATUS")); i++) {
                Thread.sleep(100);
                status = DataAccess.get("InvClientScanStatus", criteria);
            }
            assertEquals(2, status.getFirstValue("InvClientScanStatus", "SCAN_STATUS"));
            assertNotNull(status.getFirstValue("InvClientScanStatus", "LAST_SUCCESSFUL_SCAN"));
            assertEquals(true, new InvUtil().checkIfInventoryDataPresent(301L));
        } finally {
            DCQueueHandler.stopQueues();
        }
    }
}
