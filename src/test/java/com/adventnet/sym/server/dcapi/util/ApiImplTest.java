/*
 * Runs ApiImpl against a local help desk HTTP server that is registered as the HelpDesk server
 * settings. It checks how a product status is posted for new and old desk builds, which roles are
 * checked at each API version, and how API calls are counted per module. startDesk stores the
 * settings and reads the desk's build number before any test. Posts therefore take the build 14000
 * form unless a test sets SDP_BUILD_NUMBER itself and restores it afterwards.
 */
package com.adventnet.sym.server.dcapi.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.sym.security.Encoder;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.servicedesk.ServiceDeskStandIn;

class ApiImplTest {
    private static ServiceDeskStandIn desk;

    @BeforeAll
    static void startDesk() throws Exception {
        // The desk is created with the key that the settings below hand over in encoded form, plus
        // build number 14000.
        desk = new ServiceDeskStandIn("tech-key", 14000);
        int port = desk.start(0);
        Properties settings = new Properties();
        settings.setProperty("serverProtocol", "http");
        settings.setProperty("serverName", "127.0.0.1");
        settings.setProperty("serverPort", String.valueOf(port));
        // The key is stored in the form Encoder.convertToBase produces, which is how the server
        // settings keep it.
        settings.setProperty("sdpAuthKey", Encoder.convertToBase("tech-key"));
        settings.setProperty("sdpEnabled", "true");
        SolutionUtil.getInstance().addOrUpdateServerSettings("HelpDesk", settings);
        // Reads the desk's build number into the integration parameters; the form
        // postDCStatustoSDP sends depends on that value.
        SolutionUtil.getInstance().getBuildNumberFromSDP();
    }

    @AfterAll
    static void stopDesk() {
        desk.stop();
    }

    /** As the help desk plugin's initial sync reports its start. */
    private static void postStatus(String message, String remarks) throws Exception {
        // Posts status code 200 with the given message and remarks through a fresh ApiImpl.
        ApiImpl.class.getDeclaredConstructor().newInstance().postDCStatustoSDP(200, message, remarks);
    }

    @Test
    void theServiceStatusReachesTheHelpDeskInTheFormItsBuildTakes() throws Exception {
        postStatus("started", "Successfully started");
        // At build 14000 the desk is expected to record code|message| with the remarks left empty.
        assertEquals(Arrays.asList("200|started|"), desk.productStatuses());

        // a help desk older than build 12004 takes the status as a JSON body, with the remarks
        SolutionUtil.getInstance().updateIntegrationParameter("SDP_BUILD_NUMBER", "12000");
        try {
            postStatus("stopped", "Stopped by the admin");
        } finally {
            // Restores 14000 even when the post throws, so later posts see the build that
            // startDesk read.
            SolutionUtil.getInstance().updateIntegrationParameter("SDP_BUILD_NUMBER", "14000");
        }
        assertEquals("200|stopped|Stopped by the admin", desk.productStatuses().get(1));
        // The ticket validation path expected at build 14000.
        assertEquals("api/v3/DCIntegrationServlet", new ApiImpl().urltoValidateSDPticket());
    }

    @Test
    void rolesAreCheckedOnlyFromApiVersion12() throws Exception {
        Long adminLogin;
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery("SELECT LOGIN_ID FROM AaaLogin WHERE NAME = 'admin'")) {
            // The result of rs.next() is not checked, so the test assumes the admin login row
            // exists.
            rs.next();
            adminLogin = rs.getLong(1);
        }
        ApiImpl api = new ApiImpl();
        // At version 1.1 the role list is not checked, so even an unknown role passes.
        assertTrue(api.getRolesAndCheckAuthorization(adminLogin, "NoSuchRole", "1.1"));
        // From 1.3 on a null role list passes, and the outcome turns on the known role in the
        // comma list: RA_Limited is expected to be refused for admin and Inventory_Read to be
        // granted.
        assertTrue(api.getRolesAndCheckAuthorization(adminLogin, null, "1.3"));
        assertFalse(api.getRolesAndCheckAuthorization(adminLogin, "NoSuchRole,RA_Limited", "1.3"));
        assertTrue(api.getRolesAndCheckAuthorization(adminLogin, "NoSuchRole,Inventory_Read", "1.3"));
    }

    @Test
    void eachCallIsCountedForItsModuleAndACallWithoutModuleGetsNoContent() throws Exception {
        HashMap parameters = new HashMap();
        parameters.put("User-Agent", "curl");
        parameters.put("module", "inventory");
        parameters.put("username", "admin");
        JSONObject apiDetails = new JSONObject().put("operationName", "scancomputers").put("request_method", "POST");

        // Two identical calls for module inventory and operation scancomputers, each expected to
        // be answered 200.
        assertEquals(200, new ApiImpl().preInvoker(parameters, apiDetails));
        assertEquals(200, new ApiImpl().preInvoker(parameters, apiDetails));

        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery("SELECT PARAM_VALUE FROM APIMETrackParams WHERE PARAM_NAME LIKE '%inventory.scancomputers'")) {
            assertTrue(rs.next());
            assertEquals(2, rs.getInt(1));
        }
        parameters.remove("module");
        // The same call without a module is expected to get 204.
        assertEquals(204, new ApiImpl().preInvoker(parameters, apiDetails));
    }
}
