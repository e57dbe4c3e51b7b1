/*
 * Checks how the client config handler claims an Apps and Books token's location. addStore
 * registers the token in APPLE, with an mdmInfo holder when one is given, and saves it through
 * VPPV2TokenDataHandler. A free token is claimed under the UUID stored for the store, and its
 * location name is saved. A token another MDM holds yields error 888801 and keeps its mdmInfo id,
 * whether or not this server stored a UUID for it first.
 */
package com.me.mdm.server.apps.ios.vpp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Properties;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.apple.AppsAndBooksStandIn;

class VPPV2ClientConfigHandlerTest {

    private static final AppsAndBooksStandIn APPLE = new AppsAndBooksStandIn();

    @BeforeAll
    static void startService() throws Exception {
        // The config URL is set for the whole class and cleared after all tests, so other classes
        // do not pick it up.
        System.setProperty("vpp.service.config.url", APPLE.start(0) + "/service/config");
    }

    @AfterAll
    static void stopService() {
        APPLE.stop();
        System.clearProperty("vpp.service.config.url");
    }

    /** A store whose token belongs to the location uId; returns the store's id. */
    private static Long addStore(String sToken, String uId, JSONObject mdmInfo) throws Exception {
        JSONObject location = new JSONObject().put("uId", uId).put("locationName", "Main office").put("countryISO2ACode", "US")
                .put("tokenExpirationDate", "2027-01-01T00:00:00+0000");
        // Without mdmInfo the location has no holder; with it, the given JSON names the MDM
        // currently holding the token.
        APPLE.addToken(sToken, mdmInfo == null ? location : location.put("mdmInfo", mdmInfo));
        Properties token = new Properties();
        token.put("BUSINESSSTORE_IDENTIFICATION", uId);
        token.put("CUSTOMER_ID", 1L);
        token.put("BUSINESSSTORE_ADDED_BY", 1L);
        token.put("S_TOKEN", sToken);
        new VPPV2TokenDataHandler().addOrUpdateVppTokenDetails(token);
        // The generated store id is read back from the same Properties object passed to
        // addOrUpdateVppTokenDetails.
        return (Long) token.get("BUSINESSSTORE_ID");
    }

    @Test
    void aFreeTokenIsClaimedUnderANewIdAndItsLocationStored() throws Exception {
        Long storeId = addStore("stoken-1", "LOC-1", null);
        JSONObject result = new VPPV2ClientConfigHandler().checkAndUpdateVPPClientConfig(storeId, 1L);
        assertEquals("success", result.getString("status"));
        String claimedBy = APPLE.getLocation("stoken-1").getJSONObject("mdmInfo").getString("id");
        // The id written into mdmInfo equals the UUID the server stored for this store.
        assertEquals(VPPTokenDataHandler.getInstance().getVppTokenUUID(storeId), claimedBy);
        assertEquals("Main office", VPPTokenDataHandler.getInstance().getVppTokenDetails(storeId).optString("LOCATION_NAME"));
    }

    @Test
    void aTokenThisServerClaimedButAnotherServerHoldsNowIsReportedAndLeftAlone() throws Exception {
        JSONObject other = new JSONObject().put("id", "other-mdm").put("name", "Another MDM");
        Long storeId = addStore("stoken-2", "LOC-2", other);
        // A UUID is stored before the check, so the token looks as if this server had claimed it;
        // the other MDM's hold still wins.
        VPPTokenDataHandler.getInstance().updateVppTokenUUID("this-server", storeId);
        JSONObject result = new VPPV2ClientConfigHandler().checkAndUpdateVPPClientConfig(storeId, 1L);
        assertEquals(888801, result.getInt("errorNumber"));
        assertEquals("other-mdm", APPLE.getLocation("stoken-2").getJSONObject("mdmInfo").getString("id"));
    }

    @Test
    void aNewTokenAnotherServerHoldsIsReportedNotTakenOver() throws Exception {
        Long storeId = addStore("stoken-3", "LOC-3", new JSONObject().put("id", "other-mdm").put("name", "Another MDM"));
        JSONObject result = new VPPV2ClientConfigHandler().checkAndUpdateVPPClientConfig(storeId, 1L);
        assertEquals(888801, result.getInt("errorNumber"));
        assertEquals("other-mdm", APPLE.getLocation("stoken-3").getJSONObject("mdmInfo").getString("id"));
    }
}
