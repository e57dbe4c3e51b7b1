/*
 * Starts the server on a free port and seeds managed computers 11 and 12 for customer 1. It then
 * posts lists of resource IDs to /dcapi/patch/scheduleReboot/targets, checking that known
 * computers become one computer filter and that a list containing an unseeded computer is refused.
 */
package com.me.dc.patch.api.v1.controller;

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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The reboot targets of chosen computers over HTTP. */
class ScheduleRebootControllerTest {

    /**
     * Port chosen by the server at start, since http.port is 0; targets reads it to build the URL.
     */
    private static int port;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("http.port", "0");
        System.setProperty("admin.password", "Admin#test1");
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        port = DCStarter.startServer();
        DataObject data = new WritableDataObject();
        // Each id gets a Resource row and a ManagedComputer row with status 61, and all of them
        // are written by the single add call.
        for (long id = 11; id <= 12; id++) {
            Row resource = new Row("Resource");
            resource.set("RESOURCE_ID", id);
            resource.set("NAME", "pc" + id);
            resource.set("CUSTOMER_ID", 1L);
            resource.set("RESOURCE_TYPE", 1);
            data.addRow(resource);
            Row computer = new Row("ManagedComputer");
            computer.set("RESOURCE_ID", id);
            computer.set("MANAGED_STATUS", 61);
            data.addRow(computer);
        }
        DataAccess.add(data);
    }

    @AfterAll
    static void stop() {
        DCStarter.stopServer();
    }

    /**
     * Posts json, asserts the expected HTTP status and shows the body if the check fails. The body
     * is parsed as a JSON object for both success and error answers, so a non-JSON body would
     * throw JSONException.
     */
    private static JSONObject targets(String json, int status) throws Exception {
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/dcapi/patch/scheduleReboot/targets"))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:Admin#test1".getBytes(StandardCharsets.UTF_8)))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(json)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(status, response.statusCode(), response.body());
        return new JSONObject(response.body());
    }

    @Test
    void theChosenComputersBecomeAComputerFilterAndAnUnknownOneIsNotInScope() throws Exception {
        // The response nests the result as targetData.filters[0].components[0]. Both ids must land
        // in that one component's values, giving a length of 2.
        JSONObject component = targets("{\"resourceID\":[\"11\",\"12\"]}", 200).getJSONObject("targetData")
                .getJSONArray("filters").getJSONObject(0).getJSONArray("components").getJSONObject(0);
        assertEquals("ComputerFilter", component.getString("type"));
        assertEquals(2, component.getJSONArray("values").length());
        // Id 9 was never seeded, so the list is refused with 400, and the error_code is compared
        // as the string "100011".
        assertEquals("100011", targets("{\"resourceID\":[\"11\",\"9\"]}", 400).getString("error_code"));
    }
}
