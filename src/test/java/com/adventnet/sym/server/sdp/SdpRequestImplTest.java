/*
 * Tests the help desk request client, and the features built on it, against one desk reporting
 * build 14000 that every test shares. startDesk saves the HelpDesk settings, the integrated
 * requester name and the build before any test runs, and stopDesk shuts the desk down after them
 * all. The tests cover adding, reading and closing a ticket; form encoding of a legacy XML body;
 * posting queued prohibited-software requests; listing desk accounts and sites for customer
 * mapping; and posting a computer's logged-on user. The database and the desk are shared, so a
 * test that leaves rows behind could change another test's counts.
 */
package com.adventnet.sym.server.sdp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.sym.security.Encoder;
import com.adventnet.sym.server.admin.integration.SDPMSPCustomerListenerImpl;
import com.adventnet.sym.server.admin.integration.SDPMSPROListenerImpl;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.me.devicemanagement.framework.utils.XMLUtils;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.servicedesk.ServiceDeskStandIn;

class SdpRequestImplTest {
    private static ServiceDeskStandIn desk;

    @BeforeAll
    static void startDesk() throws Exception {
        // Built with the plain key that sdpAuthKey below carries in encoded form.
        desk = new ServiceDeskStandIn("tech-key", 14000);
        int port = desk.start(0);
        // the help desk settings and build as the settings page saves them
        Properties settings = new Properties();
        settings.setProperty("serverProtocol", "http");
        settings.setProperty("serverName", "127.0.0.1");
        settings.setProperty("serverPort", String.valueOf(port));
        settings.setProperty("sdpAuthKey", Encoder.convertToBase("tech-key"));
        settings.setProperty("sdpEnabled", "true");
        SolutionUtil.getInstance().addOrUpdateServerSettings("HelpDesk", settings);
        // This requester name is the one addsReadsAndClosesTicketThroughV3 expects on the ticket
        // the desk stores.
        SolutionUtil.getInstance().updateIntegrationParameter("INTEGRATED_SDPUSER", "administrator");
        // Read after the settings are saved, because it contacts the desk those settings point to.
        SolutionUtil.getInstance().getBuildNumberFromSDP();
    }

    @AfterAll
    static void stopDesk() {
        desk.stop();
    }

    @Test
    void addsReadsAndClosesTicketThroughV3() throws Exception {
        Properties ticket = new Properties();
        ticket.setProperty("subject", "Disk full on pc1");
        ticket.setProperty("DESCRIPTION", "C: is full\nclean up");
        String added = HelpDeskFactory.getRequestObject().addRequest(ticket, "ADD_ALERT", true, false);
        // The reply is read as JSON with the new ticket's id at request.id.
        String id = new JSONObject(added).getJSONObject("request").getString("id");

        JSONObject stored = desk.get("requests", Long.parseLong(id));
        // The newline in the description has to survive the round trip unchanged.
        assertEquals("C: is full\nclean up", stored.getString("description"));
        assertEquals("administrator", stored.getJSONObject("requester").getString("name"));

        // closeRequest returns the string success when the desk closes the ticket. For an unknown
        // id such as 99999, it returns the desk's first error code, 4007, instead of throwing.
        assertEquals("success", SdpRequestImpl.getInstance().closeRequest(new Properties(), id));
        String details = HelpDeskFactory.getRequestObject().getRequestDetails(id);
        // Closure is checked from the desk's own answer, request.status.name, not only from
        // closeRequest's result.
        assertEquals("Closed", new JSONObject(details).getJSONObject("request").getJSONObject("status").getString("name"));
        // an unknown ticket answers with the desk's first error code
        assertEquals("4007", SdpRequestImpl.getInstance().closeRequest(new Properties(), "99999"));
    }

    @Test
    void legacyXmlWithFormCharactersArrivesWhole() throws Exception {
        Document doc = XMLUtils.getDocumentBuilderInstance().newDocument();
        // The text holds both characters that are special in a form body: & separates fields and +
        // decodes to a space.
        doc.appendChild(doc.createElement("Note")).setTextContent("R&D + 2 more");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // This URLConnection never opens a socket: connect does nothing, the body goes into a byte
        // buffer and the reply is empty. Only what requestSDP writes is examined.
        URLConnection conn = new URLConnection(new URL("http://127.0.0.1/")) {
            public void connect() {
            }

            public OutputStream getOutputStream() {
                return body;
            }

            public InputStream getInputStream() {
                return new ByteArrayInputStream(new byte[0]);
            }
        };
        Properties note = new Properties();
        note.setProperty("AUTHENTICATION_KEY", Encoder.convertToBase("tech-key"));
        note.setProperty("OPERATION_NAME", "ADD_NOTE");

        SdpRequestImpl.getInstance().requestSDP(conn, doc, note);

        String inputData = null;
        // Splits the captured body on & and URL-decodes the INPUT_DATA field. Worked example: the
        // XML serialises the text as R&amp;D + 2 more. If that value were sent unencoded, the
        // split would cut it at the ampersand and decoding would turn + into a space, so the
        // endsWith check would fail.
        for (String pair : body.toString("UTF-8").split("&")) {
            if (pair.startsWith("INPUT_DATA=")) {
                inputData = URLDecoder.decode(pair.substring("INPUT_DATA=".length()), "UTF-8");
            }
        }
        assertTrue(inputData.endsWith("<Note>R&amp;D + 2 more</Note>"));
    }

    @Test
    void postsQueuedProhibitedSoftwareRequestAndWaitsForApproval() throws Exception {
        try (java.sql.Connection conn = com.adventnet.db.api.RelationalAPI.getInstance().getConnection(); java.sql.Statement st = conn.createStatement()) {
            st.executeUpdate("INSERT INTO Resource (RESOURCE_ID, NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES (9101, 'pc9', 'WG', 1, 1)");
            st.executeUpdate("INSERT INTO InvSWProhibitedExcReq (RESOURCE_ID, SOFTWARE_ID, SOFTWARE_NAME, REQUESTED_USER_NAME, REQUEST_MESSAGE, PSW_APPROVAL_STATUS)"
                    + " VALUES (9101, 77, 'TorBrowser', 'jdoe', 'needed for research', 4)");
        }
        // One pending posting is queued; executeTask is expected to post it and bring PENDINGCOUNT
        // back to 0.
        PendingDataUpdatorTask.getInstance().addorupdatePendingDataPostingSDP(1);

        PendingDataUpdatorTask.getInstance().executeTask(new Properties());

        // Exactly one request may be waiting for approval here, which is why
        // postingAQueuedRequestKeepsItsRequestTime deletes its own row.
        org.json.JSONArray waiting = SdpProhibitSWPost.getInstance().getPendingSDPRequestedIDsForApproval();
        assertEquals(1, waiting.length());
        String requestId = waiting.getJSONObject(0).getString("SDP_REQUEST_ID");
        JSONObject ticket = desk.get("requests", Long.parseLong(requestId));
        // The subject is built from the software name and the computer's domain, WG, not from its
        // name pc9.
        assertEquals("Request to allow the prohibited software TorBrowser on WG", ticket.getString("subject"));
        assertEquals("jdoe", ticket.getJSONObject("requester").getString("name"));
        assertEquals(0L, com.adventnet.persistence.DataAccess.get("PendingDataPostingtoSDP", (com.adventnet.ds.query.Criteria) null)
                .getFirstRow("PendingDataPostingtoSDP").get("PENDINGCOUNT"));
    }

    @Test
    void postingAQueuedRequestKeepsItsRequestTime() throws Exception {
        try (java.sql.Connection conn = com.adventnet.db.api.RelationalAPI.getInstance().getConnection(); java.sql.Statement st = conn.createStatement()) {
            st.executeUpdate("INSERT INTO Resource (RESOURCE_ID, NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES (9102, 'pc10', 'WG', 1, 1)");
            // REQUESTED_AT is set to 1700000000000 explicitly, so the check can tell whether
            // posting overwrote it.
            st.executeUpdate("INSERT INTO InvSWProhibitedExcReq (RESOURCE_ID, SOFTWARE_ID, SOFTWARE_NAME, REQUESTED_USER_NAME, REQUEST_MESSAGE, REQUESTED_AT, PSW_APPROVAL_STATUS)"
                    + " VALUES (9102, 79, 'TorBrowser', 'jdoe', 'needed for research', 1700000000000, 4)");
            PendingDataUpdatorTask.getInstance().addorupdatePendingDataPostingSDP(1);

            PendingDataUpdatorTask.getInstance().executeTask(new Properties());

            // The value is read before the row is deleted, and the delete runs before the
            // assertion, so the row is gone even when the assertion fails.
            Object requestedAt = com.me.devicemanagement.framework.server.util.DBUtil.getValueFromDB("InvSWProhibitedExcReq", "RESOURCE_ID", 9102L, "REQUESTED_AT");
            // the posted request leaves the list that postsQueuedProhibitedSoftwareRequestAndWaitsForApproval counts
            st.executeUpdate("DELETE FROM InvSWProhibitedExcReq WHERE RESOURCE_ID = 9102");
            assertEquals(1700000000000L, requestedAt);
        }
    }

    @Test
    void listsTheDeskAccountsForMapping() throws Exception {
        // Only accounts flagged dcmsp are candidates. Account 6 drops out for the flag and account
        // 7 for the mapping inserted below, leaving account 5.
        desk.add("accounts", new JSONObject().put("id", "5").put("name", "Acme").put("dcmsp", true));
        desk.add("accounts", new JSONObject().put("id", "6").put("name", "Other").put("dcmsp", false));
        // an account already mapped to a customer is not offered again
        desk.add("accounts", new JSONObject().put("id", "7").put("name", "Mapped").put("dcmsp", true));
        try (java.sql.Connection conn = com.adventnet.db.api.RelationalAPI.getInstance().getConnection(); java.sql.Statement st = conn.createStatement()) {
            // The mapping takes its INTEGRATION_ID from the Integrations row named SDP, so it
            // matches whatever id that row holds.
            st.executeUpdate("INSERT INTO IntegratedProductCustomerMapping (CUSTOMER_ID, INTEGRATED_CUSTOMER_ID, INTEGRATION_ID, IS_ACTIVE)"
                    + " SELECT 1, 7, INTEGRATION_ID, TRUE FROM Integrations WHERE INTEGRATION_NAME = 'SDP'");
        }
        Properties customer = new Properties();
        customer.setProperty("IS_MSP_SERVICE_ENABLED", "true");
        // Each entry carries the desk account's name and id under integrationCustomerName and
        // integrationCustomerID.
        List<Map<String, Object>> accounts = new SDPMSPCustomerListenerImpl().getCustomerList(customer);
        assertEquals(1, accounts.size());
        assertEquals("Acme", accounts.get(0).get("integrationCustomerName"));
        assertEquals("5", accounts.get(0).get("integrationCustomerID"));
    }

    @Test
    void listsTheSitesOfTheCustomersDeskAccountForMapping() throws Exception {
        // Customer 2 is mapped below to desk account 8, so only that account's sites are
        // candidates. Site 22 belongs to account 6 and site 23 is already mapped to branch office
        // 1, leaving site 21.
        desk.add("sites", new JSONObject().put("id", "21").put("name", "Globex \u00bb Chennai").put("account", new JSONObject().put("id", 8)));
        desk.add("sites", new JSONObject().put("id", "22").put("name", "Other \u00bb Pune").put("account", new JSONObject().put("id", 6)));
        // a site already mapped to a branch office is not offered again
        desk.add("sites", new JSONObject().put("id", "23").put("name", "Globex \u00bb Mapped").put("account", new JSONObject().put("id", 8)));
        try (java.sql.Connection conn = com.adventnet.db.api.RelationalAPI.getInstance().getConnection(); java.sql.Statement st = conn.createStatement()) {
            st.executeUpdate("INSERT INTO IntegratedProductCustomerMapping (CUSTOMER_ID, INTEGRATED_CUSTOMER_ID, INTEGRATION_ID, IS_ACTIVE)"
                    + " SELECT 2, 8, INTEGRATION_ID, TRUE FROM Integrations WHERE INTEGRATION_NAME = 'SDP'");
            st.executeUpdate("INSERT INTO IntegratedProductRemoteOfficeMapping (BRANCH_OFFICE_ID, INTEGRATED_RO_ID, INTEGRATED_PRODUCT_ID, IS_ACTIVE)"
                    + " SELECT 1, 23, INTEGRATION_ID, TRUE FROM Integrations WHERE INTEGRATION_NAME = 'SDP'");
        }
        Properties customer = new Properties();
        // CUSTOMER_ID is put as a Long, which setProperty could not take because it accepts only
        // strings.
        customer.put("CUSTOMER_ID", 2L);
        customer.setProperty("IS_MSP_SERVICE_ENABLED", "true");
        List<Map<String, Object>> sites = new SDPMSPROListenerImpl().getRemoteOfficeList(customer);
        assertEquals(1, sites.size());
        // The offered name is the part after the » separator, so Globex » Chennai becomes Chennai.
        assertEquals("Chennai", sites.get(0).get("integrationROName"));
        assertEquals("21", sites.get(0).get("integrationROID"));
    }

    @Test
    void userMappingPostsEachComputersLoggedOnUserOnce() throws Exception {
        try (java.sql.Connection conn = com.adventnet.db.api.RelationalAPI.getInstance().getConnection(); java.sql.Statement st = conn.createStatement()) {
            st.executeUpdate("INSERT INTO Resource (RESOURCE_ID, NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES (9201, 'pc21', 'CORP', 1, 1)");
            st.executeUpdate("INSERT INTO ManagedComputer (RESOURCE_ID, FULL_NAME, FQDN_NAME) VALUES (9201, 'pc21.corp.local', 'pc21.corp.local')");
            st.executeUpdate("INSERT INTO Computer (RESOURCE_ID, OS_PLATFORM) VALUES (9201, 1)");
            // ACTIVE_LOGGED_ON_USERS names jsmith as the user logged on to this computer.
            st.executeUpdate("INSERT INTO AgentContact (RESOURCE_ID, ACTIVE_LOGGED_ON_USERS) VALUES (9201, 'jsmith')");
        }
        // Saves post as the SDP_POST_OWNER integration parameter before the task runs.
        SolutionUtil.getInstance().updateIntegrationParameter(SolutionUtil.SDP_POST_OWNER, "post");
        Properties userMapping = new Properties();
        userMapping.setProperty("taskName", "userMapping");

        // The task runs twice with the same input, and only two posts may result. After the first
        // run, jsmith is stored as LAST_LOGGED_ON_USER for resource 9201.
        SDPDCIntegrationTask.getInstance().executeTask(userMapping);
        SDPDCIntegrationTask.getInstance().executeTask(userMapping);

        List<String> posts = desk.legacyPosts();
        assertEquals(2, posts.size());
        // substring(0, 31) is exactly the length of /sdpapi/requester ADD_REQUESTER (17 characters
        // of path, one space and 13 of operation), so this compares the prefix of the first
        // recorded post.
        assertEquals("/sdpapi/requester ADD_REQUESTER", posts.get(0).substring(0, 31));
        // The second post updates the CMDB item with the computer's FQDN and the user.
        assertEquals(true, posts.get(1).startsWith("/api/cmdb/ci update ") && posts.get(1).contains("pc21.corp.local") && posts.get(1).contains("jsmith"));
        assertEquals("jsmith", com.me.devicemanagement.framework.server.util.DBUtil.getValueFromDB("DCSDPUserMapping", "RESOURCE_ID", 9201L, "LAST_LOGGED_ON_USER"));
    }
}
