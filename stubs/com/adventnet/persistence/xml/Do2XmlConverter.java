package com.adventnet.persistence.xml;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Iterator;

/*
 * Stand-in for the vendor persistence library's data object to XML converter. The document has a
 * root element (the given name, else "data") with an element per row, named after its table, whose
 * attributes are the row's non-null column values: <data><Resource RESOURCE_ID="1" NAME="pc1"/></data>.
 * Xml2DoConverter reads the same form back.
 */
public class Do2XmlConverter {

    public static void transform(DataObject dataObject, OutputStream out, String rootElement) throws Do2XmlConverterException {
        transform(dataObject, out, rootElement, true);
    }

    public static void transform(DataObject dataObject, String fileName, boolean indent) throws Do2XmlConverterException {
        File file = new File(fileName);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            transform(dataObject, out, null, indent);
        } catch (Do2XmlConverterException e) {
            throw e;
        } catch (Exception e) {
            throw new Do2XmlConverterException("Could not write " + fileName, e);
        }
    }

    public static void transform(DataObject dataObject, OutputStream out, String rootElement, boolean indent)
            throws Do2XmlConverterException {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = document.createElement(rootElement == null ? "data" : rootElement);
            document.appendChild(root);
            for (String tableName : dataObject.getTableNames()) {
                Iterator<Row> rows = dataObject.getRows(tableName);
                while (rows.hasNext()) {
                    Row row = rows.next();
                    Element element = document.createElement(row.getTableName());
                    for (String column : row.getColumns()) {
                        Object value = row.get(column);
                        if (value != null) {
                            element.setAttribute(column, value.toString());
                        }
                    }
                    root.appendChild(element);
                }
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
            transformer.transform(new DOMSource(document), new StreamResult(out));
        } catch (Exception e) {
            throw new Do2XmlConverterException("Could not convert the data object to XML", e);
        }
    }
}
