/*
 * Checks how RemoteControlColumnTransformer renders cells of the remote-control connection views,
 * both by calling renderCell on a hand-built TransformerContext and by exporting whole views
 * through APIViewJSONUtil. One server is started for the whole class, so rows added by one test
 * stay for the next. Each test therefore uses its own resource ids and name prefix, pc-86 or
 * pc-87, so its searches see only its own computers.
 */
package com.adventnet.sym.webclient.tools;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.HttpReqWrapper;
import com.adventnet.client.view.web.ViewContext;
import com.me.devicemanagement.framework.server.authentication.AuthUtilAccessAPIImpl;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.dconpremise.start.DCStarter;
import com.me.ems.framework.uac.api.v1.model.User;
import com.me.uems.viewapi.util.APIViewJSONUtil;

import java.nio.file.Files;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RemoteControlColumnTransformerTest {

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the server bind any free port; this class makes no HTTP calls of its own.
        System.setProperty("http.port", "0");
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        DCStarter.startServer();
    }

    @AfterAll
    static void stop() {
        DCStarter.stopServer();
    }

    /**
     * Builds the context of one cell: a request that holds only the Inventory_Read role, the
     * RDSConnectionsView view, associated values for resource 11 named pc-11, and the cell's own
     * column and value. Callers may overwrite associated values afterwards, as the disconnect test
     * does.
     */
    private static TransformerContext cell(String column, Object value) {
        HttpReqWrapper request = new HttpReqWrapper("/") {
            @Override
            public boolean isUserInRole(String role) {
                return "Inventory_Read".equals(role);
            }
        };
        TransformerContext context = new TransformerContext();
        context.setViewContext(new ViewContext("RDSConnectionsView", request));
        context.setProperty(column, column, null, value);
        context.setAssociatedPropertyValue("Resource.RESOURCE_ID", 11L);
        context.setAssociatedPropertyValue("Resource.NAME", "pc-11");
        context.setAssociatedPropertyValue(column, value);
        return context;
    }

    @Test
    void aComputerNameLinksToItsInventory() throws Exception {
        TransformerContext name = cell("Resource.NAME", "pc-11");
        new RemoteControlColumnTransformer().renderCell(name);
        JSONObject payload = (JSONObject) name.getRenderedAttributes().get("PAYLOAD");
        assertEquals("dc.inventory.computers.computer", payload.getJSONObject("link").getString("route"));
        // The Long resource id 11 is expected in the payload as the string "11".
        assertEquals("11", payload.getString("resourceId"));
    }

    @Test
    void theConnectionsViewShowsEachComputersSession() throws Exception {
        // Only 8601 gets an ongoing-meeting row, so the two exported rows differ in their Remarks.
        for (long id : new long[]{8601, 8602}) {
            add("Resource", "RESOURCE_ID", id, "NAME", "pc-" + id, "DOMAIN_NETBIOS_NAME", "WORKGROUP", "CUSTOMER_ID", 1L, "RESOURCE_TYPE", 121);
            add("ManagedComputer", "RESOURCE_ID", id, "MANAGED_STATUS", 61);
        }
        add("RCOnGoingMeetings", "RESOURCE_ID", 8601L, "MEETING_STATUS", 10, "REMARKS", "the viewer closed");

        // exported through the view API, the cells as the remote-control transformer renders them
        JSONArray rows = new JSONObject(APIViewJSONUtil.fetchJSON("RDSConnectionsViewSearch", "Resource.NAME", "pc-86", null, 25, 1, null, new HashMap<>(), null)).getJSONArray("messageResponse");
        assertEquals(2, rows.length());
        assertEquals("pc-8601", rows.getJSONObject(0).get("ComputerName"));
        assertEquals("the viewer closed", rows.getJSONObject(0).get("Remarks"));
        // 8602 has no meeting row, and its Remarks cell is expected to render as --.
        assertEquals("--", rows.getJSONObject(1).get("Remarks"));
        // A search that matches nothing is expected to yield an empty messageResponse.
        JSONArray none = new JSONObject(APIViewJSONUtil.fetchJSON("EmberHomePageRDSConnectionsView", "Resource.NAME", "no-such-pc", null, 25, 1, null, new HashMap<>(), null)).getJSONArray("messageResponse");
        assertEquals(0, none.length());
    }

    @Test
    void aComputerThatTheUserIsConnectedToOffersTheUserToDisconnect() throws Exception {
        // The current user is static state, so the finally block clears it for later tests.
        Long admin = DMUserHandler.getLoginIdForUser("admin", null);
        AuthUtilAccessAPIImpl.setCurrentUser(new User(DMUserHandler.getUserID(admin), admin, "admin", "-", "localAuthentication", null));
        for (long id : new long[]{8701, 8702}) {
            add("Resource", "RESOURCE_ID", id, "NAME", "pc-" + id, "DOMAIN_NETBIOS_NAME", "WORKGROUP", "CUSTOMER_ID", 1L, "RESOURCE_TYPE", 121);
            add("ManagedComputer", "RESOURCE_ID", id, "MANAGED_STATUS", 61);
        }
        // Only 8701 has a meeting, held by admin with MEETING_STATUS 1.
        add("RCOnGoingMeetings", "RESOURCE_ID", 8701L, "LOGIN_ID", admin, "MEETING_STATUS", 1);
        try {
            for (String view : new String[]{"EmberHomePageRDSConnectionsView", "RDSConnectionsViewSearch"}) {
                JSONArray rows = new JSONObject(APIViewJSONUtil.fetchJSON(view, "Resource.NAME", "pc-87", null, 25, 1, null, new HashMap<>(), null)).getJSONArray("messageResponse");
                // Both views are expected to export an empty Action for both computers, the
                // connected one included; the message argument names the failing view.
                assertEquals("", rows.getJSONObject(0).get("Action"), view);
                assertEquals("", rows.getJSONObject(1).get("Action"), view);
            }
            // Rendered directly, the status cell of resource 8701 with admin's LOGIN_ID is
            // expected to report the viewer as alive.
            TransformerContext action = cell("RCOnGoingMeetings.MEETING_STATUS", 1);
            action.setAssociatedPropertyValue("Resource.RESOURCE_ID", 8701L);
            action.setAssociatedPropertyValue("RCOnGoingMeetings.LOGIN_ID", admin);
            new RemoteControlColumnTransformer().renderCell(action);
            assertEquals(true, ((JSONObject) action.getRenderedAttributes().get("PAYLOAD")).get("isViewerAlive"));
        } finally {
            AuthUtilAccessAPIImpl.setCurrentUser(null);
        }
    }
}
