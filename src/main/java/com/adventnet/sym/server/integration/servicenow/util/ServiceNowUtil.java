/*
 * Reads and writes the ServiceNow integration's settings as name/value rows in ServiceNowParams,
 * and builds the SOAP requests that carry data to the instance. Every feature flag and both server
 * details are read through getServiceNowParameter. A missing row, a failed read and any value
 * other than "true" therefore all come out as null or disabled. Writes go through a shared
 * parameter helper, while deletes use the table directly. To post data, a caller first takes an
 * empty message from createSOAPRequest, then passes its envelope to createElement with the same
 * prefix, so the operation element lands in the declared namespace.
 */
package com.adventnet.sym.server.integration.servicenow.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPMessage;

/**
 * Settings of the ServiceNow CMDB integration, kept as name/value rows of ServiceNowParams (the
 * instance's base URL, the encrypted authorization key, the enabled features, sync state), and the
 * SOAP messages the inventory is posted with.
 */
public class ServiceNowUtil {
    private static Logger logger = Logger.getLogger("ServiceNowLogger");
    /**
     * Created lazily by getInstance; the class has no instance fields, so every caller shares the
     * same stateless object.
     */
    private static ServiceNowUtil serviceNowUtil = null;
    private static final String TABLE = "ServiceNowParams";

    public static ServiceNowUtil getInstance() {
        if (serviceNowUtil == null) {
            serviceNowUtil = new ServiceNowUtil();
        }
        return serviceNowUtil;
    }

    /**
     * Returns PARAM_VALUE of the first row whose PARAM_NAME matches. It returns null when no row
     * exists or the read throws; the exception is logged, not rethrown, so a caller cannot tell a
     * missing setting from a database failure.
     */
    public String getServiceNowParameter(String paramName) {
        try {
            DataObject paramDO = DataAccess.get(TABLE, new Criteria(Column.getColumn(TABLE, "PARAM_NAME"), paramName, QueryConstants.EQUAL));
            if (!paramDO.isEmpty()) {
                return (String) paramDO.getFirstValue(TABLE, "PARAM_VALUE");
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting ServiceNow param " + paramName, e);
        }
        return null;
    }

    public void updateServiceNowParameter(String paramName, String paramValue) {
        // Unlike the read and the delete, this method catches nothing itself; the write goes
        // through SyMUtil.updateParameter on the same table.
        com.me.devicemanagement.framework.server.util.SyMUtil.updateParameter(TABLE, paramName, paramValue);
    }

    public void deleteServiceNowParameter(String paramName) {
        try {
            // A failing delete is logged and swallowed, and a name with no row simply matches
            // nothing.
            DataAccess.delete(TABLE, new Criteria(Column.getColumn(TABLE, "PARAM_NAME"), paramName, QueryConstants.EQUAL));
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while deleting ServiceNow param " + paramName, e);
        }
    }

    /**
     * The configured instance: "baseURL" and "encryptedAuthKey".
     */
    public HashMap<String, String> getServerDetails() {
        // Either value is null when its row is missing, but the key is still put in the map, so
        // callers must check the value rather than containsKey.
        HashMap<String, String> serverDetails = new HashMap<String, String>();
        serverDetails.put("baseURL", getServiceNowParameter("baseURL"));
        serverDetails.put("encryptedAuthKey", getServiceNowParameter("encryptedAuthKey"));
        return serverDetails;
    }

    public String decryptAuthKey(String encryptedAuthKey) {
        try {
            // Returns null after logging when the crypto API throws, so a null result can come
            // from an unreadable key as well as from a null one.
            return ApiFactoryProvider.getCryptoAPI().decrypt(encryptedAuthKey, 9);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while decrypting the ServiceNow authorization key", e);
        }
        return null;
    }

    public Integer getIsServiceNowEnabled() {
        // Returns 1 only when the stored flag is "true" in any letter case. A missing row, null or
        // any other text gives 0, as an Integer rather than the boolean the sibling flags return.
        return "true".equalsIgnoreCase(getServiceNowParameter("IS_SERVICENOW_ENABLED")) ? 1 : 0;
    }

    public boolean getIsServiceGraphEnabled() {
        // Same rule as getIsServiceNowEnabled, but as a boolean: "TRUE" gives true, while "yes" or
        // a missing row gives false.
        return "true".equalsIgnoreCase(getServiceNowParameter("IS_SERVICE_GRAPH_ENABLED"));
    }

    public boolean isSAMEnabled() {
        return "true".equalsIgnoreCase(getServiceNowParameter("IS_SAM_ENABLED"));
    }

    public boolean isSoftwareUsageEnabled() {
        return "true".equalsIgnoreCase(getServiceNowParameter("IS_SOFTWARE_USAGE_ENABLED"));
    }

    public boolean isUserMappingEnabled() {
        return "true".equalsIgnoreCase(getServiceNowParameter("IS_USER_MAPPING_ENABLED"));
    }

    public void setSoftwareUsageLastPostedTime(long lastPostedTime) {
        // The time is stored as its decimal string under SERVICENOW_LAST_SOFTWARE_USAGE_UPDATE
        // through SolutionUtil's integration parameters. It is not kept in ServiceNowParams, so
        // getServiceNowParameter will not find it.
        com.adventnet.sym.server.mesolutions.util.SolutionUtil.getInstance().updateIntegrationParameter("SERVICENOW_LAST_SOFTWARE_USAGE_UPDATE", String.valueOf(lastPostedTime));
    }

    /**
     * An empty SOAP request whose envelope declares the table's namespace under the prefix.
     */
    public SOAPMessage createSOAPRequest(String prefix, String namespaceURI) throws Exception {
        SOAPMessage soapMessage = MessageFactory.newInstance().createMessage();
        // The namespace is declared on the envelope so that the prefix later passed to
        // createElement resolves against it.
        soapMessage.getSOAPPart().getEnvelope().addNamespaceDeclaration(prefix, namespaceURI);
        return soapMessage;
    }

    /**
     * Adds the operation to the body. Each value of the map that is itself a map is one record:
     * under insertMultiple a record element, otherwise its fields go straight under the operation;
     * any other value is one field named by its key.
     */
    public void createElement(SOAPEnvelope envelope, String operation, String prefix, HashMap details) throws Exception {
        // The operation element is created once as prefix:operation; the record and field elements
        // added below carry no prefix.
        SOAPElement operationElement = envelope.getBody().addChildElement(operation, prefix);
        // Fields come out in the map's own iteration order; with a HashMap that is not the order
        // in which they were put.
        for (Object entryObj : details.entrySet()) {
            Map.Entry entry = (Map.Entry) entryObj;
            if (entry.getValue() instanceof Map) {
                // Example: insertMultiple with two nested maps gives two record children, each
                // holding its own fields. Any other operation puts both maps' fields side by side
                // directly under the operation element.
                SOAPElement recordElement = "insertMultiple".equals(operation) ? operationElement.addChildElement("record") : operationElement;
                for (Object fieldObj : ((Map) entry.getValue()).entrySet()) {
                    Map.Entry field = (Map.Entry) fieldObj;
                    // String.valueOf writes a null field value as the text "null" instead of
                    // leaving the element out.
                    recordElement.addChildElement(String.valueOf(field.getKey())).addTextNode(String.valueOf(field.getValue()));
                }
            } else {
                operationElement.addChildElement(String.valueOf(entry.getKey())).addTextNode(String.valueOf(entry.getValue()));
            }
        }
    }
}
