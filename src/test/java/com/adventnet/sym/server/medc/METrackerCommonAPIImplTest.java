/*
 * Checks that calls to the common API tracker are counted per caller type, keyed by the operation
 * names in the API request mapper file. The test writes a minimal mapper file and feeds four calls
 * through incrementMETrackParams. It then reads the inventory group from getTrackerProperties. The
 * file is deleted afterwards.
 */
package com.adventnet.sym.server.medc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.framework.server.metracker.METrackParamManager;
import com.me.devicemanagement.framework.webclient.api.util.APIRequestMapper;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class METrackerCommonAPIImplTest {

    @Test
    void countsApiCallsPerCallerAndReportsThemByModule() throws Exception {
        // The file path comes from APIRequestMapper, so the tracker reads the same file the test
        // writes.
        File mapper = new File(APIRequestMapper.getAPIFileName());
        mapper.getParentFile().mkdirs();
        // One inventory request has an operation name and one has none; only the named one should
        // produce counters.
        Files.write(mapper.toPath(), ("<requestMapper><entity name=\"inventory\">"
                + "<request uri=\"/inventory/scan\" operationName=\"scan\"/><request uri=\"/Inventory/Hardware\"/>"
                + "</entity></requestMapper>").getBytes(StandardCharsets.UTF_8));
        // The finally block removes the mapper file, so later tests do not see it.
        try {
            // Two plain curl calls, one ServiceNow call and one call through the APIExplorer
            // integration give API_ 2, SNOW_ 1 and Explorer_ 1.
            for (String[] call : new String[][]{{"inventory.scan", "curl", ""}, {"inventory.scan", "ServiceNow", ""}, {"inventory.scan", "x", "APIExplorer"}, {"inventory.scan", "curl", ""}}) {
                // as the API layer hands each call to the usage counters
                Properties props = new Properties();
                props.put("meTrackClassName", "com.adventnet.sym.server.medc.METrackerCommonAPIImpl");
                props.put("meTrackParamName", call[0]);
                props.put("userAgent", call[1]);
                props.put("integrationName", call[2]);
                METrackParamManager.incrementMETrackParams(props);
            }
            Properties tracked = new METrackerCommonAPIImpl().getTrackerProperties();
            JSONObject inventory = (JSONObject) tracked.get("InventoryAPIDetails");
            assertEquals(2, inventory.getInt("API_inventory.scan"));
            assertEquals(1, inventory.getInt("SNOW_inventory.scan"));
            assertEquals(1, inventory.getInt("Explorer_inventory.scan"));
            // Exactly three keys: the request without an operation name adds none.
            assertEquals(3, inventory.length());
            // Recording any call sets a positive last-used time.
            assertTrue(((JSONObject) tracked.get("CommonAPIDetails")).getLong("APILastUsedTime") > 0);
        } finally {
            mapper.delete();
        }
    }
}
