package com.me.devicemanagement.framework.server.queue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.logging.Logger;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DCQueueUtilTest {

    private static final String FULL_SCAN = "{\"20\":[{\"2001\":\"Latitude 5420\"}]}";

    @BeforeEach
    void rules() throws Exception {
        Path home = Files.createTempDirectory("server-home");
        System.setProperty("server.home", home.toString());
        Files.createDirectories(home.resolve("conf"));
        Files.writeString(home.resolve("conf/payload-validation-rules.json"), "{\"/inventory|application/json|fullScan\": \"json\", \"/statusUpdate|text/xml|status\": \"xml\"}");
        System.setProperty("payload.validation", "true");
    }

    private static DCQueueData agentData(String uri, String contentType, String operation, String data) {
        DCQueueData qData = new DCQueueData();
        qData.isAgentQueue = true;
        qData.servletContextPath = "";
        qData.requestURI = uri;
        qData.contentType = contentType;
        qData.operationValue = operation;
        qData.queueData = data;
        return qData;
    }

    private static Object scanStatus(Long resourceId) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("InvClientScanStatus", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
        for (int i = 0; i < 100 && DataAccess.get("InvClientScanStatus", criteria).isEmpty(); i++) {
            Thread.sleep(100);
        }
        DataObject status = DataAccess.get("InvClientScanStatus", criteria);
        return status.isEmpty() ? null : status.getFirstValue("InvClientScanStatus", "SCAN_STATUS");
    }

    @Test
    void anAgentScanThatFailsItsRuleIsRecordedAsAFailedScan() throws Exception {
        System.setProperty("payloadValidation.mode", "error");
        DCQueueHandler.startQueues();
        try {
            for (Object[] post : new Object[][]{{311L, "<scan/>"}, {312L, FULL_SCAN}}) {
                DCQueueData qData = agentData("/inventory", "application/json; charset=UTF-8", "fullScan", null);
                qData.fileName = post[0] + "-scan.txt";
                qData.queueDataType = 6;
                qData.customerID = 1L;
                qData.queueExtnTableData = new Hashtable<String, Object>();
                qData.queueExtnTableData.put("RESOURCE_ID", post[0]);
                DCQueueHandler.addToQueue("inv-data", qData, (String) post[1]);
            }
            assertEquals(0, scanStatus(311L));
            assertEquals(2, scanStatus(312L));
        } finally {
            DCQueueHandler.stopQueues();
            System.clearProperty("payloadValidation.mode");
        }
    }

    @Test
    void onlyAgentDataIsCheckedAndAMissingRuleAlwaysRefuses() {
        Logger logger = Logger.getLogger(DCQueueUtilTest.class.getName());
        DCQueueData notAgent = agentData("/inventory", "application/json", "other", "x");
        notAgent.isAgentQueue = false;
        assertTrue(DCQueueUtil.validateAgentQueueData(notAgent, logger));
        assertFalse(DCQueueUtil.validateAgentQueueData(agentData("/inventory", "application/json", "other", "{}"), logger));
        // outside error mode an invalid payload passes, unless its unique id is a strict one
        DCQueueData badXml = agentData("/statusUpdate", "text/xml", "status", "<status>");
        assertTrue(DCQueueUtil.validateAgentQueueData(badXml, logger));
        System.setProperty("payloadValidation.strictValidationUniqueIDs", "/inventory|application/json|fullScan,/statusUpdate|text/xml|status");
        try {
            assertFalse(DCQueueUtil.validateAgentQueueData(badXml, logger));
            assertTrue(DCQueueUtil.validateAgentQueueData(agentData("/statusUpdate", "text/xml", "status", "<status/>"), logger));
        } finally {
            System.clearProperty("payloadValidation.strictValidationUniqueIDs");
        }
        System.setProperty("payload.validation", "false");
        assertTrue(DCQueueUtil.validateAgentQueueData(agentData("/inventory", "application/json", "other", "{}"), logger));
    }
}
