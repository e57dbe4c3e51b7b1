package com.me.tools.zcutil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * Stand-in for the usage-tracking client's access to the vendor's online form service: adding a
 * record keeps it (METrack's metrack-uploads.txt) and answers as the service does, an XML
 * response with the status and the new row's ID; the row id of the installation's base record is
 * kept in the client's conf folder, in the properties file whose presence postMEDataInStartup checks.
 */
public class ZCUtil {

    private static final Logger LOGGER = Logger.getLogger(ZCUtil.class.getName());
    private static final AtomicLong ROW_IDS = new AtomicLong(System.currentTimeMillis());

    /** The installation's details as the tracking client knows them. */
    public Properties getCustomerDetails() {
        Properties details = new Properties();
        details.setProperty("os", System.getProperty("os.name"));
        details.setProperty("arch", System.getProperty("os.arch"));
        return details;
    }

    /** The form service's application and form of the installations' base records. */
    public Properties getConfValue() {
        Properties conf = new Properties();
        conf.setProperty("appname", "metrack");
        conf.setProperty("dataform", "installations");
        return conf;
    }

    public Properties getNewCustomerDetails(Properties details) {
        Properties record = new Properties();
        record.putAll(details);
        return record;
    }

    public Object addRecord(String appName, String formName, Properties record, Properties criteria) {
        METrack.append(appName + "/" + formName, record);
        return "<response><result><form name=\"" + formName + "\"><add><status>Success</status><values><field><name>ID</name><value>"
                + ROW_IDS.incrementAndGet() + "</value></field></values></add></form></result></response>";
    }

    public Document getDocument(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Not an XML response", e);
            return null;
        }
    }

    /** The text of the response's first element of the tag; null when it has none. */
    public String getTagTextNode(String xml, String tag) {
        Document document = getDocument(xml);
        if (document == null) {
            return null;
        }
        NodeList nodes = document.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }

    /** The response's fields (name, value) as properties. */
    public Properties getDataProp(Document document) {
        Properties values = new Properties();
        NodeList fields = document.getElementsByTagName("field");
        for (int i = 0; i < fields.getLength(); i++) {
            String name = null;
            String value = null;
            NodeList children = fields.item(i).getChildNodes();
            for (int j = 0; j < children.getLength(); j++) {
                Node child = children.item(j);
                if ("name".equals(child.getNodeName())) {
                    name = child.getTextContent();
                } else if ("value".equals(child.getNodeName())) {
                    value = child.getTextContent();
                }
            }
            if (name != null && value != null) {
                values.setProperty(name, value);
            }
        }
        return values;
    }

    /** Keeps the base record's row id ("" when the service gave none). */
    public void storeCreatorRowId(String rowId) {
        Properties props = new Properties();
        props.setProperty("rowId", rowId == null ? "" : rowId);
        storeProperties(props, METrack.getConfDir() + File.separator + "ZohoCreator.properties");
    }

    public void storeProperties(Properties props, String fileName) {
        File file = new File(fileName);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            props.store(out, null);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot store " + fileName, e);
        }
    }
}
