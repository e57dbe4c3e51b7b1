/*
 * Drives StatusUpdateServlet over real HTTP. Before every test, an embedded Jetty server on a free
 * port maps the servlet at /statusUpdate while the queue handler runs, and after the test both are
 * stopped. Each test posts an agent-style request whose actionToCall parameter picks the
 * operation, then checks what the request left behind. LFU and CSU results reach the database only
 * after queued processing, so those tests poll the history tables. The POWER test reads the file
 * its report left in the queue folder.
 */
package com.adventnet.sym.webclient.statusupdate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class StatusUpdateServletTest {

    private Server server;

    @BeforeEach
    void start() throws Exception {
        // A fresh temporary server.home is set before the queues start, so each test begins from
        // an empty home.
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        DCQueueHandler.startQueues();
        // Port 0 lets the system choose a free port, which post() reads back from the first
        // connector.
        server = new Server(0);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(StatusUpdateServlet.class, "/statusUpdate");
        server.setHandler(context);
        server.start();
    }

    @AfterEach
    void stop() throws Exception {
        // The server stops before the queues, so no request reaches the servlet after its queues
        // are down.
        server.stop();
        DCQueueHandler.stopQueues();
    }

    /**
     * action is pasted unencoded into the query string, so callers append further parameters after
     * it with & and must keep every value URL-safe.
     */
    private HttpURLConnection post(String action, String contentType, String body) throws Exception {
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + "/statusUpdate?actionToCall=" + action).openConnection();
        connection.setDoOutput(true);
        if (contentType != null) {
            connection.setRequestProperty("Content-Type", contentType);
        }
        // The body is only buffered here; the request goes out when the caller asks for the
        // response code or the input stream.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return connection;
    }

    @Test
    void systemToolRunIsRecordedWithItsTimes() throws Exception {
        // Resource 502 named PC2 in WG is inserted so the posted computerName and domainName match
        // a resource, whose history is then looked up by RESOURCE_ID 502.
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            statement.executeUpdate("INSERT INTO Resource (RESOURCE_ID, NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES (502, 'PC2', 'WG', 1, 1)");
            statement.executeUpdate("INSERT INTO ManagedComputer (RESOURCE_ID, MANAGED_STATUS) VALUES (502, 61)");
        }
        assertEquals(200, post("LFU&computerName=PC2&domainName=WG&customerId=1&osPlatform=1&status=2&remarks=done&configDataID=88&applicationName=diskcleaner"
                + "&fileName=run.log&logFileValid=false&schedulerStartTime=1700000000&toolStartTime=1700000060&toolEndTime=1700000120", null, "cleaned").getResponseCode());
        Criteria latest = new Criteria(Column.getColumn("UpdatedConfigHistory", "RESOURCE_ID"), 502L, QueryConstants.EQUAL);
        // Polls at most 100 times at 100 ms, about 10 seconds, until a history row for resource
        // 502 appears.
        for (int i = 0; i < 100 && DataAccess.get("UpdatedConfigHistory", latest).isEmpty(); i++) {
            Thread.sleep(100);
        }
        Object historyId = DataAccess.get("UpdatedConfigHistory", latest).getFirstValue("UpdatedConfigHistory", "HISTORY_ID");
        // The tool-run row shares the history row's HISTORY_ID; toolStartTime 1700000060 seconds
        // times 1000 gives 1700000060000.
        DataObject run = DataAccess.get("ToolStatusHistory", new Criteria(Column.getColumn("ToolStatusHistory", "HISTORY_ID"), historyId, QueryConstants.EQUAL));
        // the agent posts seconds, the history keeps milliseconds
        assertEquals(1700000060000L, run.getFirstValue("ToolStatusHistory", "EXECUTION_START_TIME"));
        assertEquals(2, DataAccess.get("AppliedConfigHistory", new Criteria(Column.getColumn("AppliedConfigHistory", "HISTORY_ID"), historyId, QueryConstants.EQUAL)).getFirstValue("AppliedConfigHistory", "STATUS"));
    }

    @Test
    void configStatusPostUpdatesTheComputersCollectionStatus() throws Exception {
        // The generated COLLECTION_ID is read back from the same Row after DataAccess.add;
        // ConfigData below is added the same way for its CONFIG_DATA_ID.
        WritableDataObject collection = new WritableDataObject();
        Row row = new Row("Collection");
        row.set("COLLECTION_NAME", "Wallpaper");
        row.set("COLLECTION_STATE", 1);
        collection.addRow(row);
        DataAccess.add(collection);
        Long collectionId = (Long) row.get("COLLECTION_ID");
        WritableDataObject configData = new WritableDataObject();
        Row dataRow = new Row("ConfigData");
        dataRow.set("CONFIG_ID", 1);
        configData.addRow(dataRow);
        DataAccess.add(configData);
        Long configDataId = (Long) dataRow.get("CONFIG_DATA_ID");
        // Every AgentParams element shares AGENT_PARAM_ID 1 and carries one name/value pair:
        // resource 501, the two ids just created, COLL_STATUS 3, STATUS 17 and ERROR_CODE 5.
        String xml = "<DataObject>"
                + "<AgentParams AGENT_PARAM_ID=\"1\" PARAM_NAME=\"RESOURCE_ID\" PARAM_VALUE=\"501\"/>"
                + "<AgentParams AGENT_PARAM_ID=\"1\" PARAM_NAME=\"RESOURCE_TYPE\" PARAM_VALUE=\"1\"/>"
                + "<AgentParams AGENT_PARAM_ID=\"1\" PARAM_NAME=\"COLLECTION_ID\" PARAM_VALUE=\"" + collectionId + "\"/>"
                + "<AgentParams AGENT_PARAM_ID=\"1\" PARAM_NAME=\"COLL_STATUS\" PARAM_VALUE=\"3\"/>"
                + "<AgentParams AGENT_PARAM_ID=\"1\" PARAM_NAME=\"CONFIG_DATA_ID\" PARAM_VALUE=\"" + configDataId + "\"/>"
                + "<AgentParams AGENT_PARAM_ID=\"1\" PARAM_NAME=\"STATUS\" PARAM_VALUE=\"17\"/>"
                + "<AgentParams AGENT_PARAM_ID=\"1\" PARAM_NAME=\"ERROR_CODE\" PARAM_VALUE=\"5\"/></DataObject>";
        assertEquals(200, post("CSU&computerName=PC1&domainName=WG&customerId=1", "application/xml", xml).getResponseCode());
        Criteria criteria = new Criteria(Column.getColumn("CollnToResources", "RESOURCE_ID"), 501L, QueryConstants.EQUAL);
        DataObject status = DataAccess.get("CollnToResources", criteria);
        // status is re-fetched inside the loop because the condition tests that variable; the wait
        // is at most 100 polls of 100 ms.
        for (int i = 0; i < 100 && status.isEmpty(); i++) {
            Thread.sleep(100);
            status = DataAccess.get("CollnToResources", criteria);
        }
        // COLL_STATUS 3 from the XML is expected as STATUS of the row linking 501 to the
        // collection.
        assertEquals(collectionId, status.getFirstValue("CollnToResources", "COLLECTION_ID"));
        assertEquals(3, status.getFirstValue("CollnToResources", "STATUS"));
        Criteria latest = new Criteria(Column.getColumn("UpdatedConfigHistory", "RESOURCE_ID"), 501L, QueryConstants.EQUAL);
        // At most 50 further polls of 100 ms, about 5 seconds, for the history row of the same
        // resource.
        for (int i = 0; i < 50 && DataAccess.get("UpdatedConfigHistory", latest).isEmpty(); i++) {
            Thread.sleep(100);
        }
        Object historyId = DataAccess.get("UpdatedConfigHistory", latest).getFirstValue("UpdatedConfigHistory", "HISTORY_ID");
        Criteria history = new Criteria(Column.getColumn("AppliedConfigHistory", "HISTORY_ID"), historyId, QueryConstants.EQUAL);
        // an agent's status 17 is kept as 6
        assertEquals(6, DataAccess.get("AppliedConfigHistory", history).getFirstValue("AppliedConfigHistory", "STATUS"));
        // ERROR_CODE 5 is expected on the error-code row with the same HISTORY_ID.
        assertEquals(5, DataAccess.get("ConfigHistoryToErrCode", new Criteria(Column.getColumn("ConfigHistoryToErrCode", "HISTORY_ID"), historyId, QueryConstants.EQUAL)).getFirstValue("ConfigHistoryToErrCode", "ERROR_CODE"));
    }

    @Test
    void powerReportIsKeptInItsQueue() throws Exception {
        HttpURLConnection connection = post("POWER&computerName=PC3&domainName=WG&customerId=1", "application/json", "{\"power\":1}");
        // Reading the input stream sends the request and returns the servlet's reply text.
        assertEquals("success", new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        // no processor of the queue is part of this server: the report waits in the queue's folder
        try (var files = Files.list(Path.of(DCQueueHandler.getQueue("power-data").getQueueFolderPath()))) {
            // The file name starts with customerId, computerName and domainName joined by dashes,
            // here 1-PC3-WG-; orElseThrow fails the test when no file matches.
            assertEquals("{\"power\":1}", Files.readString(files.filter(f -> f.getFileName().toString().startsWith("1-PC3-WG-")).findFirst().orElseThrow()));
        }
    }
}
