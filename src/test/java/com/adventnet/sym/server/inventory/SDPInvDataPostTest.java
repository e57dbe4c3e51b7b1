/*
 * Tests SDPInvDataPost.postXMLContent, which posts a computer's inventory to the help desk,
 * through one refused post and one accepted post. The first test sets a build number that uses the
 * handshake-key path with no help desk configured. It expects false and one SDPAccessLog row
 * holding the computer, data type and error text. The second test runs a local HttpServer that
 * answers every request with the same success JSON. It stores its address as the HelpDesk settings
 * and expects true, with the SDP_XML_POST flag still "true".
 */
package com.adventnet.sym.server.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Properties;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class SDPInvDataPostTest {

    @Test
    void postToHandshakeBuildStopsAtTheRefusedKeyAndLogsTheFailedPost() throws Exception {
        // a help desk build between 11300 and 13001 takes the handshake-key servlet
        SolutionUtil.getInstance().updateIntegrationParameter("SDP_BUILD_NUMBER", "12000");
        // The content map is keyed by the names postXMLContent reads; isDiff "no" shows up as
        // FULL_DATA in the log.
        HashMap<String, String> content = new HashMap<>();
        content.put("computername", "pc1");
        content.put("domainName", "WG");
        content.put("resourceid", "9201");
        content.put("auditId", "42");
        content.put("isDiff", "no");
        content.put("xmlcontent", "<inventory/>");

        assertFalse(SDPInvDataPost.getInstance().postXMLContent(content));

        // A null criteria reads the whole table, and getRow takes its first row, so this assumes
        // the failed post wrote the only log row.
        Row log = DataAccess.get("SDPAccessLog", (Criteria) null).getRow("SDPAccessLog");
        // Read through Number, so the check holds whatever numeric type the column returns.
        assertEquals(8, ((Number) log.get("OPERATION")).intValue());
        // The logged computer name is the computer name and domain joined with a dot.
        assertEquals("pc1.WG", log.get("COMPUTER_NAME"));
        assertEquals("FULL_DATA", log.get("DATA_TYPE"));
        // DETAILS holds a JSON string whose SDP_POST_ERROR field gives the reason for the failure.
        assertEquals("The help-desk handshake key is not available", new JSONObject((String) log.get("DETAILS")).getString("SDP_POST_ERROR"));
    }

    @Test
    void anAcceptedPostKeepsTheXmlUploadOn() throws Exception {
        // the help desk accepts every asset post with 4000
        HttpServer helpDesk = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler ignores path, method and body, and always replies 200 with the same JSON. It
        // sends the exact length before writing, then closes the exchange to finish it.
        helpDesk.createContext("/", exchange -> {
            byte[] reply = "{\"response_status\":{\"messages\":[{\"statuscode\":4000}]}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        helpDesk.start();
        try {
            Properties settings = new Properties();
            settings.put("serverName", "127.0.0.1");
            settings.put("serverPort", String.valueOf(helpDesk.getAddress().getPort()));
            settings.put("serverProtocol", "http");
            // The auth key is stored Base64-encoded.
            settings.put("sdpAuthKey", Base64.getEncoder().encodeToString("tech-key".getBytes(StandardCharsets.UTF_8)));
            settings.put("sdpEnabled", "true");
            SolutionUtil.getInstance().addOrUpdateServerSettings("HelpDesk", settings);
            // Build 14000 lies above the handshake range that the first test uses.
            SolutionUtil.getInstance().updateIntegrationParameter("SDP_BUILD_NUMBER", "14000");
            SolutionUtil.getInstance().updateIntegrationParameter("SDP_XML_POST", "true");
            HashMap<String, String> content = new HashMap<>();
            content.put("computername", "pc2");
            // This map has no domainName, unlike the first test's map.
            content.put("resourceid", "9202");
            content.put("customerID", "1");
            content.put("auditId", "43");
            content.put("isDiff", "no");
            content.put("xmlcontent", "<inventory/>");

            assertTrue(SDPInvDataPost.getInstance().postXMLContent(content));
            // The flag is read back after the accepted post and is still "true".
            assertEquals("true", SolutionUtil.getInstance().getIntegrationParamsValue("SDP_XML_POST"));
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges.
            helpDesk.stop(0);
        }
    }
}
