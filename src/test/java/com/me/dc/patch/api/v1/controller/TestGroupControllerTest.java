/*
 * Starts the server and exercises the test-group endpoints under /dcapi/patch end to end. The
 * first test turns on manual approval, adds a new computer to All Computers Group, seeds missing
 * patches and creates a test group for that group. It then checks the collection's approval row,
 * its target, its patches, approving and unapproving, read-back, the notification update, the
 * listing and the duplicate refusal. Its steps build on each other: the collectionId from creation
 * drives every later call, and the approve and unapprove calls set the counts the read-back
 * asserts. The second test calls TestGroupService directly on collections that have no computers.
 */
package com.me.dc.patch.api.v1.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.agent.AgentStatusUpdator;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.me.dc.patch.api.v1.service.TestGroupService;
import com.me.dconpremise.start.DCStarter;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A patch test group made over HTTP targets its custom group's computers, keeps its approval settings (not automatic: -1), reads back and is listed. */
class TestGroupControllerTest {

    private static int port;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("http.port", "0");
        System.setProperty("admin.password", "Admin#test1");
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        port = DCStarter.startServer();
    }

    @AfterAll
    static void stop() {
        DCStarter.stopServer();
    }

    /**
     * Every request carries the X-Customer header 1. The content type is passed in because
     * creation and the notification update use their own vendor media types, while the other calls
     * use application/json.
     */
    private static HttpResponse<String> call(String method, String path, String type, String json) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/dcapi/patch/" + path))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:Admin#test1".getBytes(StandardCharsets.UTF_8)))
                .header("X-Customer", "1").header("Content-Type", type)
                .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Collects the PATCHID of each CollectionToPatch row of the collection, in the order the rows
     * are returned.
     */
    private static List<Object> patches(Long collectionId) throws Exception {
        List<Object> patches = new java.util.ArrayList<>();
        DataAccess.get("CollectionToPatch", new Criteria(Column.getColumn("CollectionToPatch", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL)).getRows("CollectionToPatch")
                .forEachRemaining(row -> patches.add(row.get("PATCHID")));
        return patches;
    }

    @Test
    void aTestGroupIsCreatedUnderTheDefaultPolicyReadBackAndListed() throws Exception {
        // The default deployment template and the id of the group named All Computers Group are
        // read from the database, so both must already exist once the server has started.
        Object templateId = DataAccess.get("DeploymentTemplates", new Criteria(Column.getColumn("DeploymentTemplates", "IS_DEFAULT"), true, QueryConstants.EQUAL)).getFirstValue("DeploymentTemplates", "TEMPLATE_ID");
        Long groupId = (Long) DataAccess.get("Resource", new Criteria(Column.getColumn("Resource", "NAME"), "All Computers Group", QueryConstants.EQUAL)).getFirstValue("Resource", "RESOURCE_ID");
        // Manual approval with retainStatus 1 is set before the test group is created. The created
        // collection's approval row is then expected to be not automatic, with APPROVE_AFTER -1.
        assertEquals(200, call("PUT", "settings/approvalSettings", "application/json", "{\"isManualApproval\":true,\"retainStatus\":1}").statusCode());
        Properties computer = new Properties();
        computer.put("NAME", "tg-1");
        computer.put("DOMAIN_NETBIOS_NAME", "WORKGROUP");
        computer.put("CUSTOMER_ID", 1L);
        computer.put("OS_PLATFORM", 1);
        // Creates the resource and managed-computer rows from the properties and returns the new
        // resource id, used for membership and the patch rows.
        Long computerId = AgentStatusUpdator.getInstance().updateResourceAndManagedComputer(null, computer, "DC-SYSTEM-USER");
        // Making the computer a member of the custom group is what gives the test group its target
        // computer.
        DBUtil.addRow("CustomGroupMemberRel", new String[]{"GROUP_RESOURCE_ID", "MEMBER_RESOURCE_ID"}, new Object[]{groupId, computerId});
        // missing on the computer: 51 Critical and 52 Moderate security updates (type 0), 53 a Critical non-security update (type 1)
        Object[][] missing = {{51L, 4, 0}, {52L, 2, 0}, {53L, 4, 1}};
        // Each triple is patch id, severity and type. Each patch gets a Patch row, a PMPatchType
        // row and a missing (202) status on the new computer.
        for (Object[] patch : missing) {
            DBUtil.addRow("Patch", new String[]{"PATCHID", "SEVERITYID"}, new Object[]{patch[0], patch[1]});
            DBUtil.addRow("PMPatchType", new String[]{"PATCHID", "TYPE"}, new Object[]{patch[0], patch[2]});
            DBUtil.addRow("AffectedPatchStatus", new String[]{"RESOURCE_ID", "PATCH_ID", "STATUS_ID"}, new Object[]{computerId, patch[0], 202});
        }

        // The body selects OS updates of type 0 with severity 4 only, and no third-party updates.
        // Of the seeded patches, 52 fails on severity 2 and 53 on type 1, leaving only 51 in the
        // collection.
        String group = "{\"customGroupResID\":" + groupId + ",\"customGroupName\":\"All Computers Group\",\"platformID\":1,\"templateID\":" + templateId
                + ",\"osUpdates\":[{\"id\":0,\"severities\":[4]}],\"tpSeverities\":[],\"includeOSAppType\":0,\"includeTPAppType\":0,\"osApplications\":[],"
                + "\"tpApplications\":[],\"notificationSettings\":{\"enabled\":false},\"deployPatchesAfter\":2,\"approvePatchesAfter\":0}";
        HttpResponse<String> created = call("POST", "deployment/testGroup", "application/createTestGroup.v1+json", group);
        assertEquals(200, created.statusCode(), created.body());
        Long collectionId = new JSONObject(created.body()).getLong("collectionId");
        Row approval = DataAccess.get("CollectionToApprovalSettings", new Criteria(Column.getColumn("CollectionToApprovalSettings", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL))
                .getFirstRow("CollectionToApprovalSettings");
        assertEquals(false, approval.get("IS_AUTOMATIC"));
        assertEquals(-1, approval.get("APPROVE_AFTER"));
        // the target that the test group is built with (the custom group) gives the collection its computers
        assertEquals(List.of(computerId), CollectionUtil.getTargetResourceIds(collectionId));
        // the group takes the missing patches of its update types and severities only
        assertEquals(List.of(51L), patches(collectionId));
        assertEquals(200, call("POST", "settings/approvePatches", "application/json", "{\"patches\":[\"51\"]}").statusCode());
        // the DB sync finds the test group by its task's update types; an unapproved patch joins it, added at a time in seconds
        DBUtil.addRow("PMPatchType", new String[]{"PATCHID", "TYPE"}, new Object[]{41L, 0});
        assertEquals(List.of(collectionId), new PatchConfigUtil().getTestGroupCollections(new Long[]{41L}, 1L));
        assertEquals(200, call("POST", "settings/unapprovePatches", "application/json", "{\"patches\":[\"41\"]}").statusCode());
        // ADDED_TIME of the first row returned for the collection must not exceed the current time
        // in seconds (milliseconds divided by 1000); a value stored in milliseconds would fail
        // this.
        assertTrue((Long) DataAccess.get("CollectionToPatch", new Criteria(Column.getColumn("CollectionToPatch", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL)).getFirstValue("CollectionToPatch", "ADDED_TIME") <= System.currentTimeMillis() / 1000);

        HttpResponse<String> read = call("GET", "deployment/testGroup/" + collectionId, "application/json", null);
        assertEquals(200, read.statusCode(), read.body());
        JSONObject details = new JSONObject(read.body());
        assertEquals(1, details.getInt("platformID"));
        assertEquals(2, details.getInt("deployPatchesAfter"));
        assertEquals("[4]", details.getJSONArray("osUpdates").getJSONObject(0).getJSONArray("severities").toString());
        // 51 approved, 41 not
        assertEquals(1, details.getInt("notApprovedPatchesCount"), details.toString());
        // Of the collection's patches, 51 was approved in this test, so exactly one counts as
        // recently approved.
        assertEquals(1, details.getInt("recentlyApprovedCount"));
        // the notification settings as read, with notifications on (push off), go back in
        JSONObject notifications = details.getJSONObject("notificationSettings").put("enabled", true);
        assertEquals(200, call("PUT", "deployment/testGroup/" + collectionId + "/notificationSettings", "application/updateNotificationSettings.v1+json", notifications.toString()).statusCode());
        // Only the group created above exists in this server, so the list has one entry, carrying
        // its collection, custom group and platform.
        JSONArray list = new JSONArray(call("GET", "deployment/testGroup", "application/json", null).body());
        assertEquals(1, list.length());
        assertEquals(collectionId, list.getJSONObject(0).getLong("collectionID"));
        assertEquals(groupId, list.getJSONObject(0).getLong("customGroupID"));
        assertEquals(1, list.getJSONObject(0).getInt("platformID"));
        // one test group per custom group and platform
        assertEquals(500, call("POST", "deployment/testGroup", "application/createTestGroup.v1+json", group).statusCode());
    }

    @Test
    void aPatchLeavingOneTestGroupStaysInTheOthers() throws Exception {
        // two test groups of no computers hold patch 61; the first one's patches are worked out anew
        DBUtil.addRow("CollectionToPatch", new String[]{"COLLECTION_ID", "PATCHID"}, new Object[]{9601L, 61L});
        DBUtil.addRow("CollectionToPatch", new String[]{"COLLECTION_ID", "PATCHID"}, new Object[]{9602L, 61L});
        TestGroupService.addTestGroupPatchData(9601L, 1);
        assertEquals(List.of(), patches(9601L));
        assertEquals(List.of(61L), patches(9602L));
    }
}
