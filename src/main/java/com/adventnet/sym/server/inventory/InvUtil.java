/*
 * Turns what agents post into data the server stores. Inventory XML becomes DataObject rows, and
 * single elements become JSON. It also writes and reads the per-computer InvComputerScanStatus row
 * through InvDBUtil.upsert and getValue. populateInvErrorCode marks a scan FAILED and
 * initiateOnDemandFullScan sets FULL_SCAN_REQUIRED. InventoryBasePopulator.completeScan writes
 * InvComputer and clears that flag again. checkIfInventoryDataPresent reads both tables. The
 * remaining helpers each do one lookup, enqueue a task or map exceptions for REST callers.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.xml.parsers.DocumentBuilderFactory;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 * Handling of the inventory the agents post: the inventory XML (one element per table row, its
 * attributes the columns) read into rows, scan errors, on-demand rescans, and the inventory state
 * of computers.
 */
public class InvUtil {
    private static Logger logger = Logger.getLogger("InventoryLogger");
    private static InvUtil invUtil = null;

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static InvUtil getInstance() {
        if (invUtil == null) {
            invUtil = new InvUtil();
        }
        return invUtil;
    }

    /**
     * Reads inventory XML: each element named after a table (AgentParams, WMIFetchedValue ...)
     * is a row of that table, its attributes the row's columns; the elements below a table
     * element without attributes are rows of that table. A parse error is thrown to the caller;
     * null when the text cannot be read otherwise.
     */
    public DataObject convertInventoryXMLtoDataObject(String xml) throws SAXParseException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // With this feature set, a document that has any DOCTYPE fails the parse with a
            // SAXParseException. Its entity declarations are therefore never processed.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
            DataObject dataObject = new WritableDataObject();
            // Only the direct children of the root element are read; the root's own attributes are
            // never stored.
            NodeList tables = doc.getDocumentElement().getChildNodes();
            for (int i = 0; i < tables.getLength(); i++) {
                if (tables.item(i).getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                Element table = (Element) tables.item(i);
                NodeList rows = table.getChildNodes();
                // An element with attributes is one row by itself, and any children it has are
                // ignored. For example, <AgentParams PARAM_NAME="a" PARAM_VALUE="b"/> gives one
                // AgentParams row with those two columns.
                if (table.hasAttributes()) {
                    Row row = new Row(table.getTagName());
                    NamedNodeMap attributes = table.getAttributes();
                    for (int k = 0; k < attributes.getLength(); k++) {
                        row.set(attributes.item(k).getNodeName(), attributes.item(k).getNodeValue());
                    }
                    dataObject.addRow(row);
                    continue;
                }
                // Here the element only groups rows. <WMIFetchedValue><v CLASS_ID="1"/><v
                // CLASS_ID="2"/></WMIFetchedValue> gives two WMIFetchedValue rows, because the
                // child's tag name is not used.
                for (int j = 0; j < rows.getLength(); j++) {
                    // Whitespace and text between elements are not rows. A child element without
                    // attributes still adds a row that has no columns set.
                    if (rows.item(j).getNodeType() != Node.ELEMENT_NODE) {
                        continue;
                    }
                    Row row = new Row(table.getTagName());
                    NamedNodeMap attributes = rows.item(j).getAttributes();
                    for (int k = 0; k < attributes.getLength(); k++) {
                        row.set(attributes.item(k).getNodeName(), attributes.item(k).getNodeValue());
                    }
                    dataObject.addRow(row);
                }
            }
            return dataObject;
        } catch (SAXParseException e) {
            // Malformed XML reaches the caller as SAXParseException so it can be told apart from
            // other failures. Those other failures only log and return null.
            throw e;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading inventory XML", e);
        }
        return null;
    }

    public JSONObject convertInventoryStringToJSONObject(String inventoryData) {
        // The text must be a JSON object; org.json throws JSONException otherwise, and nothing
        // here catches it.
        return new JSONObject(inventoryData);
    }

    /**
     * The element's child elements as {name: [{attribute: value ...} ...]}.
     */
    public JSONObject convertElementToJSON(Element element, String name) {
        JSONArray rows = new JSONArray();
        // getElementsByTagName matches descendants at any depth in document order, not only direct
        // children. Two <Sw a="1"/> give {"Sw":[{"a":"1"},{"a":"1"}]}, and no match gives
        // {"Sw":[]}.
        NodeList children = element.getElementsByTagName(name);
        for (int i = 0; i < children.getLength(); i++) {
            JSONObject row = new JSONObject();
            NamedNodeMap attributes = children.item(i).getAttributes();
            for (int k = 0; k < attributes.getLength(); k++) {
                row.put(attributes.item(k).getNodeName(), attributes.item(k).getNodeValue());
            }
            rows.put(row);
        }
        JSONObject json = new JSONObject();
        json.put(name, rows);
        return json;
    }

    /**
     * Drops control characters that XML does not allow (all below 0x20 but tab, CR and LF).
     */
    public String removeNonPrintableChar(String text) {
        return text == null ? null : text.replaceAll("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F]", "");
    }

    public Boolean checkIfInventoryDataPresent(Long resourceId) {
        Object computerId = InvDBUtil.getValue("InvComputer", new Criteria(Column.getColumn("InvComputer", "COMPUTER_ID"), resourceId, QueryConstants.EQUAL), "COMPUTER_ID");
        Object status = InvDBUtil.getValue("InvComputerScanStatus", new Criteria(Column.getColumn("InvComputerScanStatus", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL), "SCAN_STATUS");
        // A computer counts as having inventory once InvComputer has its row and its last status
        // is not "FAILED". A missing status row counts as present. completeScan writes InvComputer
        // on a full scan; populateInvErrorCode sets FAILED.
        return computerId != null && !"FAILED".equals(status);
    }

    /**
     * Marks the computer for a full inventory scan on its next contact.
     */
    public void initiateOnDemandFullScan(Long resourceId, String domain, Long customerId, String auditId) {
        Criteria criteria = new Criteria(Column.getColumn("InvComputerScanStatus", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
        // The upsert keyed on RESOURCE_ID keeps one status row per computer. completeScan sets
        // FULL_SCAN_REQUIRED back to false when a full scan is stored. The domain and customer are
        // only logged.
        InvDBUtil.upsert("InvComputerScanStatus", criteria, new Object[][]{{"RESOURCE_ID", resourceId}, {"FULL_SCAN_REQUIRED", true}, {"AUDIT_ID", auditId}});
        logger.log(Level.INFO, "Full inventory scan requested for " + resourceId + " of " + domain + " (customer " + customerId + ")");
    }

    public void populateInvErrorCode(String computer, String domain, String error, String remarksEn, String errorCode, Long customerId, Long resourceId, String uniqueValue, TreeMap errMap) {
        Criteria criteria = new Criteria(Column.getColumn("InvComputerScanStatus", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
        // Overwrites the computer's status row with the failure and its time in epoch
        // milliseconds. From then on checkIfInventoryDataPresent answers false for it. errMap is
        // only logged.
        InvDBUtil.upsert("InvComputerScanStatus", criteria, new Object[][]{{"RESOURCE_ID", resourceId}, {"SCAN_STATUS", "FAILED"}, {"ERROR_CODE", errorCode}, {"REMARKS", error}, {"REMARKS_EN", remarksEn}, {"UPDATED_TIME", System.currentTimeMillis()}});
        logger.log(Level.INFO, "Inventory error " + errorCode + " for " + computer + "." + domain + " params " + errMap);
    }

    /**
     * A user's request to use a prohibited software: recorded for the technician's approval.
     */
    public void prohibitedSoftwareRequest(Element element) {
        try {
            JSONObject request = new JSONObject();
            NamedNodeMap attributes = element.getAttributes();
            // Every attribute of the element is copied as text into one JSON object. That object
            // is stored whole in REQUEST_DETAILS, with STATUS 0 on creation.
            for (int k = 0; k < attributes.getLength(); k++) {
                request.put(attributes.item(k).getNodeName(), attributes.item(k).getNodeValue());
            }
            DataObject requestDO = new WritableDataObject();
            Row row = new Row("InvProhibitedSWRequest");
            row.set("REQUEST_DETAILS", request.toString());
            row.set("STATUS", 0);
            row.set("REQUESTED_TIME", System.currentTimeMillis());
            requestDO.addRow(row);
            com.adventnet.persistence.DataAccess.add(requestDO);
        } catch (Exception e) {
            // Failures are logged and swallowed, so the caller cannot tell whether the request was
            // stored.
            logger.log(Level.WARNING, "Exception while recording prohibited software request", e);
        }
    }

    public Long getTechIDForAudit(Long auditId, Long customerId) {
        // Returns null when no InvAuditDetails row has this audit ID. The lookup uses only the
        // audit ID.
        return (Long) InvDBUtil.getValue("InvAuditDetails", new Criteria(Column.getColumn("InvAuditDetails", "AUDIT_ID"), auditId, QueryConstants.EQUAL), "TECH_ID");
    }

    /**
     * True until the first inventory summary was generated.
     */
    public boolean isFirstInventoryScan() {
        // Depends only on whether the FIRST_SUMMARY_GENERATED_TIME parameter is absent.
        return InvDBUtil.getInstance().getInvParameter("FIRST_SUMMARY_GENERATED_TIME") == null;
    }

    public static boolean isHWPresent(Long hardwareId, Long customerId) throws com.adventnet.persistence.DataAccessException {
        return InvDBUtil.getValue("InvHW", new Criteria(Column.getColumn("InvHW", "HW_ID"), hardwareId, QueryConstants.EQUAL), "HW_ID") != null;
    }

    public static boolean isUEMEdition() {
        // Compared case-insensitively, so "uem" also matches; an unset property gives false.
        return "UEM".equalsIgnoreCase(System.getProperty("product.edition"));
    }

    public static String getCrawlerDBParameter(String paramName) {
        return InvDBUtil.getInstance().getInvParameter(paramName);
    }

    public void executeAsAsynTask(Properties props) {
        try {
            HashMap taskInfoMap = new HashMap();
            taskInfoMap.put("taskName", "AsynInventoryTask");
            taskInfoMap.put("schedulerTime", System.currentTimeMillis());
            // The scheduler runs the task class named by this string, so the name has to match the
            // real class. props reaches the task unchanged, and a failure to enqueue is only
            // logged.
            ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.inventory.task.AsynInventoryTask", taskInfoMap, props);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while queuing inventory task", e);
        }
    }

    /**
     * Adds a name/value row to the AgentParams of posted inventory.
     */
    public void addAgentParamRow(DataObject dataObject, String paramName, String paramValue) {
        try {
            // The row is added only to the caller's DataObject; storing it is up to whoever
            // commits that object.
            Row row = new Row("AgentParams");
            row.set("PARAM_NAME", paramName);
            row.set("PARAM_VALUE", paramValue);
            dataObject.addRow(row);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while adding agent param " + paramName, e);
        }
    }

    /**
     * The hardware's details and the computers it is found on (InvHW, InvHWComponent).
     */
    public Map getHardwareDetails(String hardwareId, Long loginId) {
        Map details = new HashMap();
        // Long.valueOf throws NumberFormatException for text that is not a number. A hardware ID
        // with no InvHW row gives a null hardware_name.
        Long hwId = Long.valueOf(hardwareId);
        details.put("hardware_id", hwId);
        details.put("hardware_name", InvDBUtil.getValue("InvHW", new Criteria(Column.getColumn("InvHW", "HW_ID"), hwId, QueryConstants.EQUAL), "HW_NAME"));
        details.put("computers", (InvDBUtil.getValues("InvHWComponent", new Criteria(Column.getColumn("InvHWComponent", "HW_ID"), hwId, QueryConstants.EQUAL), "COMPUTER_ID")));
        return details;
    }

    public static void handleException(Exception e, String message) {
        // A WebApplicationException is rethrown unchanged so its own status reaches the client.
        // Anything else is logged and replaced by a 500 carrying the message. Both branches throw,
        // so this method never returns normally.
        if (e instanceof WebApplicationException) {
            throw (WebApplicationException) e;
        }
        logger.log(Level.SEVERE, message, e);
        throw new WebApplicationException(message, Response.Status.INTERNAL_SERVER_ERROR);
    }
}
