/*
 * Checks the processor registered for the "ssp-usage-report-data" queue by feeding it JSON arrays
 * of usage records and reading back the SSP tables. The processor class is looked up in
 * DCQueueMetaData, not named in the test. setUp clears the four SSP tables and customer 7001's
 * Resource rows before each test. It then adds one user, jdoe in domain CORP, and an ROI cost of
 * 100 per hour, so every test starts from the same rows. The tests cover three cases: summaries
 * adding up over repeated installs, records that must leave no usage row, and a bad record in a
 * batch that must not block the others.
 */
package com.me.dc.softwaredeployment.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SSPReportsDataProcessorTest {

    private static final long CUSTOMER = 7001L;

    /**
     * Wraps the single row in its own WritableDataObject and persists it at once, so each call is
     * a separate insert.
     */
    private static void add(Row row) throws Exception {
        DataObject dataObject = new WritableDataObject();
        dataObject.addRow(row);
        DataAccess.add(dataObject);
    }

    @BeforeEach
    void setUp() throws Exception {
        for (String table : new String[]{"SSPUsageReport", "SSPPackagewiseSummary", "SSPCustomerwiseSummary", "SSPRoiCostSettings"}) {
            DataAccess.delete(table, (Criteria) null);
        }
        // Only customer 7001's Resource rows are removed, while the SSP tables above are cleared
        // whole. This keeps jdoe from piling up across tests.
        DataAccess.delete("Resource", new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), CUSTOMER, QueryConstants.EQUAL));
        Row user = new Row("Resource");
        user.set("NAME", "jdoe");
        user.set("DOMAIN_NETBIOS_NAME", "CORP");
        user.set("RESOURCE_TYPE", 2);
        user.set("CUSTOMER_ID", CUSTOMER);
        add(user);
        Row roi = new Row("SSPRoiCostSettings");
        roi.set("CUSTOMER_ID", CUSTOMER);
        // At 100 per hour, two installs of 1800 each total 3600, which is one hour if the duration
        // is in seconds. That gives the 100.0 cost asserted in installsAddUpInTheSummaries.
        roi.set("ROI_COST_PER_HOUR", 100L);
        add(roi);
    }

    /**
     * Builds one install record for customer 7001 on computer resource 11 in domain CORP, launched
     * now with a duration of 1800. Only the user name and package vary between callers.
     */
    private static JSONObject usage(String userName, long packageId) {
        return new JSONObject().put("CUSTOMERID", CUSTOMER).put("PACKAGEID", packageId).put("COMPUTERRESOURCEID", 11L)
                .put("USERNAME", userName).put("DOMAINNAME", "CORP").put("ACTIONTYPE", SSPUsageReportUtils.installAction)
                .put("ACTIONLAUNCHTIME", System.currentTimeMillis()).put("ACTIONDURATION", 1800L);
    }

    private static void post(JSONArray records) throws Exception {
        // The processor is found through the queue's metadata row, so the test runs whichever
        // class is registered for the queue. It is created with its no-argument constructor and
        // given the array as the queue's string payload.
        DataObject queue = DataAccess.get("DCQueueMetaData", new Criteria(Column.getColumn("DCQueueMetaData", "QUEUE_NAME"),
                "ssp-usage-report-data", QueryConstants.EQUAL));
        String processorClass = (String) queue.getFirstValue("DCQueueMetaData", "PROCESSOR_CLASS_NAME");
        DCQueueData data = new DCQueueData();
        data.queueData = records.toString();
        ((DCQueueDataProcessor) Class.forName(processorClass).getDeclaredConstructor().newInstance()).processData(data);
    }

    private static int count(String table) throws Exception {
        // Loads every row of the table with a null criteria and returns how many there are.
        return DataAccess.get(table, (Criteria) null).size(table);
    }

    @Test
    void installsAddUpInTheSummaries() throws Exception {
        // Two identical records for jdoe and package 5 are both kept as usage rows. The summaries
        // then hold 2 × 1800 = 3600 time saved, 3600 / 3600 × 100 = 100.0 cost saved, and a ticket
        // count of 2 for both the customer and the package.
        post(new JSONArray().put(usage("jdoe", 5L)).put(usage("jdoe", 5L)));
        assertEquals(2, count("SSPUsageReport"));
        DataObject customer = DataAccess.get("SSPCustomerwiseSummary", (Criteria) null);
        assertEquals(100.0, (Double) customer.getFirstValue("SSPCustomerwiseSummary", "TOTAL_COST_SAVED"), 0.001);
        assertEquals(3600L, customer.getFirstValue("SSPCustomerwiseSummary", "TOTAL_TIME_SAVED"));
        assertEquals(2L, customer.getFirstValue("SSPCustomerwiseSummary", "TICKET_COUNT"));
        assertEquals(2L, DataAccess.get("SSPPackagewiseSummary", (Criteria) null).getFirstValue("SSPPackagewiseSummary", "TICKET_COUNT"));
    }

    @Test
    void unknownUserOrFailedSummaryLeavesNoUsageRow() throws Exception {
        // "nobody" has no Resource row in setUp, so the record is expected to be dropped without a
        // usage row.
        post(new JSONArray().put(usage("nobody", 5L)));
        assertEquals(0, count("SSPUsageReport"));

        // A package summary row for package 6 is added with only customer, package and ticket
        // count set. The test expects the summary update for package 6 to fail on it, and then
        // asserts that neither a usage row nor a customer summary remains.
        Row broken = new Row("SSPPackagewiseSummary");
        broken.set("CUSTOMER_ID", CUSTOMER);
        broken.set("PACKAGE_ID", 6L);
        broken.set("TICKET_COUNT", 1L);
        add(broken);
        post(new JSONArray().put(usage("jdoe", 6L)));
        assertEquals(0, count("SSPUsageReport"));
        assertEquals(0, count("SSPCustomerwiseSummary"));
    }

    @Test
    void anUnknownUserDoesNotDropTheRestOfTheBatch() throws Exception {
        // The unknown user comes first in the batch, and jdoe's record after it must still be
        // stored, giving exactly one usage row.
        post(new JSONArray().put(usage("nobody", 5L)).put(usage("jdoe", 5L)));
        assertEquals(1, count("SSPUsageReport"));
    }
}
