/*
 * Checks AgentAuthPropsServlet, deployed alone in an embedded Jetty server on a free port. A POST
 * with computer, domain, customer and optional branch registers an agent and returns JSON auth
 * properties, or 403 for an unknown branch. A request with actions=10 returns the approval status
 * of a resource. All tests share the server and its stored rows, so each uses its own customer,
 * branch and computer names.
 */
package com.adventnet.sym.webclient.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.util.SoMApprovalUtil;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AgentAuthPropsServletTest {
    private static Server server;
    private static String base;

    @BeforeAll
    static void serve() throws Exception {
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        // Port 0 picks a free port, which is read back from the first connector once the server
        // has started.
        server = new Server(0);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(AgentAuthPropsServlet.class, "/agentAuthProps");
        server.setHandler(context);
        server.start();
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/agentAuthProps";
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    /**
     * Sends an empty POST with the parameters in the query string; closing the output stream
     * completes the body.
     */
    private static HttpURLConnection post(String query) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "?" + query).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().close();
        return connection;
    }

    /**
     * Adds a branch row through DataAccess with the given customer and master agent flag.
     */
    private static void addBranch(Long branchId, Long customerId, boolean hasMasterAgent) throws Exception {
        WritableDataObject branch = new WritableDataObject();
        Row row = new Row("BranchOfficeDetails");
        row.set("BRANCH_OFFICE_ID", branchId);
        row.set("BRANCH_OFFICE_NAME", "Branch" + branchId);
        row.set("CUSTOMER_ID", customerId);
        row.set("HAS_MASTERAGENT", hasMasterAgent);
        branch.addRow(row);
        DataAccess.add(branch);
    }

    @Test
    void remoteOfficeAgentIsAddedAndGetsItsAuthProps() throws Exception {
        addBranch(7001L, 1L, true);

        // Branch 7001 exists with a master agent, so registration succeeds.
        HttpURLConnection connection = post("ComputerName=PC7001&DomainName=WG&CustomerId=1&Branchid=7001");
        assertEquals(200, connection.getResponseCode());
        JSONObject props = new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertEquals("success", props.getString("status"));
        // The returned resource id is then used to ask for its approval status.
        assertFalse(props.getString("resourceId").isEmpty());

        // A plain GET with actions=10 reads the status; the new agent reads as 1.
        connection = (HttpURLConnection) new URL(base + "?actions=10&CustomerId=1&ResourceID=" + props.getString("resourceId")).openConnection();
        assertEquals(1, new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getInt("approvalStatus"));
    }

    @Test
    void agentWithoutBranchGetsItsAuthProps() throws Exception {
        // Without Branchid, the agent is still registered and gets a success status.
        HttpURLConnection connection = post("ComputerName=PC7004&DomainName=WG&CustomerId=1");
        assertEquals(200, connection.getResponseCode());
        assertEquals("success", new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("status"));
    }

    @Test
    void unknownRemoteOfficeIsRefused() throws Exception {
        // Branch 7999 was never added, so the servlet refuses with 403.
        assertEquals(403, post("ComputerName=PC7002&DomainName=WG&CustomerId=1&Branchid=7999").getResponseCode());
    }

    @Test
    void approvalStatusIsReadWhereDevicesWaitForApproval() throws Exception {
        // Approval is turned on for customer 2 before a waiting computer with status 3 is added.
        SoMApprovalUtil.getInstance().associateApprovalSettings(2L, "true");
        WritableDataObject waiting = new WritableDataObject();
        Row row = new Row("SomYetToApproveComputers");
        row.set("RESOURCE_ID", 9001L);
        row.set("CUSTOMER_ID", 2L);
        row.set("STATUS", 3);
        waiting.addRow(row);
        DataAccess.add(waiting);

        assertEquals(3, approvalStatus("CustomerId=2&ResourceID=9001"));
        // A resource without a waiting row reads as -1.
        assertEquals(-1, approvalStatus("CustomerId=2&ResourceID=9002"));
    }

    @Test
    void agentWaitingForApprovalIsRecordedWithItsCustomerAndBranch() throws Exception {
        // Customer 3 has approval turned on and a branch without a master agent.
        SoMApprovalUtil.getInstance().associateApprovalSettings(3L, "true");
        addBranch(7003L, 3L, false);

        // Reading the response code makes the request happen. The agent is then expected in
        // SomYetToApproveComputers with status 3, its customer and its branch.
        post("ComputerName=PC7003&DomainName=WG&CustomerId=3&Branchid=7003").getResponseCode();
        DataObject waiting = DataAccess.get("SomYetToApproveComputers", new Criteria(Column.getColumn("SomYetToApproveComputers", "NAME"), "PC7003", QueryConstants.EQUAL));
        assertEquals(3L, waiting.getFirstValue("SomYetToApproveComputers", "CUSTOMER_ID"));
        assertEquals(7003L, waiting.getFirstValue("SomYetToApproveComputers", "BRANCH_OFFICE_ID"));
        assertEquals(3, waiting.getFirstValue("SomYetToApproveComputers", "STATUS"));
    }

    /**
     * Sends actions=10 with the given query and returns the approvalStatus field of the JSON
     * reply.
     */
    private static int approvalStatus(String query) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "?actions=10&" + query).openConnection();
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getInt("approvalStatus");
    }
}
