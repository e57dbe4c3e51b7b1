package com.adventnet.persistence.xml;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.File;

/* Stand-in for the vendor persistence library's XML to data object converter: reads the form that
 * Do2XmlConverter writes (an element per row, named after its table, columns as attributes) into
 * new rows of a data object. */
public class Xml2DoConverter {
    public static DataObject transform(String fileName) throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName));
        WritableDataObject dataObject = new WritableDataObject();
        NodeList nodes = document.getDocumentElement().getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element element = (Element) nodes.item(i);
            Row row = new Row(element.getTagName());
            NamedNodeMap attributes = element.getAttributes();
            for (int j = 0; j < attributes.getLength(); j++) {
                row.set(attributes.item(j).getNodeName(), attributes.item(j).getNodeValue());
            }
            dataObject.addRow(row);
        }
        return dataObject;
    }
}
