package com.me.dc.patch.api.v1.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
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

/** A patch test group made over HTTP keeps its approval settings (not automatic: -1). */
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

    private static HttpResponse<String> call(String method, String path, String type, String json) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/dcapi/patch/" + path))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:Admin#test1".getBytes(StandardCharsets.UTF_8)))
                .header("X-Customer", "1").header("Content-Type", type)
                .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void aTestGroupIsCreatedWithItsApprovalSettings() throws Exception {
        Row policy = new Row("DeploymentTemplates");
        policy.set("TEMPLATE_NAME", "Weekday nights");
        policy.set("CUSTOMER_ID", 1L);
        policy.set("PLATFORM_ID", 1);
        WritableDataObject data = new WritableDataObject();
        data.addRow(policy);
        DataAccess.add(data);
        Long templateId = (Long) data.getFirstValue("DeploymentTemplates", "TEMPLATE_ID");
        Object groupId = DataAccess.get("Resource", new Criteria(Column.getColumn("Resource", "NAME"), "All Computers Group", 0)).getFirstValue("Resource", "RESOURCE_ID");
        assertEquals(200, call("PUT", "settings/approvalSettings", "application/json", "{\"isManualApproval\":true,\"retainStatus\":1}").statusCode());

        HttpResponse<String> created = call("POST", "deployment/testGroup", "application/createTestGroup.v1+json",
                "{\"customGroupResID\":" + groupId + ",\"customGroupName\":\"All Computers Group\",\"platformID\":1,\"templateID\":" + templateId
                        + ",\"osUpdates\":[],\"tpSeverities\":[],\"includeOSAppType\":0,\"includeTPAppType\":0,\"osApplications\":[],"
                        + "\"tpApplications\":[],\"notificationSettings\":{\"enabled\":false},\"deployPatchesAfter\":2,\"approvePatchesAfter\":0}");
        assertEquals(200, created.statusCode(), created.body());
        Long collectionId = new JSONObject(created.body()).getLong("collectionId");
        Row approval = DataAccess.get("CollectionToApprovalSettings", new Criteria(Column.getColumn("CollectionToApprovalSettings", "COLLECTION_ID"), collectionId, 0))
                .getFirstRow("CollectionToApprovalSettings");
        assertEquals(false, approval.get("IS_AUTOMATIC"));
        assertEquals(-1, approval.get("APPROVE_AFTER"));
    }
}
