/*
 * Runs the patch report views end to end. The embedded server is started once on a free port with
 * a temporary home, and a small fixed data set is inserted over JDBC. Each test then fetches views
 * as the admin user and checks the rows and computed columns in the JSON. The static port set by
 * start is what report builds every URL from, so start must finish before any test, and stop runs
 * after all of them.
 */
package com.me.dc.patch.api.v1.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.i18n.I18N;
import com.me.dconpremise.start.DCStarter;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Base64;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The patch report views over HTTP, from the view configurations the schema ships. */
class PatchReportsViewAPIControllerTest {

    /**
     * Bound port returned by the server start; zero until start has run.
     */
    private static int port;

    /**
     * pc21 (CORP, reboot pending, health 3, in remote office HQ, target of an automatic deployment
     * task): patch 101 missing, 102 installed; pc22: 102 installed, ESU activated. Patch 102 approved.
     */
    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the server pick a free port, which startServer hands back.
        System.setProperty("http.port", "0");
        System.setProperty("admin.password", "Admin#test1");
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        port = DCStarter.startServer();
        String[] rows = {
            "INSERT INTO Resource (RESOURCE_ID, NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES (21, 'pc21', 'CORP', 1, 1), (22, 'pc22', 'WG', 1, 1)",
            "INSERT INTO ManagedComputer (RESOURCE_ID, MANAGED_STATUS) VALUES (21, 61), (22, 61)",
            "INSERT INTO Computer (RESOURCE_ID, OS_NAME) VALUES (21, 'Windows 11'), (22, 'Windows Server 2008 R2')",
            "INSERT INTO Patch (PATCHID, SEVERITYID) VALUES (101, 4), (102, 2)",
            "INSERT INTO Severity (SEVERITYID, NAME) VALUES (4, 'Critical'), (2, 'Moderate')",
            "INSERT INTO PatchDetails (PATCHID, PATCHNAME, PRODUCTID) VALUES (101, 'office-kb5001.exe', 7), (102, 'win-kb5002.msu', 8)",
            "INSERT INTO Product (PRODUCTID, NAME) VALUES (7, 'Office 2016'), (8, 'Windows 11')",
            "INSERT INTO MSPatch (PATCHID, BULLETINID, KBNUMBER) VALUES (101, 'MS-101', 'KB5001'), (102, 'MS-102', 'KB5002')",
            "INSERT INTO AffectedPatchStatus (RESOURCE_ID, PATCH_ID, STATUS_ID) VALUES (21, 101, 202), (21, 102, 201), (22, 102, 201)",
            "INSERT INTO CustomerPatchStatus (CUSTOMER_ID, PATCH_ID, STATUS, STATUS_ID, UPDATED_TIME, USER_ID) VALUES (1, 102, 'Approved', 211, 5000, 1)",
            "INSERT INTO InstallPatchStatus (RESOURCE_ID, PATCH_ID, DEPLOY_STATUS_ID, UPDATED_TIME) VALUES (21, 102, 2, 7000)",
            "INSERT INTO PatchClientScanStatus (RESOURCE_ID, IS_REBOOT_PENDING) VALUES (21, TRUE), (22, FALSE)",
            "INSERT INTO PMResHealthStatus (RESOURCE_ID, HEALTH_STATUS) VALUES (21, 3)",
            "INSERT INTO PatchESUActivationStatus (RESOURCE_ID, STATUS) VALUES (22, 1)",
            "INSERT INTO BranchOfficeDetails (BRANCH_OFFICE_ID, BRANCH_OFFICE_NAME, CUSTOMER_ID) VALUES (31, 'HQ', 1)",
            "INSERT INTO BranchMemberResourceRel (RESOURCE_ID, BRANCH_OFFICE_ID) VALUES (21, 31), (22, 31)",
            "INSERT INTO TaskDetails (TASK_ID, TASKNAME, STATUS, CREATIONTIME) VALUES (41, 'apd-weekly', 'SCHEDULED', 100), (42, 'publish-office', 'SCHEDULED', 200)",
            "INSERT INTO TaskToCustomerRel (TASK_ID, CUSTOMER_ID) VALUES (41, 1), (42, 1)",
            "INSERT INTO APDTasks (TASK_ID) VALUES (41)",
            "INSERT INTO TaskToCollection (TASK_ID, COLLECTION_ID) VALUES (41, 51), (42, 52)",
            "INSERT INTO CollnToResources (COLLECTION_ID, RESOURCE_ID) VALUES (51, 21)",
            "INSERT INTO CollnToDeploymentType (COLLECTION_ID, DEPLOYMENT_TYPE) VALUES (51, 0), (52, 1)"};
        // Each insert runs in turn through one statement; a failing insert throws out of start, so
        // the tests never run on partial data.
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            for (String row : rows) {
                statement.executeUpdate(row);
            }
        }
    }

    @AfterAll
    static void stop() {
        DCStarter.stopServer();
    }

    /**
     * Fetches one view under /dcapi/patch/reports/, with any query string kept in path, and
     * returns its messageResponse array after requiring HTTP 200 and status success; the response
     * body is the failure message of each check.
     */
    private static JSONArray report(String path) throws Exception {
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/dcapi/patch/reports/" + path))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:Admin#test1".getBytes(StandardCharsets.UTF_8))).build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals(200, response.statusCode(), response.body());
        JSONObject body = new JSONObject(response.body());
        assertEquals("success", body.optString("status"), response.body());
        return body.getJSONArray("messageResponse");
    }

    @Test
    void eachReportViewListsTheRowsOfItsTables() throws Exception {
        JSONArray compliance = report("systemCompliance");
        assertEquals(2, compliance.length());
        assertEquals("pc21", compliance.getJSONObject(0).get("ComputerName"));
        // pc21 has patch 101 missing (202) and 102 installed (201), so 1 of 2 gives 50; pc22 has
        // only 102 installed, giving 100.
        assertEquals(50, compliance.getJSONObject(0).get("CompliancePercentage"));
        assertEquals(100, compliance.getJSONObject(1).get("CompliancePercentage"));
        // Both computers belong to office HQ: 2 installed rows out of 3 give 66.67, shown as 66.
        assertEquals(66, report("roCompliance").getJSONObject(0).get("CompliancePercentage"));
        // Only pc21 has a pending reboot, so the array holds exactly its name, OS and domain.
        assertEquals("[{\"OperatingSystem\":\"Windows 11\",\"ComputerName\":\"pc21\",\"Domain\":\"CORP\"}]", report("rebootPendingSystems").toString());
        // pc21 carries health status 3, which the view is expected to show as the localized highly
        // vulnerable text.
        assertEquals(I18N.getMsg("dc.common.HIGHLY_VULNERABLE"), report("systemHealth").getJSONObject(0).get("Health"));

        JSONArray applicable = report("applicablePatches");
        assertEquals(2, applicable.length());
        // The second row is patch 102, approved in CustomerPatchStatus by user 1, shown as admin,
        // and installed on both pc21 and pc22.
        assertEquals("Approved", applicable.getJSONObject(1).get("ApprovalStatus"));
        assertEquals("admin", applicable.getJSONObject(1).get("ApprovedBy"));
        assertEquals(2, applicable.getJSONObject(1).get("InstalledSystems"));
        assertEquals("KB5001", report("supportedPatches").getJSONObject(0).get("KbNumber"));
        // HQ has one missing row in all: pc21 with patch 101.
        assertEquals(1, report("roSummary").getJSONObject(0).get("MissingPatches"));
        // Patch 101 is missing and has no approval row, so it is the only entry; its product 7 is
        // Office 2016.
        JSONArray unapproved = report("unapprovedMissingPatches");
        assertEquals(1, unapproved.length());
        assertEquals("Office 2016", unapproved.getJSONObject(0).get("Application"));

        // Task 41 is the APD task, and its collection 51 holds pc21.
        assertEquals("apd-weekly", report("apdMappedSystems").getJSONObject(0).get("TaskName"));
        // pc22 is in no collection of an APD task, so it alone is listed.
        JSONArray notMapped = report("apdNotMappedSystems");
        assertEquals(1, notMapped.length());
        assertEquals("pc22", notMapped.getJSONObject(0).get("ComputerName"));
        // The second row is expected to be pc22, whose ESU activation status is 1.
        assertEquals(1, report("SSPPatchview").getJSONObject(1).get("EsuActivationStatus"));
        // Task 41's collection has deployment type 0 and task 42's has 1; only task 42 is expected
        // here.
        JSONArray published = report("SSPDeploymentList");
        assertEquals(1, published.length());
        assertEquals("publish-office", published.getJSONObject(0).get("TaskName"));
        // 7000 is the UPDATED_TIME of pc21's install row for patch 102.
        assertEquals(7000, report("SSPDetailedView").getJSONObject(0).get("DeployedDate"));
    }

    @Test
    void aFilterOrASearchKeepsTheRowsThatMatchIt() throws Exception {
        // Only pc22 is in domain WG, and the whole row, with its counts and percentage, must
        // match.
        assertEquals("[{\"CompliancePercentage\":100,\"MissingPatches\":0,\"ComputerName\":\"pc22\",\"InstalledPatches\":1,\"Domain\":\"WG\"}]",
                report("systemCompliance?domain=WG").toString());
        // Severity 4 belongs to patch 101 alone.
        JSONArray critical = report("applicablePatches?severity=4");
        assertEquals(1, critical.length());
        assertEquals(101, critical.getJSONObject(0).get("PatchId"));
        // The lower-case kbnumber must still match KB5002.
        assertEquals("KB5002", report("supportedPatches?kbnumber=kb5002").getJSONObject(0).get("KbNumber"));
        // Both the branch filter and the lower-case search for hq keep only the HQ row.
        assertEquals(1, report("roCompliance?branchOffice=HQ&searchColumn=BranchOfficeDetails.BRANCH_OFFICE_NAME&searchValue=hq").length());
    }
}
