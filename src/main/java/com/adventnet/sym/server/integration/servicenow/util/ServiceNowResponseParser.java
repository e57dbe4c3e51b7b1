/*
 * Converts ServiceNow response text into org.json objects. Text containing a SOAP 1.1 envelope
 * declaration is parsed with SOAPMessageParser, and each element of the SOAP body becomes a key
 * whose value is built from that element's children. Any other text is parsed as JSON; if that
 * fails, the error is logged and an empty object is returned. processResponse maps each child name
 * to its text, while processMultipleResponse turns each child into its own object inside an array.
 */
package com.adventnet.sym.server.integration.servicenow.util;

import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.integration.servicenow.SOAPMessageParser;

import java.util.Iterator;
import java.util.logging.Logger;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.soap.SOAPBody;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPMessage;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceNowResponseParser {
    private static Logger logger = Logger.getLogger("ServiceNowIntegrationLogger");
    private static ServiceNowResponseParser serviceNowResponseParser;
    private String sourceClass = "ServiceNowResponseParser";

    private ServiceNowResponseParser() {
    }

    public static ServiceNowResponseParser getInstance() {
        if(serviceNowResponseParser == null)
        {
            serviceNowResponseParser = new ServiceNowResponseParser();
        }
        return serviceNowResponseParser;
    }
   /**
    * Example: a body holding <Fault><faultcode>X</faultcode><faultstring>Y</faultstring></Fault>
    * yields {"Fault":{"faultcode":"X","faultstring":"Y"}}. Elements nested deeper than the
    * children do not become keys.
    */
   public JSONObject processResponse(String response) throws Exception {
        JSONObject responseObject = new JSONObject();
       // Detection is a plain substring test on this exact prefix and namespace declaration, so an
       // envelope written with another prefix falls through to JSON parsing.
       if(response.contains("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"")) {
           SOAPMessageParser parser = new SOAPMessageParser();
           SOAPMessage SOAPMessage = parser.getSOAPMessage(response.getBytes());
           SOAPEnvelope soapEnvelope = SOAPMessage.getSOAPEnvelope();
           SOAPBody soapBody = soapEnvelope.getBody();
           Iterator bodyElements = soapBody.getChildElements();
           while (bodyElements.hasNext()) {
               OMElement bodyEle = (OMElement) bodyElements.next();
               // Body elements with the same local name overwrite each other, because put replaces
               // the value of an existing key.
               responseObject.put(bodyEle.getLocalName(), constructChildElements(bodyEle));
           }
       }
       else {
           try{
               responseObject= new JSONObject(response);
           }
           catch(Exception e) {
               SyMLogger.warning(logger, sourceClass, "processResponse", "Received response is "+response);
               SyMLogger.error(logger, sourceClass, "processResponse", "Exception occurred while processing SOAPResponse", e);
           }
       }
       return responseObject;
    }

    /**
     * Same detection as processResponse, but each body element maps to an array of objects. For
     * example, <r><rec><id>1</id></rec><rec><id>2</id></rec></r> becomes
     * {"r":[{"id":"1"},{"id":"2"}]}.
     */
    public JSONObject processMultipleResponse(String response) throws Exception {
        JSONObject responseObject = new JSONObject();
        if(response.contains("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"")) {
            SOAPMessageParser parser = new SOAPMessageParser();
            SOAPMessage SOAPMessage = parser.getSOAPMessage(response.getBytes());
            SOAPEnvelope soapEnvelope = SOAPMessage.getSOAPEnvelope();
            SOAPBody soapBody = soapEnvelope.getBody();
            Iterator bodyElements = soapBody.getChildElements();
            while (bodyElements.hasNext()) {
                OMElement bodyEle = (OMElement) bodyElements.next();
                responseObject.put(bodyEle.getLocalName(), constructMultipleChildElements(bodyEle));
            }
        }
        else {
            try{
                responseObject= new JSONObject(response);
            }
            catch(Exception e) {
                SyMLogger.error(logger, sourceClass, "processResponse", "Exception occurred while processing SOAPResponse", e);
            }
        }
        return responseObject;
    }

    /**
     * Keeps one JSON object per child in document order, so children with the same name are not
     * collapsed.
     */
    public JSONArray constructMultipleChildElements(OMElement bodyEle) throws Exception {
        Iterator childElements = bodyEle.getChildElements();
        JSONArray childArrayObject = new JSONArray();
        while(childElements.hasNext())
        {
            OMElement omElement = (OMElement) childElements.next();
            childArrayObject.put(constructChildElements(omElement));
        }
        return childArrayObject;
    }

    public JSONObject constructChildElements(OMElement bodyEle) throws Exception {
        Iterator childElements = bodyEle.getChildElements();
        JSONObject childObject = new JSONObject();
        while(childElements.hasNext())
        {
            OMElement omElement = (OMElement) childElements.next();
            // Each value is the child's own text. A repeated child name keeps only the last value.
            childObject.put(omElement.getLocalName(), omElement.getText());
        }
        return childObject;
    }
}
