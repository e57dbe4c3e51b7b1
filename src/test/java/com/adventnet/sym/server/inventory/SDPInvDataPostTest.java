package com.adventnet.sym.server.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import java.util.HashMap;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class SDPInvDataPostTest {

    @Test
    void postToHandshakeBuildStopsAtTheRefusedKeyAndLogsTheFailedPost() throws Exception {
        // a help desk build between 11300 and 13001 takes the handshake-key servlet
        SolutionUtil.getInstance().updateIntegrationParameter("SDP_BUILD_NUMBER", "12000");
        HashMap<String, String> content = new HashMap<>();
        content.put("computername", "pc1");
        content.put("domainName", "WG");
        content.put("resourceid", "9201");
        content.put("auditId", "42");
        content.put("isDiff", "no");
        content.put("xmlcontent", "<inventory/>");

        assertFalse(SDPInvDataPost.getInstance().postXMLContent(content));

        Row log = DataAccess.get("SDPAccessLog", (Criteria) null).getRow("SDPAccessLog");
        assertEquals(8, ((Number) log.get("OPERATION")).intValue());
        assertEquals("pc1.WG", log.get("COMPUTER_NAME"));
        assertEquals("FULL_DATA", log.get("DATA_TYPE"));
        assertEquals("The help-desk handshake key is not available", new JSONObject((String) log.get("DETAILS")).getString("SDP_POST_ERROR"));
    }
}
