package com.me.dc.integration.core.handler;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.utils.XMLUtils;

import java.io.StringReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads posted inventory XML into rows and cleans property values before they are sent to an
 * integrated product.
 */
public class InvPropertyHandler {

    private static InvPropertyHandler invPropertyHandler = null;
    private static Logger logger = Logger.getLogger("ServiceNowIntegrationLogger");

    public static InvPropertyHandler getInstance() {
        if (invPropertyHandler == null) {
            invPropertyHandler = new InvPropertyHandler();
        }
        return invPropertyHandler;
    }

    /**
     * The inventory XML holds one element per row, named after its table (AgentParams,
     * WMIFetchedValue ...), with the columns as attributes.
     */
    public DataObject getInvDOFromXML(String invXML) throws Exception {
        DataObject invDO = new WritableDataObject();
        NodeList nodes = XMLUtils.getDocumentBuilderInstance().parse(new InputSource(new StringReader(invXML))).getDocumentElement().getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) nodes.item(i);
                Row row = new Row(element.getTagName());
                NamedNodeMap attributes = element.getAttributes();
                for (int j = 0; j < attributes.getLength(); j++) {
                    row.set(attributes.item(j).getNodeName(), attributes.item(j).getNodeValue());
                }
                invDO.addRow(row);
            }
        }
        logger.log(Level.FINE, "Inventory XML read into rows");
        return invDO;
    }

    /**
     * Null becomes "", control characters are dropped and the value is trimmed.
     */
    public static String filterValue(String value) {
        if (value == null) {
            return "";
        }
        return value.replaceAll("\\p{Cntrl}", "").trim();
    }
}
