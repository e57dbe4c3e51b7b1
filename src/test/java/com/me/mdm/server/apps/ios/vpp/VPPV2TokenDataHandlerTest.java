/*
 * Exercises the VPP token handler's whole life cycle on one store. An add writes BUSINESSSTORE_ID
 * back into the Properties it was given. A second call carrying that id updates the same store
 * rather than creating another. Reads then return the renewed token and the adding user. A delete
 * returns the removed store's location and org type and leaves no details behind.
 */
package com.me.mdm.server.apps.ios.vpp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Properties;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class VPPV2TokenDataHandlerTest {

    /**
     * Builds the Properties that addOrUpdateVppTokenDetails takes for customer 4101. The store
     * identification is derived from the location, so two calls with the same location describe
     * the same store.
     */
    private static Properties token(String sToken, String location) {
        Properties prop = new Properties();
        prop.put("CUSTOMER_ID", 4101L);
        prop.put("BUSINESSSTORE_IDENTIFICATION", "org-4101-" + location);
        prop.put("BUSINESSSTORE_ADDED_BY", 31L);
        prop.put("S_TOKEN", sToken);
        prop.put("EXPIRY_DATE", 1893456000000L);
        prop.put("LOCATION_NAME", location);
        prop.put("ORG_TYPE", 1);
        return prop;
    }

    @Test
    void tokenIsAddedUpdatedInPlaceReadAndDeletedWithItsStore() throws Exception {
        VPPTokenDataHandler handler = VPPTokenDataHandler.getInstance();
        Properties added = token("stoken-1", "Main office");
        handler.addOrUpdateVppTokenDetails(added);
        // The handler writes the new store's id into the same Properties object, and that is how
        // the test learns it.
        Long storeId = (Long) added.get("BUSINESSSTORE_ID");

        Properties renewed = token("stoken-2", "Main office");
        // Carrying the id over is what makes the second call an in-place update, and the assertion
        // below checks that the id is unchanged.
        renewed.put("BUSINESSSTORE_ID", storeId);
        handler.addOrUpdateVppTokenDetails(renewed);
        assertEquals(storeId, renewed.get("BUSINESSSTORE_ID"));

        JSONObject details = handler.getVppTokenDetails(storeId);
        assertEquals("stoken-2", details.getString("S_TOKEN"));
        assertEquals("org-4101-Main office", details.getString("BUSINESSSTORE_IDENTIFICATION"));
        assertEquals(31L, handler.getVppTokenAddedByUserID(storeId));

        JSONObject deleted = handler.deleteVPPToken(storeId);
        assertEquals("Main office", deleted.getString("LOCATION_NAME"));
        assertEquals(1, deleted.getInt("ORG_TYPE"));
        // After the delete, the details lookup for the store returns an empty JSONObject instead
        // of throwing.
        assertTrue(handler.getVppTokenDetails(storeId).isEmpty());
    }
}
