/*
 * Uses the DLP metadata API from the factory provider to store archive settings per customer for
 * archive module 2 and to map product and vendor names to ids. Settings are written with
 * addupdateArchiveSetting and read back as a map keyed by customer id, and a second write for the
 * same customer is expected to replace the first. Reachability is checked on a freshly created
 * temp folder and on a path that the test never creates.
 */
package com.adventnet.sym.server.dlp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.dc.server.factory.DLPMetaDataApi;
import com.me.dc.server.factory.SoMApiFactoryProvider;
import java.nio.file.Files;
import java.util.HashMap;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class DLPMetaDataApiImplTest {

    /**
     * Builds one setting for archive module 2, the module both tests read back.
     */
    private static HashMap<String, Object> archiveSetting(Long customerId, boolean enabled, String location) {
        HashMap<String, Object> setting = new HashMap<>();
        setting.put("CUSTOMER_ID", customerId);
        setting.put("ARCHIVE_MODULE_ID", 2);
        setting.put("IS_ARCHIVE_ENABLED", enabled);
        setting.put("ARCHIVE_LOCATION", location);
        return setting;
    }

    @Test
    void addOnsKeepArchiveSettingsAndRepositoryProductsThroughTheRegistry() throws Exception {
        DLPMetaDataApi api = SoMApiFactoryProvider.getDLPMetaDataApi();
        String folder = Files.createTempDirectory("archive").toString();

        api.addupdateArchiveSetting(archiveSetting(1L, true, folder));
        assertTrue(api.isArchiveEnabled(api.getArchiveSettings(2), 1L));
        assertEquals(folder, api.getArchiveSettings(1L, 2).get("ARCHIVE_LOCATION"));
        // The temp folder exists, so it is expected to be reachable.
        assertTrue(api.isArchiveLocationReachable(folder));

        JSONObject app = new JSONObject().put("productName", "Editor").put("vendorName", "Acme");
        // getProductVendorID and addOrUpdateRuleData are expected to resolve Editor by Acme to the
        // same id.
        String productVendorId = api.getProductVendorID(1L, 1L, app);
        assertEquals(productVendorId, api.addOrUpdateRuleData(1L, 1L, app).get("productVendorID").toString());
        // Another product of the same vendor must get a different id.
        assertNotEquals(productVendorId, api.getProductVendorID(1L, 1L, new JSONObject().put("productName", "Viewer").put("vendorName", "Acme")));
    }

    @Test
    void changedArchiveSettingReplacesTheCustomersOne() throws Exception {
        DLPMetaDataApi api = SoMApiFactoryProvider.getDLPMetaDataApi();
        api.addupdateArchiveSetting(archiveSetting(7L, true, "/archive/a"));
        // A second write for customer 7 turns archiving off and moves the location to /archive/b.
        api.addupdateArchiveSetting(archiveSetting(7L, false, "/archive/b"));

        HashMap<Long, HashMap<String, Object>> settings = api.getArchiveSettings(2);
        assertFalse(api.isArchiveEnabled(settings, 7L));
        assertEquals("/archive/b", settings.get(7L).get("ARCHIVE_LOCATION"));
        // Nothing creates /archive/b, so it is expected to be unreachable.
        assertFalse(api.isArchiveLocationReachable("/archive/b"));
    }
}
