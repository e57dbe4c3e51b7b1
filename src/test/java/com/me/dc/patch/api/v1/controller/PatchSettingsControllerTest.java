/*
 * Drives the patch approval settings endpoints over HTTP against an embedded server on a free
 * port, and checks the effects directly in the database through DataAccess. start seeds patches 31
 * and 32 and computer pc41 of customer 1 with patch 32 missing. call builds each request from the
 * shared port, row builds seed rows, and patchStatus reads a patch's approval status id. All tests
 * share one server and database, so rows that one test adds or changes stay for the others.
 */
package com.me.dc.patch.api.v1.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.admin.CustomGroupingHandler;
import com.me.dconpremise.start.DCStarter;
import com.me.uems.patch_mgmt.decline_patch.core.PatchDeclineHandler;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.stream.LongStream;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Patch approval over HTTP: the approval settings, approving and declining patches. */
class PatchSettingsControllerTest {

    /**
     * Set once by start from the port the server reports; every call uses it.
     */
    private static int port;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("http.port", "0");
        System.setProperty("admin.password", "Admin#test1");
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        port = DCStarter.startServer();
        DataObject data = new WritableDataObject();
        // Patches 31 and 32 both start as not superseded.
        for (long patchId = 31; patchId <= 32; patchId++) {
            row(data, "Patch", "PATCHID", patchId, "ISSUPERCEDED", 0);
        }
        row(data, "Resource", "RESOURCE_ID", 41L, "NAME", "pc41", "CUSTOMER_ID", 1L, "RESOURCE_TYPE", 1);
        row(data, "ManagedComputer", "RESOURCE_ID", 41L, "MANAGED_STATUS", 61);
        // Status 202 marks patch 32 as missing on pc41; the decline test expects this same row to
        // come back after approval.
        row(data, "AffectedPatchStatus", "RESOURCE_ID", 41L, "PATCH_ID", 32L, "STATUS_ID", 202);
        DataAccess.add(data);
    }

    @AfterAll
    static void stop() {
        DCStarter.stopServer();
    }

    /**
     * Takes column names and values in alternating pairs; an odd count throws when reading past
     * the end of the array.
     */
    private static void row(DataObject data, String table, Object... columnsAndValues) throws Exception {
        Row row = new Row(table);
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.set((String) columnsAndValues[i], columnsAndValues[i + 1]);
        }
        data.addRow(row);
    }

    /**
     * Sends one request as admin under /dcapi/patch/settings/; normalize resolves paths such as
     * ../summary to /dcapi/patch/summary, and a null json sends no body.
     */
    private static HttpResponse<String> call(String method, String path, String json) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/dcapi/patch/settings/" + path).normalize())
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:Admin#test1".getBytes(StandardCharsets.UTF_8)))
                .header("Content-Type", "application/json")
                .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Returns the STATUS_ID of the first CustomerPatchStatus row for the patch, or null when it
     * has none, which is how an unapproved patch shows.
     */
    private static Object patchStatus(long patchId) throws Exception {
        DataObject status = DataAccess.get("CustomerPatchStatus", new Criteria(Column.getColumn("CustomerPatchStatus", "PATCH_ID"), patchId, QueryConstants.EQUAL));
        return status.isEmpty() ? null : status.getFirstValue("CustomerPatchStatus", "STATUS_ID");
    }

    @Test
    void approvalSettingsAreSavedAndReadBack() throws Exception {
        HttpResponse<String> saved = call("PUT", "approvalSettings", "{\"isManualApproval\":true,\"retainStatus\":0}");
        assertEquals(200, saved.statusCode(), saved.body());
        JSONObject settings = new JSONObject(call("GET", "approvalSettings", null).body());
        // Saving isManualApproval true is read back as the text manual.
        assertEquals("manual", settings.getString("patchApproval"));
        assertEquals(0, settings.getInt("retainStatus"));
    }

    @Test
    void aPatchIsApprovedUnapprovedAndAnotherDeclinedForAllComputers() throws Exception {
        HttpResponse<String> approved = call("POST", "approvePatches", "{\"patches\":[\"31\"]}");
        assertEquals(200, approved.statusCode(), approved.body());
        assertEquals("success", new JSONObject(approved.body()).getString("status"));
        // Approving writes status id 211 for patch 31, the id the reports test stores with
        // Approved.
        assertEquals(211, patchStatus(31L));
        HttpResponse<String> unapproved = call("POST", "unapprovePatches", "{\"patches\":[\"31\"]}");
        assertEquals(200, unapproved.statusCode(), unapproved.body());
        // Unapproving deletes the status row rather than writing another id.
        assertEquals(null, patchStatus(31L));

        // The group resource that stands for all managed computers of customer 1 is the target of
        // the decline.
        Long allComputers = CustomGroupingHandler.getAllManagedGroupResourceId(1L, 1);
        HttpResponse<String> declined = call("POST", "declinePatches", "{\"patches\":[\"32\"],\"customGroupID\":[\"" + allComputers + "\"],\"description\":\"not needed\"}");
        assertEquals(200, declined.statusCode(), declined.body());
        assertEquals(32L, DataAccess.get("DeclinedPatches", new Criteria(Column.getColumn("DeclinedPatches", "GROUP_RESOURCE_ID"), allComputers, QueryConstants.EQUAL)).getFirstValue("DeclinedPatches", "PATCH_ID"));
        // Once the decline request has returned, the decline status must no longer be in progress.
        assertEquals(false, new JSONObject(call("GET", "declinePatches/status", null).body()).getBoolean("inProgress"));
        // The summary lives one level up from settings, reached through the normalized ../ path,
        // and counts patch 32 as the one declined patch.
        assertEquals(1, new JSONObject(call("GET", "../summary", null).body()).getInt("declinedPatches"));
        // the declined patch's status on pc41 is put aside, and comes back when the patch is approved
        assertEquals(true, DataAccess.get("AffectedPatchStatus", new Criteria(Column.getColumn("AffectedPatchStatus", "PATCH_ID"), 32L, QueryConstants.EQUAL)).isEmpty());
        // pc41's missing row for patch 32 now sits in DeclinedAffPatchStatus.
        assertEquals(41L, DataAccess.get("DeclinedAffPatchStatus", new Criteria(Column.getColumn("DeclinedAffPatchStatus", "PATCH_ID"), 32L, QueryConstants.EQUAL)).getFirstValue("DeclinedAffPatchStatus", "RESOURCE_ID"));
        // Approving patch 32 must move pc41's row back with its status 202 and leave
        // DeclinedAffPatchStatus empty.
        assertEquals(200, call("POST", "approvePatches", "{\"patches\":[\"32\"]}").statusCode());
        assertEquals(202, DataAccess.get("AffectedPatchStatus", new Criteria(Column.getColumn("AffectedPatchStatus", "PATCH_ID"), 32L, QueryConstants.EQUAL)).getFirstValue("AffectedPatchStatus", "STATUS_ID"));
        assertEquals(true, DataAccess.get("DeclinedAffPatchStatus", (Criteria) null).isEmpty());
    }

    @Test
    void aSupersededPatchLeavesTheMissingPatchesOfOnlyTheGivenCustomer() throws Exception {
        DataObject data = new WritableDataObject();
        row(data, "Patch", "PATCHID", 33L, "ISSUPERCEDED", 1);
        row(data, "Resource", "RESOURCE_ID", 42L, "NAME", "pc42", "CUSTOMER_ID", 2L, "RESOURCE_TYPE", 1);
        row(data, "AffectedPatchStatus", "RESOURCE_ID", 41L, "PATCH_ID", 33L, "STATUS_ID", 202);
        row(data, "AffectedPatchStatus", "RESOURCE_ID", 42L, "PATCH_ID", 33L, "STATUS_ID", 202);
        DataAccess.add(data);
        PatchDeclineHandler.getInstance().removeSupersededPatchesFromMissing(1L, java.util.List.of(33L), null);
        DataObject missing = DataAccess.get("AffectedPatchStatus", new Criteria(Column.getColumn("AffectedPatchStatus", "PATCH_ID"), 33L, QueryConstants.EQUAL));
        assertEquals(1, missing.size("AffectedPatchStatus"));
        assertEquals(42L, missing.getFirstValue("AffectedPatchStatus", "RESOURCE_ID"));
    }

    @Test
    void theDeclineStatusIsInProgressWhileAnApproveOfManyPatchesRuns() throws Exception {
        // 8000 patch ids, 1001 to 9000, make the approve last long enough for the polling loop to
        // see it running.
        String patches = LongStream.rangeClosed(1001, 9000).mapToObj(id -> "\"" + id + "\"").collect(Collectors.joining(","));
        CompletableFuture<HttpResponse<String>> approving = CompletableFuture.supplyAsync(() -> {
            try {
                return call("POST", "approvePatches", "{\"patches\":[" + patches + "]}");
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
        boolean inProgress = false;
        // Polls until the status reports in progress or the approve has finished; if the approve
        // finishes first, inProgress stays false and the next check fails.
        while (!inProgress && !approving.isDone()) {
            inProgress = new JSONObject(call("GET", "declinePatches/status", null).body()).getBoolean("inProgress");
        }
        assertTrue(inProgress);
        // get waits for the approve to finish before its status is checked.
        assertEquals(200, approving.get().statusCode(), approving.get().body());
        // After the approve has returned, the status must report not in progress.
        assertEquals(false, new JSONObject(call("GET", "declinePatches/status", null).body()).getBoolean("inProgress"));
    }
}
