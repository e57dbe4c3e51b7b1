package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Node;

/**
 * Inventory posted to the help desk: values read from the agents' (diff) inventory JSON, rescans
 * asked for by the help desk, and the access log of the posts (SDPAccessLog).
 */
public class SDPInvDataPopulator {
    private static Logger logger = Logger.getLogger("SDPIntegrationLog");
    private static SDPInvDataPopulator sdpInvDataPopulator = null;

    public static SDPInvDataPopulator getInstance() {
        if (sdpInvDataPopulator == null) {
            sdpInvDataPopulator = new SDPInvDataPopulator();
        }
        return sdpInvDataPopulator;
    }

    public String DocToString(Node node) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(node), new StreamResult(writer));
            return writer.toString();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while writing XML", e);
        }
        return null;
    }

    /**
     * A value of the table in the inventory JSON. The table is a list of rows, or an object of
     * such lists keyed by change type (1 added); a name/value row (PARAM_NAME, PARAM_VALUE)
     * matches by name, any other row by column. Null when absent.
     */
    public String getDiffJSONValue(JSONObject invJSON, String tableName, String columnName, int changeType) {
        Object table = invJSON.opt(tableName);
        if (table instanceof JSONObject) {
            table = ((JSONObject) table).opt(String.valueOf(changeType));
        }
        if (table instanceof JSONArray) {
            JSONArray rows = (JSONArray) table;
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                if (row == null) {
                    continue;
                }
                if (columnName.equals(row.optString("PARAM_NAME", null))) {
                    return row.optString("PARAM_VALUE", null);
                }
                if (row.has(columnName)) {
                    return String.valueOf(row.get(columnName));
                }
            }
        }
        return null;
    }

    /**
     * Fills the post to the help desk from posted inventory XML read into rows: the computer's
     * identity from AgentParams (computername, domain, domainName, resourceid, servicetag,
     * macaddress) and the inventory itself as xmlcontent.
     */
    public void contentForSDPXML(DCQueueData queueData, DataObject invDataDO, HashMap hsContentForPost) {
        JSONObject params = new JSONObject();
        try {
            Iterator rows = invDataDO.getRows("AgentParams");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                params.put(String.valueOf(row.get("PARAM_NAME")), String.valueOf(row.get("PARAM_VALUE")));
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading agent params of posted inventory", e);
        }
        fillContent(params, queueData, hsContentForPost);
    }

    /**
     * The same for inventory posted as JSON, with the AgentParams of its added rows.
     */
    public void contentForSDPXMLforJSON(DCQueueData queueData, JSONObject invJSON, HashMap hsContentForPost) {
        JSONObject params = new JSONObject();
        for (String name : new String[]{"COMPUTER_NAME", "DOMAIN_NETBIOS_NAME", "RESOURCE_ID", "SERVICETAG", "MAC_ADDRESS"}) {
            String value = getDiffJSONValue(invJSON, "AgentParams", name, 1);
            if (value != null) {
                params.put(name, value);
            }
        }
        fillContent(params, queueData, hsContentForPost);
    }

    private void fillContent(JSONObject params, DCQueueData queueData, HashMap hsContentForPost) {
        hsContentForPost.put("computername", params.optString("COMPUTER_NAME", ""));
        hsContentForPost.put("domain", params.optString("DOMAIN_NETBIOS_NAME", ""));
        hsContentForPost.put("domainName", params.optString("DOMAIN_NETBIOS_NAME", ""));
        hsContentForPost.put("resourceid", params.optString("RESOURCE_ID", null));
        hsContentForPost.put("servicetag", params.optString("SERVICETAG", ""));
        hsContentForPost.put("macaddress", params.optString("MAC_ADDRESS", ""));
        hsContentForPost.put("xmlcontent", String.valueOf(queueData.queueData));
        if (queueData.customerID != null) {
            hsContentForPost.put("customerID", queueData.customerID);
        }
    }

    /**
     * The help desk asked for a fresh inventory of the computer under its audit.
     */
    public void initiateOndemandScan(Long resourceId, Long auditId, String domainName, Long technicianId, Long customerId) {
        Criteria criteria = new Criteria(Column.getColumn("InvAuditDetails", "AUDIT_ID"), auditId, QueryConstants.EQUAL);
        InvDBUtil.upsert("InvAuditDetails", criteria, new Object[][]{{"AUDIT_ID", auditId}, {"TECH_ID", technicianId}, {"CUSTOMER_ID", customerId}});
        InvUtil.getInstance().initiateOnDemandFullScan(resourceId, domainName, customerId, String.valueOf(auditId));
    }

    public void setSdpAccessLog(int operation, String computerName, String auditId, String dataType, String details) {
        try {
            DataObject logDO = new WritableDataObject();
            Row row = new Row("SDPAccessLog");
            row.set("OPERATION", operation);
            row.set("COMPUTER_NAME", computerName);
            row.set("AUDIT_ID", auditId);
            row.set("DATA_TYPE", dataType);
            row.set("DETAILS", details);
            row.set("LOGGED_TIME", System.currentTimeMillis());
            logDO.addRow(row);
            DataAccess.add(logDO);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while writing the help desk access log", e);
        }
    }
}
