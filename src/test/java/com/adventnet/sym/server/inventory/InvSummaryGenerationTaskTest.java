/*
 * Runs the inventory summary scheduler twice against a live server and checks that each run counts
 * only the scans that arrived before it. Each round posts one more computer's scan over HTTP and
 * waits for its InvComputer row. It then makes the scheduler due now and waits until
 * Schedule_Audit holds as many rows as rounds so far. postScan creates the Resource row first and
 * then posts the JSON body to the server's inventory endpoint on the port that startServer
 * returned.
 */
package com.adventnet.sym.server.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.dconpremise.start.DCStarter;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;

class InvSummaryGenerationTaskTest {

    @Test
    void eachDailyRunSummarizesTheScansThatCameInBeforeIt() throws Exception {
        System.setProperty("http.port", "0");
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        // The returned port is the one actually bound, since http.port 0 asks for any free port;
        // postScan needs it to reach the server.
        int port = DCStarter.startServer();
        try {
            // One DataObject is reused for both rounds, so each update changes the same scheduler
            // row.
            DataObject scheduleDO = DataAccess.get("SchedulerClasses", new Criteria(Column.getColumn("SchedulerClasses", "SCHEDULER_NAME"), "InvSummaryScheduler", QueryConstants.EQUAL));
            Row schedule = scheduleDO.getFirstRow("SchedulerClasses");
            // Each scheduler run adds a Schedule_Audit row for this scheduler id, so round n waits
            // until at least n rows exist.
            Criteria runs = new Criteria(Column.getColumn("Schedule_Audit", "SCHEDULE_ID"), schedule.get("SCHEDULER_CLASS_ID"), QueryConstants.EQUAL);
            // Round 1 posts PC1 with "Editor 1" as resource 901, and round 2 posts PC2 with
            // "Editor 2" as resource 902. Each computer brings new software, so both counts go
            // from 1 to 2.
            for (int run = 1; run <= 2; run++) {
                // an agent of one more computer posts its full scan
                postScan(port, "PC" + run, "Editor " + run);
                // Waits until the posted scan has produced the computer row, so the summary that
                // follows includes it.
                for (int wait = 0; wait < 100 && DataAccess.get("InvComputer", new Criteria(Column.getColumn("InvComputer", "COMPUTER_ID"), 900L + run, QueryConstants.EQUAL)).isEmpty(); wait++) {
                    Thread.sleep(100);
                }
                // Setting the next run time to now makes the scheduler pick this row up on its
                // next check.
                schedule.set("NEXT_EXEC_TIME", System.currentTimeMillis());
                scheduleDO.updateRow(schedule);
                DataAccess.update(scheduleDO);
                for (int wait = 0; wait < 100 && DataAccess.get("Schedule_Audit", runs).size("Schedule_Audit") < run; wait++) {
                    Thread.sleep(100);
                }
                DataObject summary = DataAccess.get("InvCompleteSummary", new Criteria(Column.getColumn("InvCompleteSummary", "CUSTOMER_ID"), 1L, QueryConstants.EQUAL));
                // The counts are read for customer 1, the customer that postScan posts under.
                assertEquals(run, summary.getFirstValue("InvCompleteSummary", "COMPUTER_COUNT"));
                assertEquals(run, summary.getFirstValue("InvCompleteSummary", "SOFTWARE_COUNT"));
            }
        } finally {
            DCStarter.stopServer();
        }
    }

    private static void postScan(int port, String computer, String software) throws Exception {
        // Takes the digits after the two-letter prefix, so "PC2" becomes 902. Names must therefore
        // start with exactly two characters followed by a number.
        long resourceId = 900L + Long.parseLong(computer.substring(2));
        Row resource = new Row("Resource");
        resource.set("RESOURCE_ID", resourceId);
        resource.set("NAME", computer);
        resource.set("CUSTOMER_ID", 1L);
        resource.set("RESOURCE_TYPE", 1);
        WritableDataObject resourceDO = new WritableDataObject();
        resourceDO.addRow(resource);
        DataAccess.add(resourceDO);
        // The body holds one software entry, with the name under "1801" and version "1.0" under
        // "1802".
        String scan = "{\"18\":{\"0\":[{\"1801\":\"" + software + "\",\"1802\":\"1.0\"}]}}";
        // The query string carries the computer, domain WG, the resource id, customer 1 and audit
        // id 0.
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port
                + "/inventory?actionToCall=1&computer=" + computer + "&domain=WG&resourceid=" + resourceId + "&customerId=1&scanType=1&jsonFormat=1&auditid=0"))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(scan)).build(), HttpResponse.BodyHandlers.ofString());
        // Only the HTTP status is checked here; the scan is stored later, which is why the caller
        // polls for the computer row.
        assertEquals(200, response.statusCode());
    }
}
