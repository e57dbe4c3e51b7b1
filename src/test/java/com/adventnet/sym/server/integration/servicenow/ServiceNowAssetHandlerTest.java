package com.adventnet.sym.server.integration.servicenow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.integration.servicenow.util.ServiceNowUtil;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.me.dconpremise.start.DCStarter;
import com.me.dconpremise.start.TestRows;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.servicenow.ServiceNowStandIn;

class ServiceNowAssetHandlerTest {

    private static final String AUTHORIZATION = "Basic c25vdzpzZWNyZXQ=";
    private static final String SOFTWARE = ",\"18\":[{\"1801\":\"7-Zip\",\"1802\":\"23.01\"}]";
    /** A scan's 1000 programs: the inventory is busy with it for a while. */
    private static final String MANY_PROGRAMS = IntStream.range(0, 1000).mapToObj(i -> "{\"1801\":\"App " + i + "\",\"1802\":\"1." + i + "\"}")
            .collect(Collectors.joining(",", ",\"18\":[", "]"));

    private ServiceNowStandIn instance;
    private int port;

    @BeforeEach
    void startInstanceAndServer() throws Exception {
        instance = new ServiceNowStandIn(AUTHORIZATION);
        instance.start(0);
        instance.trustIt();
        System.setProperty("http.port", "0");
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        port = DCStarter.startServer();
        ServiceNowUtil.getInstance().updateServiceNowParameter("baseURL", instance.getBaseURL());
        ServiceNowUtil.getInstance().updateServiceNowParameter("encryptedAuthKey", ApiFactoryProvider.getCryptoAPI().encrypt(AUTHORIZATION, 9));
    }

    @AfterEach
    void stopServerAndInstance() throws Exception {
        DCStarter.stopServer();
        instance.stop();
    }

    @Test
    void scansPostedToInventoryMakeAndUpdateTheComputersRecordsOnlyWhileServiceNowIsEnabled() throws Exception {
        addComputers(801L, 802L);

        // disabled: the scan of 801 is not queued, so the queue's next item (802's) finds 801 unmapped
        ServiceNowUtil.getInstance().updateServiceNowParameter("IS_SERVICENOW_ENABLED", "false");
        postScan(port, 801L, "pc-801", SOFTWARE);
        ServiceNowUtil.getInstance().updateServiceNowParameter("IS_SERVICENOW_ENABLED", "true");
        postScan(port, 802L, "pc-802", "");
        waitForSysId(802L);
        assertNull(sysIdOf(801L));
        postScan(port, 801L, "pc-801", SOFTWARE);
        String sysId = waitForSysId(801L);
        List<Map<String, String>> records = instance.getRecords("cmdb_ci_computer");
        assertEquals(2, records.size());
        assertEquals("pc-801", record(instance, sysId).get("name"));
        // 801's software installation is made on the instance and mapped
        waitUntil(() -> !installations(801L).isEmpty());
        List installation = installations(801L);
        assertEquals(List.of(instance.getRecords("cmdb_software_instance").get(0).get("sys_id")), installation);

        // a later scan of the renamed 801 updates its record and keeps its software installation
        DataObject resourceDO = DataAccess.get("Resource", new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), 801L, QueryConstants.EQUAL));
        Row resource = resourceDO.getFirstRow("Resource");
        resource.set("NAME", "pc-801-new");
        resourceDO.updateRow(resource);
        DataAccess.update(resourceDO);
        postScan(port, 801L, "pc-801-new", SOFTWARE);
        waitUntil(() -> "pc-801-new".equals(record(instance, sysId).get("name")));
        assertEquals("pc-801-new", record(instance, sysId).get("name"));
        assertEquals(2, instance.getRecords("cmdb_ci_computer").size());
        waitUntil(() -> DCQueueHandler.getQueue("servicenow-data").getQueueDataCount(3) == 0);
        assertEquals(1, instance.getRecords("cmdb_software_instance").size());
        assertEquals(installation, installations(801L));
    }

    private static void postScan(int port, long resourceId, String computer, String software) throws Exception {
        postScan(port, resourceId, computer, "scanType=1", software);
    }

    /** A JSON scan of the given scan parameters (a user-software scan: "scanType=0&isUserSW=1"). */
    private static void postScan(int port, long resourceId, String computer, String scanParams, String software) throws Exception {
        String scan = "{\"AgentParams\":{\"RESOURCE_ID\":\"" + resourceId + "\"}" + software + "}";
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port
                + "/inventory?actionToCall=1&computer=" + computer + "&domain=WG&resourceid=" + resourceId + "&customerId=1&" + scanParams + "&jsonFormat=1&auditid=0"))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(scan)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, response.statusCode());
    }

    /** A scan posted while ServiceNow is disabled, so it is not pushed; with many programs new to the inventory it keeps the inventory busy. */
    private static void postScanNotPushed(int port, long resourceId, String software) throws Exception {
        ServiceNowUtil.getInstance().updateServiceNowParameter("IS_SERVICENOW_ENABLED", "false");
        postScan(port, resourceId, "pc-" + resourceId, software);
        ServiceNowUtil.getInstance().updateServiceNowParameter("IS_SERVICENOW_ENABLED", "true");
    }

    /** Computers of customer 1 in workgroup WG, each with its service tag. */
    private static void addComputers(long... ids) throws Exception {
        for (long id : ids) {
            TestRows.add("Resource", "RESOURCE_ID", id, "NAME", "pc-" + id, "DOMAIN_NETBIOS_NAME", "WG", "CUSTOMER_ID", 1L, "RESOURCE_TYPE", 1);
            TestRows.add("InvComputer", "COMPUTER_ID", id, "SERVICETAG", "SN-" + id);
        }
    }

    private static String waitForSysId(long computerId) throws Exception {
        waitUntil(() -> sysIdOf(computerId) != null);
        return sysIdOf(computerId);
    }

    /** Waits up to two minutes for the condition (the queues are slow on a busy machine) and fails when it does not hold by then. */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int wait = 0; wait < 1200 && !condition.call(); wait++) {
            Thread.sleep(100);
        }
        assertTrue(condition.call(), "the queues did not get there within two minutes");
    }

    private static String sysIdOf(long computerId) throws Exception {
        DataObject mapping = DataAccess.get("ServiceNowInvComputer", new Criteria(Column.getColumn("ServiceNowInvComputer", "COMPUTER_ID"), computerId, QueryConstants.EQUAL));
        return mapping.isEmpty() ? null : (String) mapping.getFirstValue("ServiceNowInvComputer", "SYS_ID");
    }

    private static List installations(long computerId) {
        return InvDBUtil.getValues("ServiceNowInvSWInstalled", new Criteria(Column.getColumn("ServiceNowInvSWInstalled", "COMPUTER_ID"), computerId, QueryConstants.EQUAL), "SYS_ID");
    }

    private static Map<String, String> record(ServiceNowStandIn instance, String sysId) {
        return instance.getRecords("cmdb_ci_computer").stream().filter(record -> sysId.equals(record.get("sys_id"))).findFirst().orElse(Map.of());
    }

    @Test
    void xmlFullScanPostedToInventoryIsStoredAndMakesTheComputersRecord() throws Exception {
        ServiceNowUtil.getInstance().updateServiceNowParameter("IS_SERVICENOW_ENABLED", "true");
        addComputers(803L);
        String scan = "<InventoryData><AgentParams PARAM_NAME=\"RESOURCE_ID\" PARAM_VALUE=\"803\"/>"
                + "<WMIFetchedValue CLASS_ID=\"20\" PROPERTY_ID=\"2001\" INDEX=\"1\" PROPERTY_VALUE=\"OptiPlex 7090\"/>"
                + "<WMIFetchedValue CLASS_ID=\"18\" PROPERTY_ID=\"1801\" INDEX=\"1\" PROPERTY_VALUE=\"7-Zip\"/></InventoryData>";
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port
                + "/inventory?actionToCall=1&computer=pc-803&domain=WG&resourceid=803&customerId=1&scanType=1&jsonFormat=0&auditid=0"))
                .header("Content-Type", "text/xml").POST(HttpRequest.BodyPublishers.ofString(scan)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, response.statusCode());

        // the push reads the XML scan as XML, after the inventory has stored it, and makes the computer's record
        String sysId = waitForSysId(803L);
        assertEquals("pc-803", record(instance, sysId).get("name"));
        assertEquals("SN-803", record(instance, sysId).get("serial_number"));
        assertEquals("OptiPlex 7090", record(instance, sysId).get("model_id"));
        waitUntil(() -> !installations(803L).isEmpty());
        assertEquals(1, installations(803L).size());
    }

    @Test
    void eachScansPushSendsTheComputerAsThatScanLeftIt() throws Exception {
        ServiceNowUtil.getInstance().updateServiceNowParameter("IS_SERVICENOW_ENABLED", "true");
        addComputers(811L, 812L);
        // the first scan makes the record, each rescan updates it: each push carries its own scan's model, though
        // the inventory is still busy with another computer's scan (not pushed) when it comes
        for (String model : new String[] {"Latitude 5420", "OptiPlex 7090"}) {
            postScanNotPushed(port, 812L, MANY_PROGRAMS);
            postScan(port, 811L, "pc-811", ",\"20\":[{\"2001\":\"" + model + "\"}]");
            waitUntil(() -> DCQueueHandler.getQueue("servicenow-data").getQueueDataCount(3) == 0);
            assertEquals(model, record(instance, sysIdOf(811L)).get("model_id"));
        }
    }

    @Test
    void aFullScanPostedAfterAUserSoftwareScanLeavesItsModelOnTheInstance() throws Exception {
        addComputers(813L, 814L);
        postScanNotPushed(port, 814L, MANY_PROGRAMS.replace("App ", "Tool "));
        // while the inventory is busy with 814's scans (programs new to it): 813's user-software scan, another scan of 814 (not pushed), then 813's full scan with a model
        postScan(port, 813L, "pc-813", "scanType=0&isUserSW=1", "");
        postScanNotPushed(port, 814L, MANY_PROGRAMS.replace("App ", "Kit "));
        postScan(port, 813L, "pc-813", ",\"20\":[{\"2001\":\"OptiPlex 7090\"}]");
        // each push waits until both of 813's scans are stored, not only until its user-software scan is
        waitUntil(() -> DCQueueHandler.getQueue("servicenow-data").getQueueDataCount(3) == 0);
        assertEquals("OptiPlex 7090", record(instance, sysIdOf(813L)).get("model_id"));
    }

    @Test
    void aUserSoftwareScanAloneLeavesItsProgramsOnTheInstance() throws Exception {
        addComputers(815L, 816L);
        postScanNotPushed(port, 816L, MANY_PROGRAMS.replace("App ", "Suite "));
        // while the inventory is busy with 816's scan, 815's user-software scan adds two programs: its push waits until it is stored
        postScan(port, 815L, "pc-815", "scanType=0&isUserSW=1", ",\"18\":{\"0\":{\"0\":[{\"1801\":\"Gimp\",\"1802\":\"2.10\"},{\"1801\":\"Krita\",\"1802\":\"5.2\"}]}}");
        waitUntil(() -> DCQueueHandler.getQueue("servicenow-data").getQueueDataCount(3) == 0);
        assertEquals(List.of("Gimp", "Krita"), instance.getRecords("cmdb_ci_spkg").stream().map(record -> record.get("name")).sorted().collect(Collectors.toList()));
    }
}
