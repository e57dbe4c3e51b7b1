package com.me.mdm.server.jersey;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.dconpremise.start.DCStarter;
import com.me.dmj.core.filter.DmjRestAuthenticationFilter;
import com.me.dmj.core.filter.DmjRestAuthorizationFilter;
import com.me.dmj.mdm.filter.MDMRestAuthenticationFilter;
import com.me.dmj.mdm.filter.MDMRestAuthorizationFilter;
import com.me.mdm.api.enrollment.agentsettings.MDMPlatformSpecificAgentSettingsController;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Set;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MDMControllerSupplierTest {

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

    @Test
    void theRegistryServesTheMdmControllersWithTheMdmFiltersInPlaceOfTheCoreOnes() throws Exception {
        Set<Class<?>> controllers = MDMControllerSupplier.mdmAPIJerseyControllers();
        assertTrue(controllers.contains(MDMRestAuthenticationFilter.class));
        assertTrue(controllers.contains(MDMRestAuthorizationFilter.class));
        assertFalse(controllers.contains(DmjRestAuthenticationFilter.class));
        assertFalse(controllers.contains(DmjRestAuthorizationFilter.class));
        assertTrue(controllers.contains(MDMPlatformSpecificAgentSettingsController.class));
        assertEquals(47, controllers.size());
        // each call gives a set of its own
        controllers.clear();
        assertEquals(47, MDMControllerSupplier.mdmAPIJerseyControllers().size());

        // the one controller with resources answers under /mdmapi (an unknown set: not found)
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/mdmapi/memdm_app_settings/2/work_mode_status/987654"))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:Admin#test1".getBytes(StandardCharsets.UTF_8)))
                .header("X-Customer", "1").header("Accept", "application/json").GET().build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(404, response.statusCode(), response.body());
        assertEquals("COM0008", new JSONObject(response.body()).getString("error_code"));
    }
}
