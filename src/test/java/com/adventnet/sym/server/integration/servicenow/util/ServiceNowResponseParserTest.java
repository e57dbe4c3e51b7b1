/*
 * Checks that ServiceNowResponseParser turns three kinds of reply into JSON. The repeated
 * getRecordsResult elements of a SOAP getRecords reply become one array under getRecordsResponse,
 * in document order. A SOAP fault is read under a Fault key, without the SOAP-ENV prefix, and a
 * plain JSON body passes through unchanged.
 */
package com.adventnet.sym.server.integration.servicenow.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class ServiceNowResponseParserTest {

    @Test
    void readsEveryRecordOfASoapGetRecordsReplyAndPlainJson() throws Exception {
        String reply = "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>"
                + "<getRecordsResponse><getRecordsResult><sys_id>a1</sys_id><name>pc1</name></getRecordsResult>"
                + "<getRecordsResult><sys_id>b2</sys_id><name>pc2</name></getRecordsResult></getRecordsResponse>"
                + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
        // processMultipleResponse is the call that gathers the repeated result elements into one
        // array.
        JSONArray records = ServiceNowResponseParser.getInstance().processMultipleResponse(reply).getJSONArray("getRecordsResponse");
        assertEquals(2, records.length());
        // Index 1 is the second element in the reply, so record order is kept.
        assertEquals("b2", records.getJSONObject(1).getString("sys_id"));
        String fault = "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>"
                + "<SOAP-ENV:Fault><faultcode>SOAP-ENV:Server</faultcode><faultstring>Insufficient rights</faultstring></SOAP-ENV:Fault>"
                + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
        // The Fault element is looked up without its SOAP-ENV prefix.
        JSONObject parsedFault = ServiceNowResponseParser.getInstance().processResponse(fault).getJSONObject("Fault");
        assertEquals("Insufficient rights", parsedFault.getString("faultstring"));
        assertEquals("x", ServiceNowResponseParser.getInstance().processResponse("{\"result\":\"x\"}").getString("result"));
    }
}
