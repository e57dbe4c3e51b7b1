/*
 * Exercises the handler SdpFactoryProvider returns for help desk user sync, API key checks and
 * account, mapping, branch office and mail server requests. Each request is driven through
 * proxy-built servlet objects, and the JSON the handler writes back is parsed. Tables are seeded
 * and checked through RelationalAPI with the sql helper and through the server's own utility
 * classes. The user test depends on the order of its steps, since each insert or delete changes
 * which outcome the next sync call produces. A temporary server.home is set once before any test
 * runs.
 */
package com.me.dconpremise.webclient.sdp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.me.dconpremise.webclient.sdp.factory.DCRequestHandlerInterface;
import com.me.dconpremise.webclient.sdp.factory.SdpFactoryProvider;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.onpremise.server.mesolutions.util.SolutionUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The help desk's user and key requests, through the handler SdpFactoryProvider picks. */
class DCRequestHandlerTest {

    @BeforeAll
    static void home() throws Exception {
        // The property is set once for the class, before any test, so every read of server.home in
        // this JVM sees a fresh, empty temporary directory.
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
    }

    /**
     * Only getParameter, getMethod and getRequestURI answer, and every other method returns null.
     * A handler that calls a method returning a primitive, such as getContentLength, would hit a
     * NullPointerException when the null is unboxed.
     */
    static HttpServletRequest request(String method, Map<String, String> parameters) {
        return (HttpServletRequest) Proxy.newProxyInstance(DCRequestHandlerTest.class.getClassLoader(), new Class[]{HttpServletRequest.class}, (proxy, m, args) -> {
            switch (m.getName()) {
                // Values reach the handler exactly as written, with no URL decoding, so
                // "Acme%20Corp" arrives with the percent sequence intact.
                case "getParameter": return parameters.get((String) args[0]);
                case "getMethod": return method;
                case "getRequestURI": return "/dcplugin";
                default: return null;
            }
        });
    }

    /**
     * getWriter returns the same PrintWriter on every call, so all output collects in body; every
     * other method returns null.
     */
    static HttpServletResponse response(StringWriter body) {
        // A PrintWriter built on a Writer adds no buffer of its own, so text is in body as soon as
        // it is written and no flush is needed before body.toString().
        PrintWriter writer = new PrintWriter(body);
        return (HttpServletResponse) Proxy.newProxyInstance(DCRequestHandlerTest.class.getClassLoader(), new Class[]{HttpServletResponse.class},
                (proxy, m, args) -> m.getName().equals("getWriter") ? writer : null);
    }

    /**
     * JDBC parameter indexes start at 1, hence i + 1. executeUpdate means this helper is only for
     * statements that change rows, and each call opens and closes its own connection.
     */
    static void sql(String statementText, Object... values) throws Exception {
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = connection.prepareStatement(statementText)) {
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            statement.executeUpdate();
        }
    }

    /**
     * Always sends GET to synchronizePluginUser and parses the whole body as one JSON object. An
     * empty or non-JSON body makes the JSONObject constructor throw, so the test fails here.
     */
    private static JSONObject sync(Map<String, String> parameters) {
        StringWriter body = new StringWriter();
        SdpFactoryProvider.getDCRequestHandler().synchronizePluginUser(request("GET", parameters), response(body));
        return new JSONObject(body.toString());
    }

    @Test
    void helpDeskUsersAreRefusedOrKeptHiddenBeyondTheUserLimitAndHiddenOnesRemoved() throws Exception {
        DCRequestHandlerInterface handler = SdpFactoryProvider.getDCRequestHandler();
        assertNotNull(handler);

        // No HelpDesk rows exist yet, and the add fails with 2002. The same request after the two
        // inserts below gives 2001 instead.
        JSONObject off = sync(Map.of("operation", "addUser", "userName", "jdoe", "role", "Technician"));
        assertEquals(2002, off.getInt("errorCode"));

        sql("INSERT INTO ApplnServerSettings (APPNAME, SERVER, PORT, PROTOCOL, IS_ENABLED) VALUES ('HelpDesk', 'localhost', '8080', 'http', TRUE)");
        sql("INSERT INTO IntegratedApplication (APPLICATION_NAME, STATUS) VALUES ('HelpDesk', 1)");
        // an unlicensed install already has its two users: a new help desk user is refused
        JSONObject refused = sync(Map.of("operation", "addUser", "userName", "JDoe", "role", "Technician"));
        assertEquals("Failure", refused.getString("status"));
        assertEquals(2001, refused.getInt("errorCode"));
        assertNull(DMUserHandler.getLoginIdForUser("jdoe", null));

        // with the bundled integration and asset posting on, the user beyond the limit is kept hidden
        sql("INSERT INTO IntegrationParams (PARAM_NAME, PARAM_VALUE) VALUES ('SDPOD_BUNDLED_INTEGRATION', 'true'), ('SDP_INV_INTEGRATION', 'true')");
        // The request is the same as before; only the two IntegrationParams rows set to 'true'
        // differ, and now the add succeeds with the licence-exceed message.
        JSONObject hiddenAdd = sync(Map.of("operation", "addUser", "userName", "JDoe", "role", "Technician"));
        assertEquals("User License exceed, hence user moved to Integration Managed User. ", hiddenAdd.getString("message"));
        // The login exists with the Technician role and HelpDesk status 1, yet
        // getLoginIdForUserIfActive returns null: the user is present but not active.
        Long jdoe = DMUserHandler.getLoginIdForUser("jdoe", null);
        assertEquals("Technician", DMUserHandler.getRoleForUser(jdoe));
        assertEquals(1L, SolutionUtil.getInstance().getSDPUserStatus(jdoe, "HelpDesk"));
        assertNull(DMUserHandler.getLoginIdForUserIfActive("jdoe", null));
        // Both params are removed so the delete below runs without them.
        sql("DELETE FROM IntegrationParams WHERE PARAM_NAME IN ('SDPOD_BUNDLED_INTEGRATION', 'SDP_INV_INTEGRATION')");

        // a user the help desk keeps hidden (status 1) is deleted when it arrives without a role
        sql("INSERT INTO AaaUser (FIRST_NAME, STATUS) VALUES ('hidden', 'DISABLED')");
        // Each INSERT ... SELECT finds the new row by name, so 'hidden' must be unique in
        // AaaUser.FIRST_NAME and AaaLogin.NAME, or several rows are inserted.
        sql("INSERT INTO AaaLogin (USER_ID, NAME, DOMAINNAME) SELECT USER_ID, 'hidden', '-' FROM AaaUser WHERE FIRST_NAME = 'hidden'");
        sql("INSERT INTO AaaAccount (LOGIN_ID) SELECT LOGIN_ID FROM AaaLogin WHERE NAME = 'hidden'");
        sql("INSERT INTO DCAaaLogin (LOGIN_ID) SELECT LOGIN_ID FROM AaaLogin WHERE NAME = 'hidden'");
        // STATUS 1 is the value the earlier check saw for a user kept hidden beyond the limit.
        sql("INSERT INTO IntegratedApplicationUsers (LOGIN_ID, APPLICATION_ID, STATUS) SELECT l.LOGIN_ID, a.APPLICATION_ID, 1"
                + " FROM AaaLogin l, IntegratedApplication a WHERE l.NAME = 'hidden' AND a.APPLICATION_NAME = 'HelpDesk'");
        // Sent as "Hidden" with no role parameter; afterwards no login remains under "hidden".
        JSONObject deleted = sync(Map.of("operation", "deleteUser", "userName", "Hidden"));
        assertEquals("User Deleted", deleted.getString("message"));
        assertNull(DMUserHandler.getLoginIdForUser("hidden", null));
    }

    @Test
    void aHelpDeskUserWhoseRoleIsUnknownIsNotLeftHalfAdded() {
        // Any exception type passes. The check that follows is what proves no login for rsmith
        // survives the failed add.
        assertThrows(Exception.class, () -> com.me.dconpremise.webclient.sdp.util.DCRequestHandlerUtil.getInstance()
                .addPluginUserToDC(request("GET", Map.of()), "No Such Role", "rsmith", null, "", null));
        assertNull(DMUserHandler.getLoginIdForUser("rsmith", null));
    }

    @Test
    void onlyTheHelpDeskKeysOfAnAdministratorPass() throws Exception {
        // The three keys are all active: admin with scope group 101, admin with scope group 2, and
        // DC-SYSTEM-USER with 101. If a named login is missing, the SELECT inserts nothing and
        // that key is simply unknown.
        sql("INSERT INTO APIKeyDetails (API_KEY, LOGIN_ID, SCOPE_GROUP, IS_ACTIVE) SELECT 'sdp-key', LOGIN_ID, 101, TRUE FROM AaaLogin WHERE NAME = 'admin'");
        sql("INSERT INTO APIKeyDetails (API_KEY, LOGIN_ID, SCOPE_GROUP, IS_ACTIVE) SELECT 'user-key', LOGIN_ID, 2, TRUE FROM AaaLogin WHERE NAME = 'admin'");
        sql("INSERT INTO APIKeyDetails (API_KEY, LOGIN_ID, SCOPE_GROUP, IS_ACTIVE) SELECT 'system-key', LOGIN_ID, 101, TRUE FROM AaaLogin WHERE NAME = 'DC-SYSTEM-USER'");
        DCRequestHandlerInterface handler = SdpFactoryProvider.getDCRequestHandler();

        assertTrue(handler.validateAPIKey(request("GET", Map.of("apiKey", "sdp-key")), response(new StringWriter()), "addUser"));

        StringWriter otherScope = new StringWriter();
        // The same administrator login under the other scope group is refused, and it gets a
        // different message from the non-admin login below.
        assertFalse(handler.validateAPIKey(request("GET", Map.of("apiKey", "user-key")), response(otherScope), "addUser"));
        assertEquals("API key is not Associated to any users", new JSONObject(otherScope.toString()).getString("message"));

        StringWriter notAdmin = new StringWriter();
        assertFalse(handler.validateAPIKey(request("GET", Map.of("apiKey", "system-key")), response(notAdmin), "addUser"));
        assertEquals("Unauthorized User", new JSONObject(notAdmin.toString()).getString("message"));

        // Only the false result is checked; the body written for an unknown key is not read.
        assertFalse(handler.validateAPIKey(request("GET", Map.of("apiKey", "unknown")), response(new StringWriter()), "addUser"));
    }

    @Test
    void accountsTheirMappingBranchOfficesAndMailServerAreTakenAsTheHelpDeskSends() throws Exception {
        DCRequestHandlerInterface handler = SdpFactoryProvider.getDCRequestHandler();
        StringWriter added = new StringWriter();
        // The account is created as "Acme%20Corp" and found again as "acme corp". Both give the
        // same customerID, so the handler's name matching accepts both forms.
        handler.addCustomer(request("GET", Map.of("operation", "addCustomer", "accountName", "Acme%20Corp")), response(added));
        String customerID = new JSONObject(added.toString()).getString("customerID");

        StringWriter found = new StringWriter();
        handler.getCustomerID(request("GET", Map.of("accountName", "acme corp")), response(found));
        assertEquals(customerID, new JSONObject(found.toString()).getString("customerID"));

        StringWriter mapped = new StringWriter();
        // Maps help desk customer 77 for product SDP. The lookup below must return the created
        // customer as the first entry under key 1L.
        handler.updateMapping(request("GET", Map.of("accountName", "Acme Corp", "productName", "SDP", "integratedCustomerId", "77")), response(mapped));
        assertEquals("success", new JSONObject(mapped.toString()).getString("status"));
        assertEquals(Long.valueOf(customerID), com.me.dconpremise.webclient.sdp.util.DCRequestHandlerUtil.getInstance()
                .getAssociatedCustomerID(new Long[]{77L}, com.me.dc.integration.core.IntegrationDBUtil.getIntegrationIdOfIntegrationName("SDP"), false, false, 1).get(1L).get(0));

        StringWriter office = new StringWriter();
        // The remoteOfficeID returned must equal the id BranchOfficeUtil finds for "Pune" under
        // the same customer.
        handler.addBranchOffice(request("GET", Map.of("format", "json", "accountName", "Acme Corp", "remoteOfficeName", "Pune")), response(office));
        JSONObject officeResult = new JSONObject(office.toString());
        assertEquals("Success", officeResult.getString("status"));
        assertEquals(officeResult.getLong("remoteOfficeID"), com.adventnet.sym.server.util.BranchOfficeUtil.getBranchOfficeID("Pune", Long.valueOf(customerID)));

        // The response body is ignored; only the mail setting API's configured flag is checked.
        handler.updateMailserverDetails(request("GET", Map.of("mailServer", "smtp.example.com", "mailPort", "2525")), response(new StringWriter()));
        assertTrue(com.me.devicemanagement.framework.server.factory.ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured());

        StringWriter unmapped = new StringWriter();
        // The mapping is deleted last, after the assertions that need it.
        handler.deleteMapping(request("GET", Map.of("accountName", "Acme Corp", "productName", "SDP")), response(unmapped));
        assertEquals("Mapping deleted", new JSONObject(unmapped.toString()).getString("message"));
    }
}
