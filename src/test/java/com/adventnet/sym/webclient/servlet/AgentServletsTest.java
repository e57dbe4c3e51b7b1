/*
 * Checks three agent-facing servlets in one embedded Jetty server on a free port, with the DC
 * queues running so inventory posts are processed in the background. The certificate servlet
 * returns a distribution server's certificate and key, encrypted. The inventory servlet accepts
 * JSON and XML scan posts, whose results the tests poll for in the database. The copy link servlet
 * serves the agent binary only for a valid purpose token. Files are written under a fresh
 * temporary server home, rows are added through DataAccess or TestRows, and each test uses its own
 * resource ids.
 */
package com.adventnet.sym.webclient.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.authentication.DCPurposeTokenAPIKey;
import com.adventnet.sym.webclient.inventory.InventoryServlet;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.dconpremise.start.TestRows;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AgentServletsTest {
    /**
     * Server and base URL shared by all tests, set once in serve.
     */
    private static Server server;
    private static String base;

    @BeforeAll
    static void serve() throws Exception {
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        // Queues start before the server so posts queued by the inventory servlet are taken up;
        // they are stopped only after the server.
        DCQueueHandler.startQueues();
        server = new Server(0);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(DistributionServerCertficateServlet.class, "/distributionServerCertificate");
        context.addServlet(InventoryServlet.class, "/inventory");
        context.addServlet(AgentCopyLinkServlet.class, "/agentCopyLink");
        server.setHandler(context);
        server.start();
        // Base URL without a path; each test appends its servlet's path.
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
        DCQueueHandler.stopQueues();
    }

    @Test
    void distributionServerGetsItsCertificateAndKeyEncrypted() throws Exception {
        // Files sit under certificates/ds/<customer>/<remote office>, here customer 1 and office
        // 7.
        File dir = new File(System.getProperty("server.home"), "certificates/ds/1/7");
        dir.mkdirs();
        Files.write(new File(dir, "server.crt").toPath(), "ds-certificate".getBytes());
        Files.write(new File(dir, "server.key").toPath(), "ds-key".getBytes());

        HttpURLConnection connection = (HttpURLConnection) new URL(base + "/distributionServerCertificate?customerID=1&remoteOfficeID=7").openConnection();
        // The body is the encrypted certificate and the encrypted key, separated by a comma.
        String[] parts = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8).split(",");
        // Decrypting with the crypto API gives back the contents written to the files.
        assertEquals("ds-certificate", ApiFactoryProvider.getCryptoAPI().decrypt(parts[0], null));
        assertEquals("ds-key", ApiFactoryProvider.getCryptoAPI().decrypt(parts[1], null));

        // Office 8 has no files, so the servlet answers 404.
        connection = (HttpURLConnection) new URL(base + "/distributionServerCertificate?customerID=1&remoteOfficeID=8").openConnection();
        assertEquals(404, connection.getResponseCode());
    }

    @Test
    void fullInventoryPostIsQueuedAndProcessed() throws Exception {
        WritableDataObject scanStatus = new WritableDataObject();
        Row row = new Row("InvClientScanStatus");
        row.set("RESOURCE_ID", 101L);
        row.set("SCAN_STATUS", 0);
        scanStatus.addRow(row);
        // The scan status starts at 0, so a change to 2 can only come from processing this post.
        DataAccess.add(scanStatus);

        // actionToCall=1 with jsonFormat=1 sends a full scan for resource 101 as JSON.
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "/inventory?actionToCall=1&computer=PC1&domain=WG&resourceid=101&customerId=1&scanType=1&jsonFormat=1&auditid=0").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write("{\"InvData\":{}}".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        // the servlet marks the scan queued (5); the inv-data queue then hands it to InvDataProcessor (2)
        Object status = null;
        // Polls every 100 ms for up to 100 tries, about ten seconds, and stops as soon as the
        // status reads 2.
        for (int i = 0; i < 100 && !Integer.valueOf(2).equals(status); i++) {
            Thread.sleep(100);
            status = DataAccess.get("InvClientScanStatus", new Criteria(Column.getColumn("InvClientScanStatus", "RESOURCE_ID"), 101L, QueryConstants.EQUAL)).getFirstValue("InvClientScanStatus", "SCAN_STATUS");
        }
        // Fails if the queue did not finish within that time.
        assertEquals(2, status);
    }

    @Test
    void userSoftwarePostFindsItsComputerThroughTheQueue() throws Exception {
        WritableDataObject scanStatus = new WritableDataObject();
        Row row = new Row("InvClientScanStatus");
        row.set("RESOURCE_ID", 102L);
        row.set("SCAN_STATUS", 0);
        scanStatus.addRow(row);
        DataAccess.add(scanStatus);
        WritableDataObject computer = new WritableDataObject();
        row = new Row("InvComputer");
        row.set("COMPUTER_ID", 102L);
        computer.addRow(row);
        // An InvComputer row with the same id, so the user software post can find its computer.
        DataAccess.add(computer);

        // isUserSW=1 marks a user software scan; jsonFormat=0 sends XML carrying only a user name.
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "/inventory?actionToCall=1&computer=PC2&domain=WG&resourceid=102&customerId=1&scanType=1&isUserSW=1&jsonFormat=0").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/xml");
        try (OutputStream out = connection.getOutputStream()) {
            out.write("<InventoryData><AgentParams PARAM_NAME=\"USER_NAME\" PARAM_VALUE=\"bob\"/></InventoryData>".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        // the servlet names the computer only as the queue's priority reference
        Object status = null;
        // Same ten second poll as the JSON post, waiting for status 2.
        for (int i = 0; i < 100 && !Integer.valueOf(2).equals(status); i++) {
            Thread.sleep(100);
            status = DataAccess.get("InvClientScanStatus", new Criteria(Column.getColumn("InvClientScanStatus", "RESOURCE_ID"), 102L, QueryConstants.EQUAL)).getFirstValue("InvClientScanStatus", "SCAN_STATUS");
        }
        assertEquals(2, status);
    }

    @Test
    void xmlUserSoftwarePostInstallsEachUsersProgramsBesideTheComputersOthers() throws Exception {
        // Computer 103 already has one installed program, 9103, before the post.
        TestRows.add("Resource", "RESOURCE_ID", 103L, "NAME", "PC3", "CUSTOMER_ID", 1L);
        TestRows.add("InvComputer", "COMPUTER_ID", 103L);
        TestRows.add("InvClientScanStatus", "RESOURCE_ID", 103L, "SCAN_STATUS", 0);
        TestRows.add("InvSWInstalled", "COMPUTER_ID", 103L, "SOFTWARE_ID", 9103L);

        HttpURLConnection connection = (HttpURLConnection) new URL(base + "/inventory?actionToCall=1&computer=PC3&domain=WG&resourceid=103&customerId=1&scanType=1&isUserSW=1&jsonFormat=0").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/xml");
        try (OutputStream out = connection.getOutputStream()) {
            // Two programs under different user SIDs: Steam USS with version 2.10.91 at index 1,
            // and Spotify USS without a version at index 2.
            out.write(("<InventoryData><AgentParams PARAM_NAME=\"RESOURCE_ID\" PARAM_VALUE=\"103\"/><AgentParams PARAM_NAME=\"USER_NAME\" PARAM_VALUE=\"dave\"/>"
                    + "<WMIFetchedValue CLASS_ID=\"18\" PROPERTY_ID=\"1801\" INDEX=\"1\" PROPERTY_VALUE=\"Steam USS\" SID=\"S-1-5-21-1103\"/>"
                    + "<WMIFetchedValue CLASS_ID=\"18\" PROPERTY_ID=\"1802\" INDEX=\"1\" PROPERTY_VALUE=\"2.10.91\" SID=\"S-1-5-21-1103\"/>"
                    + "<WMIFetchedValue CLASS_ID=\"18\" PROPERTY_ID=\"1801\" INDEX=\"2\" PROPERTY_VALUE=\"Spotify USS\" SID=\"S-1-5-21-2103\"/></InventoryData>").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        Criteria installed = new Criteria(Column.getColumn("InvSWInstalled", "COMPUTER_ID"), 103L, QueryConstants.EQUAL);
        // Waits up to 1200 tries of 100 ms, two minutes, for three installed rows: the earlier one
        // plus the post's two.
        for (int i = 0; i < 1200 && DataAccess.get("InvSWInstalled", installed).size("InvSWInstalled") < 3; i++) {
            Thread.sleep(100);
        }
        assertEquals(3, DataAccess.get("InvSWInstalled", installed).size("InvSWInstalled"), "the post's two programs are installed beside the earlier one within two minutes");
        // Finds Steam USS by name, version and customer, to check that it is one of the installed
        // programs.
        Criteria steam = new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"), "Steam USS", QueryConstants.EQUAL).and(new Criteria(Column.getColumn("InvSW", "SOFTWARE_VERSION"), "2.10.91", QueryConstants.EQUAL)).and(new Criteria(Column.getColumn("InvSW", "CUSTOMER_ID"), 1L, QueryConstants.EQUAL));
        // isEmpty being false means an installed row with Steam's software id exists for computer
        // 103.
        assertEquals(false, DataAccess.get("InvSWInstalled", installed.and(new Criteria(Column.getColumn("InvSWInstalled", "SOFTWARE_ID"), DataAccess.get("InvSW", steam).getFirstValue("InvSW", "SOFTWARE_ID"), QueryConstants.EQUAL))).isEmpty());
    }

    @Test
    void copyLinkDownloadsTheBranchOfficeAgentOnlyWithAValidKey() throws Exception {
        WritableDataObject branch = new WritableDataObject();
        Row row = new Row("BranchOfficeDetails");
        row.set("BRANCH_OFFICE_NAME", "Head Office");
        row.set("CUSTOMER_ID", 1L);
        branch.addRow(row);
        // The branch id is generated on add and read from the returned data object.
        Long branchId = (Long) DataAccess.add(branch).getFirstValue("BranchOfficeDetails", "BRANCH_OFFICE_ID");
        File agentDir = new File(System.getProperty("server.home"), "agent");
        agentDir.mkdirs();
        Files.write(new File(agentDir, "Agent.exe").toPath(), "agent-binary".getBytes());
        // The key is a copy link purpose token for that branch.
        String key = new DCPurposeTokenAPIKey().generatePurposeToken(DCPurposeTokenAPIKey.COPY_LINK_TOKEN, branchId);

        HttpURLConnection connection = (HttpURLConnection) new URL(base + "/agentCopyLink?os=Windows&encapiKey=" + key).openConnection();
        // The download name is the branch name without its space followed by _Agent.exe, e.g. Head
        // Office gives HeadOffice_Agent.exe.
        assertEquals("HeadOffice_Agent.exe", connection.getHeaderField("X-FileName"));
        assertEquals("agent-binary", new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));

        // Dropping the first four characters makes the key invalid, and this request, sent with a
        // curl user agent, gets 404.
        connection = (HttpURLConnection) new URL(base + "/agentCopyLink?os=Windows&encapiKey=" + key.substring(4)).openConnection();
        connection.setRequestProperty("User-Agent", "curl/8");
        assertEquals(404, connection.getResponseCode());
    }
}
