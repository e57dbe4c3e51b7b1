package com.me.mdm.server.jersey;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.me.dconpremise.start.DCStarter;
import com.me.dmj.core.filter.DmjRestAuthenticationFilter;
import com.me.dmj.core.filter.DmjRestAuthorizationFilter;
import com.me.dmj.mdm.filter.MDMRestAuthenticationFilter;
import com.me.dmj.mdm.filter.MDMRestAuthorizationFilter;
import com.me.mdm.api.enrollment.agentsettings.MDMPlatformSpecificAgentSettingsController;
import com.me.mdm.server.adep.AppleDEPCertificateHandler;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;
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

        // a controller with resources answers under /mdmapi (an unknown set: not found)
        HttpResponse<String> response = call("GET", "/mdmapi/memdm_app_settings/2/work_mode_status/987654", "1", null);
        assertEquals(404, response.statusCode(), response.body());
        assertEquals("COM0008", new JSONObject(response.body()).getString("error_code"));
    }

    private static HttpResponse<String> call(String method, String path, String customer, String body) throws Exception {
        return call(method, path, customer, body, "application/json, text/plain");
    }

    private static HttpResponse<String> call(String method, String path, String customer, String body, String accept) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:Admin#test1".getBytes(StandardCharsets.UTF_8)))
                .header("Accept", accept).header("Content-Type", "application/json")
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (customer != null) {
            request.header("X-Customer", customer);
        }
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /** A managed Android device of the customer; ownedBy 1 corporate, 2 personal. */
    private static Long device(long resourceId, long customerId, int ownedBy) throws Exception {
        add("Resource", "RESOURCE_ID", resourceId, "NAME", "phone " + resourceId, "RESOURCE_TYPE", 120, "CUSTOMER_ID", customerId);
        add("ManagedDevice", "RESOURCE_ID", resourceId, "UDID", "u" + resourceId, "PLATFORM_TYPE", 2, "MANAGED_STATUS", 2, "OWNED_BY", ownedBy, "IS_PROFILE_OWNER", false);
        return resourceId;
    }

    private static Object value(String table, Long id, String column) throws Exception {
        return DataAccess.get(table, id).getFirstValue(table, column);
    }

    @Test
    void theLicenceDetailsShowNoLicensedDeviceAndTheLicenceIsResolvedOverHttp() throws Exception {
        int enrolled = new JSONObject(call("GET", "/mdmapi/mdm_license/details", null, null).body()).getInt("enrolled_count");
        device(6101L, 61L, 1);
        device(6102L, 61L, 1);
        HttpResponse<String> details = call("GET", "/mdmapi/mdm_license/details", "61", null);
        assertEquals(200, details.statusCode(), details.body());
        JSONObject licence = new JSONObject(details.body());
        assertEquals(List.of(true, "T", "0", "Enterprise", enrolled + 2), List.of(licence.get("is_license_limit_reached"),
                licence.get("license_type"), licence.get("license_count"), licence.get("edition"), licence.get("enrolled_count")));
        // a request that accepts any type (as curl's) gets the same JSON
        HttpResponse<String> anyType = call("GET", "/mdmapi/mdm_license/details", "61", null, "*/*");
        assertEquals(List.of(200, "application/json", details.body()), List.of(anyType.statusCode(), anyType.headers().firstValue("Content-Type").orElse(""), anyType.body()));

        assertEquals(204, call("POST", "/mdmapi/mdm_license/resolve", null, "{\"customer_id\":61,\"device_ids\":[6101]}").statusCode());
        assertEquals(List.of(2, 6), List.of(value("ManagedDevice", 6101L, "MANAGED_STATUS"), value("ManagedDevice", 6102L, "MANAGED_STATUS")));
    }

    @Test
    void theWipeOptionsOfALostAndAPrivateDeviceAreValidatedAndSavedOverHttp() throws Exception {
        Long login = (Long) DataAccess.get("AaaLogin", new Criteria(Column.getColumn("AaaLogin", "NAME"), "admin", QueryConstants.EQUAL)).getFirstValue("AaaLogin", "LOGIN_ID");
        Object account = DataAccess.get("AaaAccount", new Criteria(Column.getColumn("AaaAccount", "LOGIN_ID"), login, QueryConstants.EQUAL)).getFirstValue("AaaAccount", "ACCOUNT_ID");
        add("AaaAuthorizedRole", "ACCOUNT_ID", account, "ROLE_ID", DataAccess.get("AaaRole", new Criteria(Column.getColumn("AaaRole", "NAME"), "MDM_Deprovision_Admin", QueryConstants.EQUAL)).getFirstValue("AaaRole", "ROLE_ID"));
        add("CustomerInfo", "CUSTOMER_ID", 62L, "CUSTOMER_NAME", "Customer 62");
        add("MDMPrivacySettings", "CUSTOMER_ID", 62L, "OWNED_BY", 2, "DISABLE_WIPE", 2);
        Long personal = device(6201L, 62L, 2);
        Long lost = device(6202L, 62L, 2);
        add("LostModeTrackInfo", "RESOURCE_ID", lost, "TRACKING_STATUS", 2);

        JSONObject options = new JSONObject(call("POST", "/mdmapi/deprovision/wipe_options", "62", "{\"device_ids\":[6201,6202]}").body());
        assertEquals(2, options.getInt("personal_devices_count"));
        assertEquals(true, options.getBoolean("is_complete_wipe_enabled"));
        assertEquals("Lost Mode enabled Android Device present, Hence Complete Wipe has been enabled", options.getString("complete_wipe_enabled_remarks"));

        assertEquals(204, call("PUT", "/mdmapi/deprovision/devices/6202/wipe_options", "62", "{\"WIPE_SD_CARD\":true}").statusCode());
        assertEquals(true, DataAccess.get("DeviceWipeOptions", new Criteria(Column.getColumn("DeviceWipeOptions", "RESOURCE_ID"), lost, QueryConstants.EQUAL)).getFirstValue("DeviceWipeOptions", "WIPE_SD_CARD"));
        HttpResponse<String> refused = call("PUT", "/mdmapi/deprovision/devices/6201/wipe_options", "62", "{}");
        assertEquals(412, refused.statusCode());
        assertEquals("CMD0001", new JSONObject(refused.body()).getString("error_code"));
    }

    @Test
    void aDeviceIsRenamedAndTheEnrollmentTabsCheckedOverHttp() throws Exception {
        Long phone = device(6301L, 63L, 1);
        assertEquals(204, call("PUT", "/mdmapi/enrollment/devices/6301/name", "63", "{\"device_name\":\"Sales phone\"}").statusCode());
        assertEquals("Sales phone", value("Resource", phone, "NAME"));
        assertEquals(404, call("PUT", "/mdmapi/enrollment/devices/6301/name", "64", "{\"device_name\":\"x\"}").statusCode());

        assertEquals(true, new JSONObject(call("GET", "/mdmapi/enrollment/check_for_devices?tab=managedTab", "63", null).body()).getBoolean("has_devices"));
        assertEquals(false, new JSONObject(call("GET", "/mdmapi/enrollment/check_for_devices?tab=managedTab", "64", null).body()).getBoolean("has_devices"));
    }

    @Test
    void anAbmTemplatesDetailsAndPublicKeyAreServedToItsCustomerOnly() throws Exception {
        Long token = (Long) add("DEPTokenDetails", "CUSTOMER_ID", 65L, "EMAIL_ADDRESS", "it@example.com").get("DEP_TOKEN_ID");
        Long template = (Long) add("EnrollmentTemplate", "CUSTOMER_ID", 65L, "TEMPLATE_TYPE", 10).get("TEMPLATE_ID");
        add("DEPEnrollmentTemplate", "TEMPLATE_ID", template, "DEP_TOKEN_ID", token);
        Path key = Paths.get(AppleDEPCertificateHandler.getInstance().getDEPTokenPublicKeyPath(65L, token));
        Files.createDirectories(key.getParent());
        Files.writeString(key, "public key");

        JSONObject details = new JSONObject(call("GET", "/mdmapi/enrollment_templates/abm/" + template, "65", null).body());
        assertEquals(token.longValue(), details.getLong("server_id"));
        assertEquals("it@example.com", details.getJSONObject("abm_email_details").getString("email_address"));
        HttpResponse<String> file = call("GET", "/mdmapi/enrollment_templates/abm/" + template + "/file", "65", null);
        assertEquals("public key", new String(Base64.getDecoder().decode(file.body()), StandardCharsets.UTF_8));
        assertEquals(404, call("GET", "/mdmapi/enrollment_templates/abm/" + template + "/file", "66", null).statusCode());
    }
}
