package com.me.uems.patch_mgmt.deployment.modern_mgmt.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Mac agents' OS-update calls through /patchUpdate. */
class PatchUpdateServletTest {

    private static int port;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("http.port", "0");
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        port = DCStarter.startServer();
        // the MDM side's reply to an earlier schedule request of computer 301 for patch 9001
        DataObject data = new WritableDataObject();
        Row row = new Row("MDMPatchResponse");
        row.set("RESOURCE_ID", 301L);
        row.set("TYPE", 0);
        row.set("EXPIRY_TIME", 1800000000000L);
        row.set("PATCH_ID", 9001L);
        row.set("RESPONSE", "{\"Status\":\"Acknowledged\"}");
        row.set("UPDATED_TIME", 1L);
        data.addRow(row);
        DataAccess.add(data);
    }

    @AfterAll
    static void stop() {
        DCStarter.stopServer();
    }

    private static HttpResponse<String> post(String query, String body) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/patchUpdate?" + query))
                .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void agentGetsTheStoredReplyAndItsEnrollmentTypeIsKept() throws Exception {
        HttpResponse<String> reply = post("actionToCall=scheduleOSUpdateResponse", "{\"resourceId\":\"301\",\"patchId\":\"9001\",\"expiryTime\":\"1800000000000\"}");
        assertEquals(200, reply.statusCode());
        assertEquals("{\"Status\":\"Acknowledged\"}", reply.body());

        assertEquals(200, post("actionToCall=enrollmentType&resourceId=301&ENROLL_TYPE=2", "").statusCode());
        assertEquals(2, DataAccess.get("MacAgentEnrollment", 301L).getFirstValue("MacAgentEnrollment", "ENROLL_TYPE"));
    }

    @Test
    void requestsOfAComputerWithoutModernManagementOrWithWrongKeysAreRefused() throws Exception {
        String request = "{\"ProductKey\":\"k\",\"ProductVersion\":\"14.1\",\"InstallAction\":\"Default\",\"ExpiryTime\":\"1800000000000\"}";
        assertEquals(400, post("actionToCall=scheduleOSUpdateRequest",
                "{\"resourceId\":\"302\",\"patchId\":\"9001\",\"collectionId\":\"5\",\"customerId\":\"1\",\"requestJSON\":" + request + "}").statusCode());
        assertEquals(400, post("actionToCall=OSUpdateStatusResponse", "{\"resourceId\":\"301\",\"patch\":\"1\"}").statusCode());
    }
}
