/*
 * Starts the server on a free port with a known admin password and a temporary home directory,
 * seeds two computers (pc11 and pc12) with health, scan-status and patch rows, then drives the
 * /dcapi/patch/systems endpoints through the basic-auth helper call and checks the outcomes
 * against the database. The rows written in start are shared by every test, and some tests change
 * them: the scan status and health of computer 12 and the patch.time.interval setting. The server
 * is stopped once, after all tests.
 */
package com.me.dc.patch.api.v1.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.me.dconpremise.start.DCStarter;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The patch systems tab over HTTP: scan, stop, the scan-client limit and a computer's summary. */
class PatchSystemsControllerTest {

    private static int port;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 asks for any free port; the value startServer returns is kept in port and used by
        // call to build each URL.
        System.setProperty("http.port", "0");
        // This password must match the one encoded into the Authorization header of call, or every
        // request would be refused.
        System.setProperty("admin.password", "Admin#test1");
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        port = DCStarter.startServer();
        DataObject data = new WritableDataObject();
        // Ids 11 and 12 become the two computers of customer 1, each managed and on platform 1.
        // Only pc11 gets health 3; the summary test expects that to count as highly vulnerable,
        // and pc12's 1 to count as healthy.
        for (long id = 11; id <= 12; id++) {
            row(data, "Resource", "RESOURCE_ID", id, "NAME", "pc" + id, "CUSTOMER_ID", 1L, "RESOURCE_TYPE", 1);
            row(data, "ManagedComputer", "RESOURCE_ID", id, "MANAGED_STATUS", 61);
            row(data, "Computer", "RESOURCE_ID", id, "OS_PLATFORM", 1);
            row(data, "PMResHealthStatus", "RESOURCE_ID", id, "HEALTH_STATUS", id == 11 ? 3 : 1);
            // Both computers start at scan status id 225; the scan test later moves computer 12 to
            // 227 and expects 226 after stopping.
            row(data, "PatchClientScanStatus", "RESOURCE_ID", id, "SCAN_STATUS", 1, "SCAN_STATUS_ID", 225);
        }
        // Both patches are unsuperseded and on platform 1, matching the computers' platform.
        for (long patchId = 11; patchId <= 12; patchId++) {
            row(data, "Patch", "PATCHID", patchId, "ISSUPERCEDED", 0);
            row(data, "PMPatchType", "PATCHID", patchId, "PLATFORM_ID", 1, "STATUS", 1);
        }
        // Patch 11 is missing (202) and patch 12 installed (201) on pc11 only, which gives the
        // per-computer summary its 1 missing and 1 installed; pc12 has no patch status rows.
        row(data, "AffectedPatchStatus", "RESOURCE_ID", 11L, "PATCH_ID", 11L, "STATUS_ID", 202);
        row(data, "AffectedPatchStatus", "RESOURCE_ID", 11L, "PATCH_ID", 12L, "STATUS_ID", 201);
        DataAccess.add(data);
    }

    @AfterAll
    static void stop() {
        DCStarter.stopServer();
    }

    /**
     * Reads columnsAndValues as alternating column name and value, e.g. ("Computer",
     * "RESOURCE_ID", 11L, "OS_PLATFORM", 1) sets two columns on one row. An odd count makes the
     * read at i + 1 throw ArrayIndexOutOfBoundsException, and a non-String name throws
     * ClassCastException.
     */
    private static void row(DataObject data, String table, Object... columnsAndValues) throws Exception {
        Row row = new Row(table);
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.set((String) columnsAndValues[i], columnsAndValues[i + 1]);
        }
        data.addRow(row);
    }

    /**
     * Path is appended under /dcapi/patch/systems/ and may carry a query string such as
     * "scanStatus?resourceID=12". A null json sends no body. The response is returned whatever its
     * status, so each test checks the status itself.
     */
    private static HttpResponse<String> call(String method, String path, String json) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/dcapi/patch/systems/" + path))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:Admin#test1".getBytes(StandardCharsets.UTF_8)))
                .header("Content-Type", "application/json")
                .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Returns the raw Object, so assertEquals(226, ...) compares it with a boxed Integer and
     * passes only if the stored value is an Integer.
     */
    private static Object scanStatusId(long resourceId) throws Exception {
        return DataAccess.get("PatchClientScanStatus", resourceId).getFirstValue("PatchClientScanStatus", "SCAN_STATUS_ID");
    }

    @Test
    void scanStartsOnTheChosenComputerAndAScanningOneIsStopped() throws Exception {
        HttpResponse<String> scan = call("POST", "scan", "{\"systems\":[\"11\"]}");
        assertEquals(200, scan.statusCode(), scan.body());
        assertEquals("inProgress", new JSONObject(scan.body()).getString("status"));

        // Computer 12 is put into the scanning state (227 with the scanning remark) directly
        // through PatchUtil, so that stopScan has a running scan to stop.
        PatchUtil.getInstance().updateClientScanStatus(12L, 1, 227, "dc.common.SCANNING_IN_PROGRESS");
        assertEquals(true, new JSONObject(call("GET", "scanStatus?resourceID=12", null).body()).getBoolean("inProgress"));
        // The first stop succeeds and writes 226 with the stopped-by-user remark. The second stop
        // on the same computer finds no scan and answers with the message instead.
        assertEquals("success", new JSONObject(call("POST", "stopScan?resourceID=12", null).body()).getString("status"));
        assertEquals(226, scanStatusId(12L));
        assertEquals("dc.patch.systems.scan_stopped_by_user", DataAccess.get("PatchClientScanStatus", 12L).getFirstValue("PatchClientScanStatus", "REMARKS"));
        assertEquals("Scan not in progress", new JSONObject(call("POST", "stopScan?resourceID=12", null).body()).getString("message"));
    }

    @Test
    void moreComputersThanTheScanLimitAreRefused() throws Exception {
        // With at most one client allowed, asking for two systems must be refused with 412.
        PatchUtil.getInstance().setPatchDBParam("patch.max.clients", "1");
        PatchUtil.getInstance().setPatchDBParam("patch.time.interval", "10");
        // The finally block removes only patch.max.clients, so other scan requests are not limited
        // to one client; patch.time.interval stays set for the rest of the run.
        try {
            assertEquals(412, call("POST", "scan", "{\"systems\":[\"11\",\"12\"]}").statusCode());
        } finally {
            PatchUtil.getInstance().deletePatchDBDetailsParam("patch.max.clients");
        }
    }

    @Test
    void aTechnicianGetsOnlyTheComputersGivenToHim() throws Exception {
        // Login 90 is mapped to computer 12 only. getDeviceList, filtered to customer 1, is
        // therefore expected to return [12] rather than both seeded computers.
        DataObject data = new WritableDataObject();
        row(data, "AaaUser", "USER_ID", 90L, "FIRST_NAME", "tech");
        row(data, "AaaLogin", "LOGIN_ID", 90L, "USER_ID", 90L, "NAME", "tech");
        row(data, "UserResourceMapping", "LOGIN_ID", 90L, "RESOURCE_ID", 12L);
        DataAccess.add(data);
        Criteria customer = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), 1L, QueryConstants.EQUAL);
        assertEquals(java.util.List.of(12L), PatchUtil.getInstance().getDeviceList(customer, 90L));
    }

    @Test
    void summaryCountsTheComputersPatches() throws Exception {
        JSONObject summary = new JSONObject(call("GET", "11/summary", null).body());
        assertEquals("pc11", summary.getString("name"));
        assertEquals(1, summary.getInt("missingPatches"));
        assertEquals(1, summary.getInt("installedPatches"));
    }

    @Test
    void theSummaryCountsTheCustomersComputersAndPatchesOnceGenerated() throws Exception {
        // The summary is generated by this POST before GET summary reads it; the response status
        // must be "updated".
        HttpResponse<String> generated = call("POST", "techSummary", null);
        assertEquals("updated", new JSONObject(generated.body()).getString("status"), generated.body());
        JSONObject summary = new JSONObject(call("GET", "summary", null).body());
        assertEquals(2, summary.getInt("managed"), summary.toString());
        assertEquals(1, summary.getInt("highlyVulnerable"), summary.toString());
        assertEquals(1, summary.getInt("healthy"), summary.toString());
        assertEquals(0, summary.getInt("vulnerable"), summary.toString());
        // A null criteria reads the whole table; exactly two ScopeAffPatchStatus rows are expected
        // after generation.
        DataObject statuses = DataAccess.get("ScopeAffPatchStatus", (com.adventnet.ds.query.Criteria) null);
        assertEquals(2, statuses.size("ScopeAffPatchStatus"));
        // pc12 rescanned as highly vulnerable: the next summary follows
        DataObject health = DataAccess.get("PMResHealthStatus", 12L);
        Row healthRow = health.getFirstRow("PMResHealthStatus");
        healthRow.set("HEALTH_STATUS", 3);
        health.updateRow(healthRow);
        // The health change is written through DataAccess.update, not through any endpoint.
        DataAccess.update(health);
        // No second techSummary POST follows. The scan-complete call alone is expected to refresh
        // the counts, giving 2 highly vulnerable and 0 healthy.
        PatchUtil.getInstance().updatePatchScanComplete(12L);
        summary = new JSONObject(call("GET", "summary", null).body());
        assertEquals(2, summary.getInt("highlyVulnerable"), summary.toString());
        assertEquals(0, summary.getInt("healthy"), summary.toString());
    }
}
