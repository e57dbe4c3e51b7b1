/*
 * Exercises InvDataProcessor on JSON full scans, JSON diff scans, XML scans and scans posted
 * through the inv-data queue, then reads the stored inventory back with DataAccess and InvDBUtil.
 * Synchronous tests call processData directly on a DCQueueData built by post(). Queued tests call
 * DCQueueHandler.startQueues and poll the database in bounded sleep loops, because processing runs
 * on the queue's own thread. They stop the queues in a finally block so no later test inherits
 * running queues. Each test uses its own resource ID from 301 to 307, so rows left by one test do
 * not change another test's counts.
 */
package com.adventnet.sym.server.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.dconpremise.start.TestRows;
import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import org.junit.jupiter.api.Test;

class InvDataProcessorTest {

    /**
     * Holds AgentParams plus class entries. Class 18 lists two programs under "0", so a full scan
     * yields two installed software rows. Class 47 is keyed by an SID and holds the one entry that
     * userCertificates later counts.
     */
    static final String FULL_SCAN = "{\"AgentParams\":[{\"PARAM_NAME\":\"AUDIT_ID\",\"PARAM_VALUE\":\"0\"}],"
            + "\"20\":[{\"2001\":\"Latitude 5420\",\"2002\":\"17179869184\",\"2003\":\"Dell Inc.\"}],"
            + "\"3\":[{\"301\":\"Intel Core i5-1145G7\",\"302\":\"GenuineIntel\",\"303\":\"2600\",\"304\":\"4\"}],"
            + "\"18\":{\"0\":[{\"1801\":\"7-Zip\",\"1802\":\"23.01\",\"1803\":\"Igor Pavlov\"},{\"1801\":\"Notepad++\",\"1802\":\"8.6\"}]},"
            + "\"47\":{\"S-1-5-21-7\":[{\"4701\":\"0A1B\",\"4702\":\"My\",\"4705\":\"CN=Test CA\",\"4707\":\"1700000000000\",\"4708\":\"1800000000000\",\"4713\":\"1\",\"4714\":\"2048\"}]}}";

    /**
     * Lists the SOFTWARE_ID of each InvSWInstalled row for the computer.
     */
    static java.util.List installedSoftware(Long resourceId) {
        return InvDBUtil.getValues("InvSWInstalled", new Criteria(Column.getColumn("InvSWInstalled", "COMPUTER_ID"), resourceId, QueryConstants.EQUAL), "SOFTWARE_ID");
    }

    @Test
    void queuedFullScanIsPopulatedAndMarksTheScanDone() throws Exception {
        // Points server.home at a new, empty temporary directory before the queue starts, so
        // anything written under it during this test goes there.
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        WritableDataObject scanStatus = new WritableDataObject();
        Row row = new Row("InvClientScanStatus");
        row.set("RESOURCE_ID", 301L);
        // The status starts at 5, so a later value of 2 can only have come from processing the
        // scan.
        row.set("SCAN_STATUS", 5);
        scanStatus.addRow(row);
        DataAccess.add(scanStatus);
        Criteria criteria = new Criteria(Column.getColumn("InvClientScanStatus", "RESOURCE_ID"), 301L, QueryConstants.EQUAL);
        DCQueueHandler.startQueues();
        try {
            DCQueueData qData = new DCQueueData();
            qData.fileName = "1-PC3-WG-1.txt";
            // Type 6 is the type the other full-scan tests use as well.
            qData.queueDataType = 6;
            qData.customerID = 1L;
            qData.queueExtnTableData = new Hashtable<String, Object>();
            qData.queueExtnTableData.put("RESOURCE_ID", 301L);
            qData.queueExtnTableData.put("AUDIT_ID", "0");
            DCQueueHandler.addToQueue("inv-data", qData, FULL_SCAN);
            DataObject status = DataAccess.get("InvClientScanStatus", criteria);
            // Re-reads the status on each pass, for at most 100 × 100 ms = 10 s. Calling equals on
            // Integer.valueOf(2) also copes with a null column value.
            for (int i = 0; i < 100 && !Integer.valueOf(2).equals(status.getFirstValue("InvClientScanStatus", "SCAN_STATUS")); i++) {
                Thread.sleep(100);
                status = DataAccess.get("InvClientScanStatus", criteria);
            }
            assertEquals(2, status.getFirstValue("InvClientScanStatus", "SCAN_STATUS"));
            assertNotNull(status.getFirstValue("InvClientScanStatus", "LAST_SUCCESSFUL_SCAN"));
            assertEquals(true, new InvUtil().checkIfInventoryDataPresent(301L));
            assertEquals("Latitude 5420", DataAccess.get("InvComputer", new Criteria(Column.getColumn("InvComputer", "COMPUTER_ID"), 301L, QueryConstants.EQUAL)).getFirstValue("InvComputer", "MODEL"));
            assertEquals(2, installedSoftware(301L).size());
            DataObject cpu = DataAccess.get("InvHWComponent", new Criteria(Column.getColumn("InvHWComponent", "COMPUTER_ID"), 301L, QueryConstants.EQUAL));
            // The processor row is found through the COMPONENT_ID of the computer's first
            // InvHWComponent row.
            assertEquals(4, DataAccess.get("InvProcessor", new Criteria(Column.getColumn("InvProcessor", "COMPONENT_ID"), cpu.getFirstValue("InvHWComponent", "COMPONENT_ID"), QueryConstants.EQUAL)).getFirstValue("InvProcessor", "NO_OF_CORES"));
            assertEquals(1, userCertificates(301L));
        } finally {
            // Stops the queues even when an assertion fails, so the next test does not find them
            // running.
            DCQueueHandler.stopQueues();
        }
    }

    @Test
    void diffScanAddsAndRemovesSoftwareAndCertificateMappings() throws Exception {
        // Processes the full scan first, so the diff has two existing programs and one certificate
        // to change.
        DCQueueData full = post(302L, 6, FULL_SCAN);
        new InvDataProcessor().processData(full);
        assertEquals(2, installedSoftware(302L).size());
        // Under "18", the program listed under "1" is removed and the one under "0" is added, as
        // the assertions below show. Under "47", the entry under "1" removes the certificate.
        String diff = "{\"18\":{\"1\":{\"0\":[{\"1801\":\"7-Zip\",\"1802\":\"23.01\"}]},\"0\":{\"0\":[{\"1801\":\"Git\",\"1802\":\"2.43\"}]}},"
                + "\"47\":{\"1\":{\"S-1-5-21-7\":[{\"4701\":\"0A1B\",\"4702\":\"My\",\"4705\":\"CN=Test CA\"}]}}}";
        new InvDataProcessor().processData(post(302L, 3, diff));
        java.util.List installed = installedSoftware(302L);
        // The count stays at two: 2 − 1 removed + 1 added = 2.
        assertEquals(2, installed.size());
        assertEquals(false, installed.contains(InvDBUtil.getValue("InvSW", new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"), "7-Zip", QueryConstants.EQUAL), "SOFTWARE_ID")));
        assertEquals(true, installed.contains(InvDBUtil.getValue("InvSW", new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"), "Git", QueryConstants.EQUAL), "SOFTWARE_ID")));
        assertEquals(true, DataAccess.get("InvCertToComputerRel", new Criteria(Column.getColumn("InvCertToComputerRel", "COMPUTER_ID"), 302L, QueryConstants.EQUAL)).isEmpty());
    }

    @Test
    void newSoftwareGoesToTheInventoryListenerForItsCustomColumnRow() throws Exception {
        // The queues are needed even though processData runs synchronously, because the
        // custom-field row is written afterwards, off this thread.
        DCQueueHandler.startQueues();
        try {
            new InvDataProcessor().processData(post(304L, 6, "{\"18\":[{\"1801\":\"Inkscape\",\"1802\":\"1.3\"}]}"));
            Criteria customFields = new Criteria(Column.getColumn("InvSWCustomFields", "SOFTWARE_ID"), installedSoftware(304L).get(0), QueryConstants.EQUAL);
            // Polls for the custom-field row for at most 50 × 100 ms = 5 s.
            for (int i = 0; i < 50 && DataAccess.get("InvSWCustomFields", customFields).isEmpty(); i++) {
                Thread.sleep(100);
            }
            assertEquals(1, DataAccess.get("InvSWCustomFields", customFields).size("InvSWCustomFields"));
        } finally {
            DCQueueHandler.stopQueues();
        }
    }

    @Test
    void xmlScanIsPopulatedLikeTheJsonOne() throws Exception {
        String xml = "<InventoryData><AgentParams PARAM_NAME=\"AGENT_VERSION\" PARAM_VALUE=\"11.3\"/>"
                + "<WMIFetchedValue CLASS_ID=\"20\" PROPERTY_ID=\"2001\" INDEX=\"1\" PROPERTY_VALUE=\"OptiPlex 7090\"/>"
                + "<WMIFetchedValue CLASS_ID=\"18\" PROPERTY_ID=\"1801\" INDEX=\"1\" PROPERTY_VALUE=\"7-Zip\"/>"
                + "<WMIFetchedValue CLASS_ID=\"18\" PROPERTY_ID=\"1802\" INDEX=\"1\" PROPERTY_VALUE=\"23.01\"/>"
                + "<WMIFetchedValue CLASS_ID=\"47\" PROPERTY_ID=\"4701\" INDEX=\"1\" PROPERTY_VALUE=\"0A1B\" USER_ID=\"1\" SID=\"S-1-5-21-9\"/>"
                + "<WMIFetchedValue CLASS_ID=\"47\" PROPERTY_ID=\"4702\" INDEX=\"1\" PROPERTY_VALUE=\"My\" USER_ID=\"1\" SID=\"S-1-5-21-9\"/>"
                + "<WMIFetchedValue CLASS_ID=\"47\" PROPERTY_ID=\"4705\" INDEX=\"1\" PROPERTY_VALUE=\"CN=Test CA\" USER_ID=\"1\" SID=\"S-1-5-21-9\"/>"
                + "<WMIFetchedValue CLASS_ID=\"47\" PROPERTY_ID=\"4707\" INDEX=\"1\" PROPERTY_VALUE=\"1700000000000\" USER_ID=\"1\" SID=\"S-1-5-21-9\"/>"
                + "<WMIFetchedValue CLASS_ID=\"47\" PROPERTY_ID=\"4708\" INDEX=\"1\" PROPERTY_VALUE=\"1800000000000\" USER_ID=\"1\" SID=\"S-1-5-21-9\"/>"
                + "<WMIFetchedValue CLASS_ID=\"47\" PROPERTY_ID=\"4713\" INDEX=\"1\" PROPERTY_VALUE=\"1\" USER_ID=\"1\" SID=\"S-1-5-21-9\"/>"
                + "<WMIFetchedValue CLASS_ID=\"47\" PROPERTY_ID=\"4714\" INDEX=\"1\" PROPERTY_VALUE=\"2048\" USER_ID=\"1\" SID=\"S-1-5-21-9\"/></InventoryData>";
        // Type 0 carries XML. The USER_ID and SID attributes on the class 47 elements tie the
        // certificate to a user, which userCertificates then counts.
        new InvDataProcessor().processData(post(303L, 0, xml));
        assertEquals("OptiPlex 7090", DataAccess.get("InvComputer", new Criteria(Column.getColumn("InvComputer", "COMPUTER_ID"), 303L, QueryConstants.EQUAL)).getFirstValue("InvComputer", "MODEL"));
        assertEquals(1, installedSoftware(303L).size());
        assertEquals(1, userCertificates(303L));
    }

    @Test
    void scanCutShortByTheQueuesStopIsProcessedAgainAtTheNextStart() throws Exception {
        // 1500 programs make the scan long enough for the queues to be stopped while it is still
        // being processed.
        String programs = IntStream.range(0, 1500).mapToObj(i -> "{\"1801\":\"Utility " + i + "\",\"1802\":\"1." + i + "\"}").collect(Collectors.joining(","));
        Criteria criteria = new Criteria(Column.getColumn("InvClientScanStatus", "RESOURCE_ID"), 305L, QueryConstants.EQUAL);
        DCQueueHandler.startQueues();
        // post() names the file "305-scan.txt", so this is the path where the queued scan lies in
        // the queue folder.
        File queued = new File(DCQueueHandler.getQueue("inv-data").getQueueFolderPath(), "305-scan.txt");
        try {
            // The payload is passed separately, so post() gets null data.
            DCQueueHandler.addToQueue("inv-data", post(305L, 6, null), "{\"20\":[{\"2001\":\"Latitude 7440\"}],\"18\":{\"0\":[" + programs + "]}}");
            // Waits at most 12000 × 10 ms = 120 s for the first stored program, which shows
            // processing has begun, and then stops the queues in the middle of the scan.
            for (int i = 0; i < 12000 && installedSoftware(305L).isEmpty(); i++) {
                Thread.sleep(10);
            }
        } finally {
            DCQueueHandler.stopQueues();
        }
        // the in-memory database lets the interrupted processor go on to its end
        for (int i = 0; i < 1200 && DataAccess.get("InvClientScanStatus", criteria).isEmpty(); i++) {
            Thread.sleep(100);
        }
        // Waits at most 2 s. If the file is deleted, the loop ends early and assertTrue fails,
        // because an interrupted scan has to stay queued.
        for (int i = 0; i < 20 && queued.exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(queued.exists());
        DCQueueHandler.startQueues();
        try {
            // After the restart, the file disappearing within 120 s shows that the scan was taken
            // up again.
            for (int i = 0; i < 1200 && queued.exists(); i++) {
                Thread.sleep(100);
            }
            assertFalse(queued.exists());
            // All 1500 programs are stored, so the second run processed the whole scan.
            assertEquals(1500, installedSoftware(305L).size());
            assertEquals("Latitude 7440", DataAccess.get("InvComputer", new Criteria(Column.getColumn("InvComputer", "COMPUTER_ID"), 305L, QueryConstants.EQUAL)).getFirstValue("InvComputer", "MODEL"));
            assertEquals(2, DataAccess.get("InvClientScanStatus", criteria).getFirstValue("InvClientScanStatus", "SCAN_STATUS"));
        } finally {
            DCQueueHandler.stopQueues();
        }
    }

    @Test
    void programsOfPostsWaitingInTheQueuesStoreGetTheirComputersCustomer() throws Exception {
        // Places computer 307 under customer 1, which the final assertion expects the queued
        // programs to inherit.
        TestRows.add("Resource", "RESOURCE_ID", 307L, "NAME", "PC307", "CUSTOMER_ID", 1L);
        // Stores one program for 307 synchronously, so the expected total later is 1 + 110 = 111.
        new InvDataProcessor().processData(post(307L, 6, "{\"18\":[{\"1801\":\"Krita\",\"1802\":\"5.2\"}]}"));
        String programs = IntStream.range(0, 1500).mapToObj(i -> "{\"1801\":\"Busy tool " + i + "\",\"1802\":\"2." + i + "\"}").collect(Collectors.joining(","));
        DCQueueHandler.startQueues();
        try {
            // A 1500-program scan for 306 keeps the queue busy, so the 307 diffs pile up behind
            // it.
            DCQueueHandler.addToQueue("inv-data", post(306L, 6, null), "{\"18\":{\"0\":[" + programs + "]}}");
            for (int i = 0; i < 110; i++) {
                DCQueueData diff = post(307L, 3, null);
                // post() would give all 110 diffs the same file name, so each one gets its own.
                diff.fileName = "307-diff-" + i + ".txt";
                DCQueueHandler.addToQueue("inv-data", diff, "{\"18\":{\"0\":{\"0\":[{\"1801\":\"Paint tool " + i + "\",\"1802\":\"1.0\"}]}}}");
            }
            // Polls for at most 1200 × 100 ms = 120 s until all 111 programs are stored.
            for (int i = 0; i < 1200 && installedSoftware(307L).size() < 111; i++) {
                Thread.sleep(100);
            }
            assertEquals(111, installedSoftware(307L).size(), "the 110 diff posts were not all stored within two minutes");
            Criteria paintTools = new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"), "Paint tool *", QueryConstants.LIKE);
            // All 110 diff programs have to be stored under customer 1, including those from posts
            // that waited in the queue.
            assertEquals(110, InvDBUtil.getValues("InvSW", paintTools.and(new Criteria(Column.getColumn("InvSW", "CUSTOMER_ID"), 1L, QueryConstants.EQUAL)), "SOFTWARE_ID").size(), "programs of posts read back from the queue's store are not under customer 1");
        } finally {
            DCQueueHandler.stopQueues();
        }
    }

    /** The certificates mapped to the users of the computer. */
    static int userCertificates(Long resourceId) throws Exception {
        // Takes the COMPONENT_ID of the computer's first InvSystemUsers row, which is null if the
        // computer has no users.
        Object userComponent = InvDBUtil.getValue("InvSystemUsers", new Criteria(Column.getColumn("InvSystemUsers", "COMPUTER_ID"), resourceId, QueryConstants.EQUAL), "COMPONENT_ID");
        return DataAccess.get("InvCertToUserRel", new Criteria(Column.getColumn("InvCertToUserRel", "USER_COMPONENT_ID"), userComponent, QueryConstants.EQUAL)).size("InvCertToUserRel");
    }

    /**
     * Builds a post for customer 1 with RESOURCE_ID in queueExtnTableData. The file name is
     * derived from the resource ID, so two posts for the same computer share a file name unless
     * the caller changes it.
     */
    private static DCQueueData post(Long resourceId, int type, String data) {
        DCQueueData qData = new DCQueueData();
        qData.fileName = resourceId + "-scan.txt";
        qData.queueDataType = type;
        qData.customerID = 1L;
        qData.queueData = data;
        qData.queueExtnTableData = new Hashtable<String, Object>();
        qData.queueExtnTableData.put("RESOURCE_ID", resourceId);
        return qData;
    }
}
