/*
 * Checks that deleting a computer moves it into history and removes its inventory rows. A scan for
 * resource 401 is first processed directly, so its installed-software row exists at once. Queues
 * are then started, a computersDeleted event for 401 is sent, and the test polls until the
 * InvComputer row is gone before stopping the queues and checking every table.
 */
package com.adventnet.sym.server.inventory.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.sym.server.inventory.InvDataProcessor;
import com.me.devicemanagement.framework.server.admin.SoMEvent;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class InvSOMListenerImplTest {

    @Test
    void deletedComputerLosesItsInventoryAndIsKeptInHistory() throws Exception {
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        DCQueueData scan = new DCQueueData();
        // The queue item carries a file name, a data type and customer 1, with resource 401 in the
        // extension table.
        scan.fileName = "1-PC4-WG-1.txt";
        scan.queueDataType = 6;
        scan.customerID = 1L;
        // The payload has two sections, one with a single "Ryzen 5" entry and one with a single
        // VLC 3.0 entry.
        scan.queueData = "{\"3\":[{\"301\":\"Ryzen 5\",\"304\":\"6\"}],\"18\":{\"0\":[{\"1801\":\"VLC\",\"1802\":\"3.0\"}]}}";
        scan.queueExtnTableData = new Hashtable<String, Object>();
        scan.queueExtnTableData.put("RESOURCE_ID", 401L);
        // The item is processed on this thread, so the assertion right after needs no waiting.
        new InvDataProcessor().processData(scan);
        assertEquals(1, count("InvSWInstalled", "COMPUTER_ID"));

        // Queues are needed only for the deletion, which runs in the background after the listener
        // call.
        DCQueueHandler.startQueues();
        try {
            Properties props = new Properties();
            props.setProperty("NAME", "PC4");
            props.setProperty("DOMAIN_NETBIOS_NAME", "WG");
            // The event names resource 401 of customer 1, with its name and NetBIOS domain in the
            // properties.
            new InvSOMListenerImpl().computersDeleted(new SoMEvent[]{new SoMEvent(401L, 1L, props)});
            // Polls for at most about 10 seconds until the computer row is gone; the other tables
            // are only checked afterwards.
            for (int i = 0; i < 100 && count("InvComputer", "COMPUTER_ID") > 0; i++) {
                Thread.sleep(100);
            }
        } finally {
            DCQueueHandler.stopQueues();
        }
        assertEquals(1, count("InvComputerHistory", "RESOURCE_ID"));
        assertEquals(0, count("InvSWInstalled", "COMPUTER_ID"));
        assertEquals(0, count("InvHWComponent", "COMPUTER_ID"));
        assertEquals(0, count("InvComputer", "COMPUTER_ID"));
    }

    /**
     * Counts the rows of a table whose given column equals 401.
     */
    private static int count(String table, String column) throws Exception {
        return DataAccess.get(table, new Criteria(Column.getColumn(table, column), 401L, QueryConstants.EQUAL)).size(table);
    }
}
