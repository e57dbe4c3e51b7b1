package com.adventnet.sym.server.integration.servicenow;

import java.io.ByteArrayInputStream;
import org.apache.axiom.om.OMXMLBuilderFactory;
import org.apache.axiom.soap.SOAPMessage;

/**
 * Reads the bytes of a SOAP reply into a SOAP message tree.
 */
public class SOAPMessageParser {
    public SOAPMessage getSOAPMessage(byte[] message) throws Exception {
        return OMXMLBuilderFactory.createSOAPModelBuilder(new ByteArrayInputStream(message), "UTF-8").getSOAPMessage();
    }
}
