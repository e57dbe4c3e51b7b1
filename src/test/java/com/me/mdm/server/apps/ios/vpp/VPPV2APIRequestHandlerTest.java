/*
 * Tests the Apps and Books v2 request handler against the local service in APPLE. Setup registers
 * one token and five assets there, and stores service URLs plus maxAssets and maxSerialNumbers
 * limits of 2 in MdVPPServiceDetails by service name. One test covers paged reads and chunked
 * asset association; the other covers how a refused token and a busy service come back as error
 * JSON.
 */
package com.me.mdm.server.apps.ios.vpp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.apple.AppsAndBooksStandIn;

class VPPV2APIRequestHandlerTest {

    private static final AppsAndBooksStandIn APPLE = new AppsAndBooksStandIn();

    @BeforeAll
    static void startService() throws Exception {
        String base = APPLE.start(0);
        APPLE.addToken("stoken-7");
        for (String adamId : new String[]{"101", "102", "103", "104", "105"}) {
            APPLE.addAsset(adamId);
        }
        DataObject services = new WritableDataObject();
        // The two limits are stored in SERVICE_URL like the URLs, as "2".
        Map<String, String> urls = Map.of("getAssets", base + "/assets", "associateAssets", base + "/assets/associate",
                "maxAssets", "2", "maxSerialNumbers", "2");
        for (Map.Entry<String, String> service : urls.entrySet()) {
            Row row = new Row("MdVPPServiceDetails");
            row.set("SERVICE_NAME", service.getKey());
            row.set("SERVICE_URL", service.getValue());
            services.addRow(row);
        }
        DataAccess.add(services);
    }

    @AfterAll
    static void stopService() {
        APPLE.stop();
    }

    @Test
    void assetsAreReadPageByPageAndAssignedInChunksOfTheServiceLimits() throws Exception {
        // Five assets come back as three pages, the third starting at 105, which matches two
        // assets per page: 2, 2 and 1.
        JSONArray pages = VPPV2APIRequestHandler.getInstance().processAndGetResponseForPaginatedGetRequest("getAssets", "stoken-7", "GET", null);
        assertEquals(3, pages.length());
        assertEquals("105", pages.getJSONObject(2).getJSONArray("assets").getJSONObject(0).getString("adamId"));

        // Three assets and three serials with limits of 2 split into 2+1 assets and 2+1 serials,
        // giving 2×2 = 4 posts and 4 entries in SUCCESS_MAP.
        HashMap<String, Object> result = VPPV2APIRequestHandler.getInstance().processVPPAssetManagementsAndGetResponse(
                List.of("101", "102", "103"), List.of("SN1", "SN2", "SN3"), null, "stoken-7", "associateAssets", 2);
        assertEquals(4, ((Map) result.get("SUCCESS_MAP")).size());
        assertEquals(4, APPLE.getPosted().size());
        JSONObject first = APPLE.getPosted().get(0);
        // The posted path carries the /mdm/v2 prefix ahead of the configured associate URL path.
        assertEquals("/mdm/v2/assets/associate", first.getString("path"));
        assertEquals(2, first.getJSONArray("assets").length());
    }

    @Test
    void refusedTokenAndBusyServiceComeBackAsErrors() throws Exception {
        // A token the service does not know comes back as error number 9622 rather than an
        // exception.
        JSONObject refused = VPPV2APIRequestHandler.getInstance().processVPPRequestAndGetResponse(null, "getAssets", "other-token", null, "GET");
        assertEquals(9622, refused.getInt("errorNumber"));

        APPLE.setBusy(true);
        try {
            JSONObject busy = VPPV2APIRequestHandler.getInstance().processVPPRequestAndGetResponse(null, "getAssets", "stoken-7", null, "GET");
            // The busy state comes back as error number -503. The paged read below returns the
            // same error as its first element instead of throwing.
            assertEquals(-503, busy.getInt("errorNumber"));
            JSONArray busyPages = VPPV2APIRequestHandler.getInstance().processAndGetResponseForPaginatedGetRequest("getAssets", "stoken-7", "GET", null);
            assertEquals(-503, busyPages.getJSONObject(0).getInt("errorNumber"));
        } finally {
            // Reset in finally so later requests in this class see a normal service even if an
            // assert fails.
            APPLE.setBusy(false);
        }
    }
}
