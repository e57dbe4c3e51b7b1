/*
 * Runs the ServiceNow integration end to end against one ServiceNowStandIn instance that all tests
 * share. startInstance points ServiceNowUtil's baseURL and encryptedAuthKey parameters at that
 * instance once. Each test then seeds database rows or instance records, calls one entry point,
 * and checks what the instance received and what the ServiceNowInvComputer mapping table holds.
 * The entry points are the servicenow-data queue, ServiceNowDataProcessor.processData called
 * directly, ServiceNowDataSyncHandlerTask.executeTask and
 * ServiceNowInvDataHandler.deleteComputersFromServiceNow. Integration flags are set through the
 * ServiceNowUtil singleton and no test resets them, so most tests set the flags they need first.
 * Each test uses its own resource IDs so that its rows can sit beside other tests' rows in the
 * shared tables and import sets.
 */
package com.adventnet.sym.server.integration.servicenow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.sym.server.integration.servicenow.util.ServiceNowUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.servicenow.ServiceNowStandIn;

class ServiceNowDataProcessorTest {

    /**
     * The same value builds the instance and, encrypted, becomes encryptedAuthKey, so the
     * credentials the integration sends match the ones the instance was created with.
     */
    private static final String AUTHORIZATION = "Basic c25vdzpzZWNyZXQ=";
    /**
     * Static and shared by every test, so import-set rows and records added by one test are still
     * visible to the tests that run after it.
     */
    private static ServiceNowStandIn instance;

    @BeforeAll
    static void startInstance() throws Exception {
        instance = new ServiceNowStandIn(AUTHORIZATION);
        instance.start(0);
        instance.trustIt();
        // The base URL is read only after start, so the integration targets whatever address the
        // started instance reports.
        ServiceNowUtil.getInstance().updateServiceNowParameter("baseURL", instance.getBaseURL());
        // The key is stored only in encrypted form; the integration has to decrypt it to build the
        // header that the instance checks.
        ServiceNowUtil.getInstance().updateServiceNowParameter("encryptedAuthKey", ApiFactoryProvider.getCryptoAPI().encrypt(AUTHORIZATION, 9));
    }

    @AfterAll
    static void stopInstance() {
        instance.stop();
    }

    @Test
    void fullScanQueuedForServiceGraphIsPostedToEachImportSet() throws Exception {
        // With the service-graph flag on, the full scan below is expected to reach the per-class
        // import sets that the assertions read.
        ServiceNowUtil.getInstance().updateServiceNowParameter("IS_SERVICE_GRAPH_ENABLED", "true");
        // AgentParams is an array of PARAM_NAME/PARAM_VALUE pairs built by param(). The other keys
        // hold lists of property-to-value maps, and class 18 nests its list one level deeper under
        // "1".
        JSONObject scan = new JSONObject()
                .put("AgentParams", new JSONArray().put(param("RESOURCE_ID", "101")).put(param("COMPUTER_NAME", "pc-1")).put(param("DOMAIN_NETBIOS_NAME", "WORKGROUP")))
                .put("1", new JSONArray().put(new JSONObject().put("101", "Windows 11 Pro")))
                .put("2", new JSONArray().put(new JSONObject().put("206", "SN-123").put("202", "Latitude 7440").put("203", "17179869184")))
                .put("22", new JSONArray().put(new JSONObject().put("2201", "Ethernet").put("2202", "00:11:22:33:44:55").put("2203", "10.0.0.5,10.0.0.6").put("2204", "255.255.255.0")))
                .put("18", new JSONObject().put("1", new JSONArray().put(new JSONObject().put("1801", "7-Zip").put("1802", "23.01").put("1804", "0"))))
                .put("8", new JSONArray().put(new JSONObject().put("801", "disk0").put("805", "500107862016")));
        DCQueueData qData = new DCQueueData();
        qData.fileName = "101-full-scan.json";
        qData.postTime = System.currentTimeMillis();
        qData.queueDataType = ServiceNowConstants.JSON_FULL_DATA;
        // The queue needs to be running before addToQueue, otherwise nothing consumes the posted
        // scan.
        DCQueueHandler.startQueues();

        // Processing happens off this thread, so the result can only be observed by polling the
        // mapping table.
        DCQueueHandler.addToQueue("servicenow-data", qData, scan.toString());

        // Waits at most 100 × 100 ms = 10 s for the mapping row. If the row never appears the loop
        // simply ends and the assertions below fail.
        for (int wait = 0; wait < 100 && sysIdOf(101L) == null; wait++) {
            Thread.sleep(100);
        }
        List<JSONObject> computers = instance.getImportSetRows("x_manen_sgec_meec_computer");
        assertEquals(1, computers.size());
        assertEquals("pc-1", computers.get(0).getString("u_name"));
        assertEquals("SN-123", computers.get(0).getString("u_serial_number"));
        // The expected value is the posted figure divided by 1024 twice: 17179869184 / 1048576 =
        // 16384.
        assertEquals("16384", computers.get(0).getString("u_ram"));
        // The expected value keeps a trailing comma after the last address.
        assertEquals("10.0.0.5,10.0.0.6,", computers.get(0).getString("u_ip_address"));
        assertEquals("7-Zip", instance.getImportSetRows("x_manen_sgec_meec_software").get(0).getString("u_name"));
        assertEquals(1, instance.getImportSetRows("x_manen_sgec_meec_network_adapter").size());
        // Two rows, one for each comma-separated address in the adapter's single entry.
        assertEquals(2, instance.getImportSetRows("x_manen_sgec_meec_ip_address").size());
        assertEquals("disk0", instance.getImportSetRows("x_manen_sgec_meec_disk").get(0).getString("u_name"));
        // The mapping row holds the literal "true" after a service-graph post, rather than a
        // record sys_id.
        assertEquals("true", sysIdOf(101L));
    }

    @Test
    void xmlScanIsReadFromItsRowsBeforePosting() throws Exception {
        ServiceNowUtil.getInstance().updateServiceNowParameter("IS_SERVICE_GRAPH_ENABLED", "true");
        DCQueueData qData = new DCQueueData();
        qData.queueDataType = ServiceNowConstants.XML_FULL_DATA;
        // The XML form carries the same data as AgentParams elements plus one WMIFetchedValue
        // element per property. The two class 18 elements differ in INDEX, so they stand for two
        // separate software entries.
        qData.queueData = "<InventoryData><AgentParams PARAM_NAME=\"RESOURCE_ID\" PARAM_VALUE=\"301\"/>"
                + "<AgentParams PARAM_NAME=\"COMPUTER_NAME\" PARAM_VALUE=\"pc-301\"/>"
                + "<WMIFetchedValue CLASS_ID=\"2\" PROPERTY_ID=\"206\" INDEX=\"1\" PROPERTY_VALUE=\"SN-301\"/>"
                + "<WMIFetchedValue CLASS_ID=\"18\" PROPERTY_ID=\"1801\" INDEX=\"1\" PROPERTY_VALUE=\"Notepad++\"/>"
                + "<WMIFetchedValue CLASS_ID=\"18\" PROPERTY_ID=\"1801\" INDEX=\"2\" PROPERTY_VALUE=\"Git\"/></InventoryData>";

        // Called directly, so processing finishes before the next line runs and no polling is
        // needed.
        new ServiceNowDataProcessor().processData(qData);

        // The import set is shared across tests, so rows are filtered by resource ID. get() throws
        // if this computer posted nothing.
        JSONObject computer = instance.getImportSetRows("x_manen_sgec_meec_computer").stream().filter(row -> "301".equals(row.optString("u_resource_id"))).findFirst().get();
        assertEquals("pc-301", computer.getString("u_name"));
        assertEquals("SN-301", computer.getString("u_serial_number"));
        // Two rows, one for each INDEX of class 18 in the XML.
        assertEquals(2, instance.getImportSetRows("x_manen_sgec_meec_software").stream().filter(row -> "301".equals(row.optString("u_resource_id"))).count());
        assertEquals("true", sysIdOf(301L));
    }

    @Test
    void diffScanWithRemovedSoftwareStillNamesTheComputerOnItsDiskRows() throws Exception {
        ServiceNowUtil.getInstance().updateServiceNowParameter("IS_SERVICE_GRAPH_ENABLED", "true");
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            // Seeds the mapping row with the same "true" SYS_ID that a service-graph full post
            // leaves behind, so computer 801 starts out already mapped.
            statement.executeUpdate("INSERT INTO ServiceNowInvComputer (COMPUTER_ID, SYS_ID) VALUES (801, 'true')");
        }
        DCQueueData qData = new DCQueueData();
        qData.queueDataType = ServiceNowConstants.JSON_DIFF_DATA;
        // In this diff payload the software list sits under "1" and the disk list under "0". The
        // computer name appears only in AgentParams.
        qData.queueData = new JSONObject()
                .put("AgentParams", new JSONArray().put(param("RESOURCE_ID", "801")).put(param("COMPUTER_NAME", "pc-801")))
                .put("18", new JSONObject().put("1", new JSONArray().put(new JSONObject().put("1801", "OldApp").put("1802", "1.0"))))
                .put("8", new JSONObject().put("0", new JSONArray().put(new JSONObject().put("801", "disk1")))).toString();

        new ServiceNowDataProcessor().processData(qData);

        JSONObject disk = instance.getImportSetRows("x_manen_sgec_meec_disk").stream().filter(row -> "801".equals(row.optString("u_resource_id"))).findFirst().get();
        // The disk row has to pick up the name from AgentParams, since the disk entry itself
        // carries only a disk name.
        assertEquals("pc-801", disk.getString("u_computer_name"));
    }

    @Test
    void syncTaskMapsComputersOfTheInstanceToTheirSysIds() throws Exception {
        // Service graph is off and the ServiceNow flag is on for this test.
        ServiceNowUtil.getInstance().updateServiceNowParameter("IS_SERVICE_GRAPH_ENABLED", "false");
        ServiceNowUtil.getInstance().updateServiceNowParameter("IS_SERVICENOW_ENABLED", "true");
        DCQueueHandler.startQueues();
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            // Two local computers, 202 and 203, with names, domains and serial numbers in the
            // three tables below.
            statement.executeUpdate("INSERT INTO Resource (RESOURCE_ID, NAME, DOMAIN_NETBIOS_NAME) VALUES (202, 'pc-2', 'WORKGROUP'), (203, 'pc-3', 'WORKGROUP')");
            statement.executeUpdate("INSERT INTO ManagedComputer (RESOURCE_ID, FULL_NAME) VALUES (202, 'pc-2'), (203, 'pc-3')");
            statement.executeUpdate("INSERT INTO InvComputer (COMPUTER_ID, SERVICETAG) VALUES (202, 'SN-202'), (203, 'SN-203')");
        }
        // Only pc-2 has a matching record. laptop-9 matches no local computer and pc-3 has no
        // record at all.
        String sysId = instance.addRecord("cmdb_ci_computer", Map.of("name", "pc-2", "serial_number", "SN-202"));
        instance.addRecord("cmdb_ci_computer", Map.of("name", "laptop-9", "serial_number", "SN-999"));

        new ServiceNowDataSyncHandlerTask().executeTask(new Properties());

        // 202 gets the sys_id of its matching record, and 203 stays unmapped because no record
        // matches it.
        assertEquals(sysId, sysIdOf(202L));
        assertNull(sysIdOf(203L));
    }

    @Test
    void syncTaskPushesTheSoftwareUsageFromAFreshStartThenOnlyNewerRows() throws Exception {
        // All three flags have to be on for the usage push this test checks.
        ServiceNowUtil.getInstance().updateServiceNowParameter("IS_SERVICE_GRAPH_ENABLED", "true");
        ServiceNowUtil.getInstance().updateServiceNowParameter("IS_SOFTWARE_USAGE_ENABLED", "true");
        ServiceNowUtil.getInstance().updateServiceNowParameter("IS_SAM_ENABLED", "true");
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            statement.executeUpdate("INSERT INTO ManagedComputer (RESOURCE_ID, FULL_NAME) VALUES (401, 'pc-401')");
            statement.executeUpdate("INSERT INTO InvComputer (COMPUTER_ID, SERVICETAG) VALUES (401, 'SN-401')");
            statement.executeUpdate("INSERT INTO AppDefinitionDetails (APP_DEFINITION_ID, FILE_NAME) VALUES (1, 'excel.exe'), (2, 'old.exe')");
            statement.executeUpdate("INSERT INTO InvSoftwareMeteringUsers (COMPONENT_ID, RESOURCE_ID, USER_NAME, DOMAIN) VALUES (11, 401, 'alice', 'WORKGROUP')");
            // Two usage rows for computer 401, with UPDATED_TIME 2000 and 500, both linked to user
            // component 11.
            statement.executeUpdate("INSERT INTO InvSoftwareMeteringUsage (RESOURCE_ID, APP_DEFINITION_ID, USER_COMPONENT_ID, LAST_USED, UPDATED_TIME) VALUES (401, 1, 11, 1797000000000, 2000), (401, 2, 11, 1700000000000, 500)");
        }
        // The import-set rows for this push are looked up by this URI rather than by a table name.
        String uri = "/api/x_manen_sgec/software_usage/updateSoftwareUsage";

        // The first run starts from nothing and pushes both usage rows, so two rows are received.
        new ServiceNowDataSyncHandlerTask().executeTask(new Properties());
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            // Moves app definition 1's UPDATED_TIME a minute past the current time, so it is newer
            // than anything the first run could have seen.
            statement.executeUpdate("UPDATE InvSoftwareMeteringUsage SET UPDATED_TIME = " + (System.currentTimeMillis() + 60000) + " WHERE APP_DEFINITION_ID = 1");
        }
        // The second run pushes only the row that changed, which brings the total to 2 + 1 = 3.
        new ServiceNowDataSyncHandlerTask().executeTask(new Properties());

        assertEquals(3, instance.getImportSetRows(uri).size());
        // Index 2 is the row from the second run, so it must carry app definition 1's file name
        // and computer 401's serial number.
        assertEquals("excel.exe", instance.getImportSetRows(uri).get(2).getString("filename"));
        assertEquals("SN-401", instance.getImportSetRows(uri).get(2).getString("serial_number"));
    }

    @Test
    void soapPushOfTwoComputersSharingASoftwareStoresOneInstallationEach() throws Exception {
        // Service graph is off for this test.
        ServiceNowUtil.getInstance().updateServiceNowParameter("IS_SERVICE_GRAPH_ENABLED", "false");
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            statement.executeUpdate("INSERT INTO Resource (RESOURCE_ID, NAME, DOMAIN_NETBIOS_NAME) VALUES (601, 'pc-601', 'WORKGROUP'), (602, 'pc-602', 'WORKGROUP')");
            statement.executeUpdate("INSERT INTO ManagedComputer (RESOURCE_ID, FULL_NAME) VALUES (601, 'pc-601'), (602, 'pc-602')");
            statement.executeUpdate("INSERT INTO InvComputer (COMPUTER_ID, SERVICETAG) VALUES (601, 'SN-601'), (602, 'SN-602')");
            statement.executeUpdate("INSERT INTO InvSW (SOFTWARE_ID, SOFTWARE_NAME, SOFTWARE_VERSION) VALUES (61, 'Git', '2.44')");
            // One software entry installed on both computers, each installation with its own
            // COMPONENT_ID.
            statement.executeUpdate("INSERT INTO InvSWInstalled (COMPUTER_ID, SOFTWARE_ID, COMPONENT_ID) VALUES (601, 61, 6011), (602, 61, 6021)");
        }
        for (String resourceId : new String[] {"601", "602"}) {
            DCQueueData qData = new DCQueueData();
            qData.queueDataType = ServiceNowConstants.JSON_FULL_DATA;
            // AgentParams is a bare object holding only the resource ID here. Everything else is
            // expected to come from the rows seeded above.
            qData.queueData = new JSONObject().put("AgentParams", new JSONObject().put("RESOURCE_ID", resourceId)).toString();
            new ServiceNowDataProcessor().processData(qData);
        }

        // GROUP_CONCAT joins every COMPONENT_ID for the computer. A single value means exactly one
        // row, and it is the computer's own installation, not the other computer's.
        assertEquals("6011", value("SELECT GROUP_CONCAT(COMPONENT_ID) FROM ServiceNowInvSWInstalled WHERE COMPUTER_ID = 601"));
        assertEquals("6021", value("SELECT GROUP_CONCAT(COMPONENT_ID) FROM ServiceNowInvSWInstalled WHERE COMPUTER_ID = 602"));
    }

    @Test
    void soapPushUpdatesAComputerTheInstanceHoldsByNameAndDomainOrBySerialNumber() throws Exception {
        ServiceNowUtil.getInstance().updateServiceNowParameter("IS_SERVICE_GRAPH_ENABLED", "false");
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            statement.executeUpdate("INSERT INTO Resource (RESOURCE_ID, NAME, DOMAIN_NETBIOS_NAME) VALUES (701, 'pc-701', 'WORKGROUP'), (702, 'pc-702', 'WORKGROUP')");
            statement.executeUpdate("INSERT INTO ManagedComputer (RESOURCE_ID, FULL_NAME) VALUES (701, 'pc-701'), (702, 'pc-702')");
            statement.executeUpdate("INSERT INTO InvComputer (COMPUTER_ID, SERVICETAG) VALUES (701, 'SN-701'), (702, 'SN-702')");
        }
        // One record matches 701 by name and domain, the other matches 702 only by serial number
        // and carries a different name.
        String byName = instance.addRecord("cmdb_ci_computer", Map.of("name", "pc-701", "os_domain", "WORKGROUP"));
        String bySerial = instance.addRecord("cmdb_ci_computer", Map.of("name", "old-702", "serial_number", "SN-702"));
        // The record count taken before the pushes, used to show later that neither push created a
        // record.
        int records = instance.getRecords("cmdb_ci_computer").size();
        for (String resourceId : new String[] {"701", "702"}) {
            DCQueueData qData = new DCQueueData();
            qData.queueDataType = ServiceNowConstants.JSON_FULL_DATA;
            qData.queueData = new JSONObject().put("AgentParams", new JSONObject().put("RESOURCE_ID", resourceId)).toString();
            new ServiceNowDataProcessor().processData(qData);
        }

        // The count is unchanged, so both computers updated existing records instead of adding new
        // ones.
        assertEquals(records, instance.getRecords("cmdb_ci_computer").size());
        assertEquals(byName, sysIdOf(701L));
        assertEquals(bySerial, sysIdOf(702L));
        // The record matched by serial number now carries the local name pc-702 instead of
        // old-702.
        assertEquals("pc-702", instance.getRecords("cmdb_ci_computer").stream().filter(record -> bySerial.equals(record.get("sys_id"))).findFirst().get().get("name"));
    }

    @Test
    void aDeletedComputerIsDeletedFromTheInstanceAndItsMappingDropped() throws Exception {
        String sysId = instance.addRecord("cmdb_ci_computer", Map.of("name", "pc-501", "serial_number", "SN-501"));
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            // Maps computer 501 to the record just added, so the delete can find that record by
            // its sys_id.
            statement.executeUpdate("INSERT INTO ServiceNowInvComputer (COMPUTER_ID, SYS_ID) VALUES (501, '" + sysId + "')");
        }

        ServiceNowInvDataHandler.getInstance().deleteComputersFromServiceNow(List.of(501L));

        // No record with that sys_id remains on the instance.
        assertEquals(0, instance.getRecords("cmdb_ci_computer").stream().filter(record -> sysId.equals(record.get("sys_id"))).count());
        // The local mapping row is removed as well.
        assertNull(sysIdOf(501L));
    }

    /**
     * Builds one AgentParams entry in the array form used by the JSON scans.
     */
    private static JSONObject param(String name, String value) {
        return new JSONObject().put("PARAM_NAME", name).put("PARAM_VALUE", value);
    }

    /**
     * Returns null when the computer has no mapping row.
     */
    private static String sysIdOf(Long computerId) throws Exception {
        return value("SELECT SYS_ID FROM ServiceNowInvComputer WHERE COMPUTER_ID = " + computerId);
    }

    /**
     * Returns the first column of the first row, or null when the query returns no rows. Each call
     * opens and closes its own connection.
     */
    private static String value(String sql) throws Exception {
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement();
             ResultSet resultSet = statement.executeQuery(sql)) {
            return resultSet.next() ? resultSet.getString(1) : null;
        }
    }
}
