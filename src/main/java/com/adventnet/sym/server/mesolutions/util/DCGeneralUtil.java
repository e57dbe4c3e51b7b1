package com.adventnet.sym.server.mesolutions.util;

import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * The XML answers to the help desk: an empty document to fill, and its writing to a stream.
 */
public class DCGeneralUtil {

    private static Logger logger = Logger.getLogger("SDPIntegrationLog");
    private static DCGeneralUtil dcGeneralUtil = null;

    public static synchronized DCGeneralUtil getInstance() {
        if (dcGeneralUtil == null) {
            dcGeneralUtil = new DCGeneralUtil();
        }
        return dcGeneralUtil;
    }

    /** A new document; with rootName, holding an element of that name. */
    public Document createDocument(String rootName) {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            if (rootName != null) {
                document.appendChild(document.createElement(rootName));
            }
            return document;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot create an XML document", ex);
            return null;
        }
    }

    /** Writes the document (UTF-8) to the stream. */
    public void writeDocToStream(Document document, OutputStream out) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.transform(new DOMSource(document), new StreamResult(out));
            out.flush();
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot write the XML document", ex);
        }
    }
}
