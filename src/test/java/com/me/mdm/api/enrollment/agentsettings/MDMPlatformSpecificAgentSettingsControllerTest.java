/*
 * Starts the server on a free port and calls the work-mode status endpoint over HTTP, with Basic
 * auth as admin. It checks how the devices of one set are counted by their SwitchWorkMode command
 * history, and that another customer cannot see the set.
 */
package com.me.mdm.api.enrollment.agentsettings;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.sym.server.mdm.command.DeviceCommand;
import com.adventnet.sym.server.mdm.command.DeviceCommandRepository;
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

class MDMPlatformSpecificAgentSettingsControllerTest {

    private static int port;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("http.port", "0");
        System.setProperty("admin.password", "Admin#test1");
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        // startServer returns the port actually bound, and the requests below are sent to it.
        port = DCStarter.startServer();
    }

    @AfterAll
    static void stop() {
        DCStarter.stopServer();
    }

    /**
     * GETs the status of the set for the customer named in X-Customer, authenticating with the
     * admin password set before startup.
     */
    private static HttpResponse<String> status(Object setId, String customerId) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/mdmapi/memdm_app_settings/2/work_mode_status/" + setId))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:Admin#test1".getBytes(StandardCharsets.UTF_8)))
                .header("X-Customer", customerId).header("Accept", "application/json").GET().build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void workModeStatusCountsTheSetsDevicesByTheirSwitchCommand() throws Exception {
        Long setId = (Long) add("WorkModeSettingsSet", "CUSTOMER_ID", 4401L).get("SET_ID");
        // Four devices, 4411 to 4414, join the set, so total_count is 4 whatever their history.
        for (long device = 4411L; device <= 4414L; device++) {
            add("WorkModeSetToDevice", "SET_ID", setId, "RESOURCE_ID", device);
        }
        // The command is looked up by its UUID and added, giving the COMMAND_ID that the history
        // rows point at.
        DeviceCommand command = DeviceCommandRepository.getInstance().getDeviceCommandForUUID("SwitchWorkMode");
        Long commandId = DeviceCommandRepository.getInstance().addCommand(command);
        // 4411 has two rows and the later ADDED_TIME must decide, since counting its older status
        // too would put two devices into one count. 4412 and 4413 end on other statuses and 4414
        // has none, which leaves one device in each of the four counts.
        add("CommandHistory", "COMMAND_ID", commandId, "RESOURCE_ID", 4411L, "COMMAND_STATUS", 1, "ADDED_TIME", 1L);
        add("CommandHistory", "COMMAND_ID", commandId, "RESOURCE_ID", 4411L, "COMMAND_STATUS", 2, "ADDED_TIME", 2L);
        add("CommandHistory", "COMMAND_ID", commandId, "RESOURCE_ID", 4412L, "COMMAND_STATUS", 0, "ADDED_TIME", 2L);
        add("CommandHistory", "COMMAND_ID", commandId, "RESOURCE_ID", 4413L, "COMMAND_STATUS", 1, "ADDED_TIME", 2L);

        HttpResponse<String> response = status(setId, "4401");
        assertEquals(200, response.statusCode(), response.body());
        JSONObject result = new JSONObject(response.body());
        assertEquals(4, result.getInt("total_count"));
        assertEquals(1, result.getInt("success_count"));
        assertEquals(1, result.getInt("failed_count"));
        assertEquals(1, result.getInt("in_progress_count"));
        assertEquals(1, result.getInt("yet_to_apply_count"));

        // The same set asked for by customer 4402 is not found and gives COM0008.
        HttpResponse<String> otherCustomer = status(setId, "4402");
        assertEquals(404, otherCustomer.statusCode());
        assertEquals("COM0008", new JSONObject(otherCustomer.body()).getString("error_code"));
    }
}
