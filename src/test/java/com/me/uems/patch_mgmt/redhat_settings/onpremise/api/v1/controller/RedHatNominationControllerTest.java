/*
 * Exercises Red Hat nomination over HTTP against a server started once per class. start seeds one
 * OS family and two Red Hat computers for customer 1, and call sends authenticated REST requests.
 * The main test walks the path in order: list computers, validate server 201, post the agent's
 * subscription status, check it, nominate, then read the nomination and its live status back. Each
 * step needs the one before it, so they share one test. The ARM refusal needs only the seeded
 * rows.
 */
package com.me.uems.patch_mgmt.redhat_settings.onpremise.api.v1.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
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

/** Red Hat nomination over HTTP: the Red Hat computers, the agent's validation, the nomination. */
class RedHatNominationControllerTest {

    private static int port;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("http.port", "0");
        // call signs in as admin with this same password in its Basic Authorization header.
        System.setProperty("admin.password", "Admin#test1");
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        port = DCStarter.startServer();
        DataObject data = new WritableDataObject();
        // Both computers point at family 320, which carries flavor 32.
        row(data, "OSFamily", "OSFAMILY_ID", 320L, "OSFLAVOR_ID", 32);
        // 201 a Red Hat server on x86_64, 202 a Red Hat workstation on ARM
        Object[][] computers = {{201L, "Red Hat Enterprise Linux Server", "x86_64"}, {202L, "Red Hat Enterprise Linux Workstation", "aarch64"}};
        for (Object[] pc : computers) {
            // Each computer gets a Resource, a ManagedComputer and a Computer row under the same
            // RESOURCE_ID, e.g. 201 becomes name rh201 and full name rh201.local.
            row(data, "Resource", "RESOURCE_ID", pc[0], "NAME", "rh" + pc[0], "CUSTOMER_ID", 1L, "RESOURCE_TYPE", 1);
            row(data, "ManagedComputer", "RESOURCE_ID", pc[0], "FULL_NAME", "rh" + pc[0] + ".local", "MANAGED_STATUS", 61);
            row(data, "Computer", "RESOURCE_ID", pc[0], "OS_PLATFORM", 3, "OS_NAME", pc[1], "OSFAMILY_ID", 320L, "PROCESSOR_ARCHITECTURE", pc[2]);
        }
        DataAccess.add(data);
    }

    @AfterAll
    static void stop() {
        DCStarter.stopServer();
    }

    /**
     * Arguments alternate column name and value. An odd count throws
     * ArrayIndexOutOfBoundsException at i + 1, and a name that is not a String throws
     * ClassCastException.
     */
    private static void row(DataObject data, String table, Object... columnsAndValues) throws Exception {
        Row row = new Row(table);
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.set((String) columnsAndValues[i], columnsAndValues[i + 1]);
        }
        data.addRow(row);
    }

    private static HttpResponse<String> call(String path, String type, String json) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/dcapi/patch/settings/redhat" + path))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:Admin#test1".getBytes(StandardCharsets.UTF_8)))
                .header("X-Customer", "1").header("Accept", "application/" + type + ".v1+json");
        // Without a body the builder keeps its default GET; with one, the same versioned type goes
        // as Content-Type on a POST.
        if (json != null) {
            request.header("Content-Type", "application/" + type + ".v1+json").POST(HttpRequest.BodyPublishers.ofString(json));
        }
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void agentValidatedByItsSubscriptionIsNominated() throws Exception {
        JSONObject computers = new JSONObject(call("/computersList", "rh_computers", null).body()).getJSONObject("data");
        // The server list maps the id "201" to the computer's FULL_NAME.
        assertEquals("rh201.local", computers.getJSONArray("serverList").getJSONObject(0).getString("201"));
        // the ARM workstation is not offered
        assertEquals(0, computers.getJSONArray("workstationList").length());

        assertEquals(200, call("/validateNomination", "nomination", "{\"serverResourceID\":\"201\"}").statusCode());
        // the agent reports a valid subscription
        String status = "<DataObject><AgentParams PARAM_NAME=\"CUSTOMER_ID\" PARAM_VALUE=\"1\"/><AgentParams PARAM_NAME=\"SUBSCRIPTION_STATUS\" PARAM_VALUE=\"1\"/></DataObject>";
        // This agent call carries no Authorization header; only the ResourceID in the query names
        // the computer.
        HttpResponse<String> agent = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/redhatStatus?actionToCall=validateStatusUpdate&ResourceID=201"))
                .header("Content-Type", "text/xml").POST(HttpRequest.BodyPublishers.ofString(status)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, agent.statusCode());
        JSONObject valid = new JSONObject(call("/subscriptionValidStatus", "subscriptionstatus", "{\"serverResourceID\":\"201\"}").body());
        assertEquals(1, valid.getJSONObject("server").getInt("status"));

        JSONObject saved = new JSONObject(call("/nomination", "nomination", "{\"serverResourceID\":\"201\"}").body());
        // The response key is serverResourceId, unlike the request's serverResourceID.
        assertEquals("201", saved.getString("serverResourceId"));
        assertEquals(1, DataAccess.get("NominatedAgents", (com.adventnet.ds.query.Criteria) null).size("NominatedAgents"));
        // An empty path reaches the base resource with a GET.
        assertTrue(new JSONObject(call("", "nomination", null).body()).getBoolean("isNominated"));
        // the agents read the nominated agent from the customer's RHYumCacheDetails.xml
        java.io.File agentsFile = new java.io.File(com.adventnet.sym.server.deploy.DCMetaDataUtil.getInstance().getClientDataDir(1L), "patch/RHYumCacheDetails.xml");
        assertTrue(agentsFile.isFile() && Files.readString(agentsFile.toPath()).contains("<RHYumCacheDetails"), String.valueOf(agentsFile));

        // the nominated agent's live status shows the customer's later live-status sync time
        DataObject live = new WritableDataObject();
        row(live, "RedhatCredentials", "CUSTOMER_ID", 1L, "RH_USERNAME", "rh-user", "ACCOUNT_STATUS", 1);
        // The resource's own update time is 600000 ms (ten minutes) before the customer's
        // LAST_SYNC_TIME.
        row(live, "ResourceLiveStatus", "RESOURCE_ID", 201L, "STATUS", 1, "STATUS_UPDATE_TIME", 1700000000000L);
        row(live, "LiveStatusSettings", "CUSTOMER_ID", 1L, "LAST_SYNC_TIME", 1700000600000L);
        DataAccess.add(live);
        JSONObject liveInfo = new JSONObject(call("", "nomination", null).body()).getJSONArray("nomination").getJSONObject(0).getJSONObject("liveInfo");
        // Both sides go through getEventTime, so this checks that the sync time is shown rather
        // than STATUS_UPDATE_TIME, whatever format that method gives.
        assertEquals(com.me.devicemanagement.framework.server.util.Utils.getEventTime(1700000600000L), liveInfo.getString("statusTime"));
    }

    @Test
    void armComputerCannotBeValidated() throws Exception {
        // A workstation on aarch64 answers 500, not a client error status.
        assertEquals(500, call("/validateNomination", "nomination", "{\"workstationResourceID\":\"202\"}").statusCode());
    }
}
