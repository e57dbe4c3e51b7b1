/*
 * Builds XML readers that refuse DOCTYPE declarations and do not resolve external entities: a DOM
 * DocumentBuilder, a Transformer barred from fetching external DTDs or stylesheets, and a JAXB
 * unmarshal that reads a file through a SAX reader set up the same way. Each call creates a fresh
 * factory, so settings never carry over between callers.
 */
package com.me.devicemanagement.framework.utils;

import java.io.File;
import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;
import org.xml.sax.InputSource;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;

/**
 * XML parsers and transformers that read no external entities or DTDs.
 */
public class XMLUtils {

    public static DocumentBuilder getDocumentBuilderInstance() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Any document that declares a DOCTYPE makes parse throw; the external entity switches
        // that follow are set as well.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setXIncludeAware(false);
        factory.setExpandEntityReferences(false);
        return factory.newDocumentBuilder();
    }

    public static Transformer getTransformerInstance() throws Exception {
        TransformerFactory factory = TransformerFactory.newInstance();
        // An empty string allows no access protocol, so a transform that references an external
        // DTD or stylesheet is refused.
        factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
        return factory.newTransformer();
    }

    /** Reads the XML file into the JAXB classes of the package, without external entities. */
    public static Object getJAXBUnmarshalledObjectFromFile(String fileName, String contextPath) throws Exception {
        SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        // The SAX factory gets the same DOCTYPE ban; namespace awareness is turned on because JAXB
        // binds elements by namespace.
        parserFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parserFactory.setNamespaceAware(true);
        // The file name becomes a file URI as the system id, and this configured reader does the
        // parsing instead of JAXB's own parser.
        SAXSource source = new SAXSource(parserFactory.newSAXParser().getXMLReader(), new InputSource(new File(fileName).toURI().toString()));
        // contextPath is a package name; JAXB finds the bound classes through that package's
        // ObjectFactory.
        return JAXBContext.newInstance(contextPath).createUnmarshaller().unmarshal(source);
    }
}
