package com.me.mdm.server.apps.ios.vpp;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.Properties;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Client config of an Apps and Books token: the location the token belongs to and the MDM that
 * claimed it. VPPV2ClientConfigHandler reads and claims it through the v2 service.
 */
public abstract class VPPClientConfigHandler {

    protected Logger logger = Logger.getLogger("MDMVPPAppsMgmtLogger");

    public abstract JSONObject checkAndUpdateVPPClientConfig(Long businessStoreID, Long customerID);

    public abstract Properties getVppClientConfig(String sToken) throws Exception;

    public abstract void generateAndAddVppClientConfig(Long businessStoreID, Long customerId);

    /** A new id to claim a token's client context with. */
    public String generateVPPTokenUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * The token's client context as the legacy (v1) client-config service
     * (MdVPPServiceDetails clientConfigSrvUrl) keeps it: isUsedInV1, mdmInfo, uId and UNIQUE_ID,
     * LOCATION_ID. Where that service isn't known or fails, the token isn't used in v1.
     */
    public Properties getV1ClientConfigDataForValidation(String sToken) {
        Properties v1ClientConfig = new Properties();
        v1ClientConfig.put("isUsedInV1", false);
        v1ClientConfig.put("LOCATION_ID", "");
        try {
            JSONObject response = VPPV2APIRequestHandler.getInstance().processVPPRequestAndGetResponse(new JSONObject().put("sToken", sToken).toString(), "clientConfigSrvUrl", null, null, "POST");
            if (!response.has("errorNumber")) {
                String clientContext = response.optString("clientContext", "");
                v1ClientConfig.put("isUsedInV1", !clientContext.isEmpty());
                v1ClientConfig.put("mdmInfo", clientContext);
                v1ClientConfig.put("uId", response.optString("uId", ""));
                v1ClientConfig.put("UNIQUE_ID", response.optString("uId", ""));
                v1ClientConfig.put("LOCATION_ID", response.optString("locationId", ""));
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while reading the v1 client config", ex);
        }
        return v1ClientConfig;
    }

    /** Stores the location's country (COUNTRY_CODE) on the store's token. */
    public void populateCountryCode(Properties clientConfig, Long businessStoreID) {
        try {
            if (clientConfig.get("COUNTRY_CODE") != null) {
                SelectQuery query = VPPTokenDataHandler.getInstance().getVppTokenDetailsQuery();
                query.addSelectColumn(Column.getColumn("MdVPPTokenDetails", "*"));
                query.setCriteria(new Criteria(Column.getColumn("MdBusinessStoreToVppRel", "BUSINESSSTORE_ID"), businessStoreID, QueryConstants.EQUAL));
                DataObject tokenDO = MDMUtil.getPersistence().get(query);
                if (!tokenDO.isEmpty()) {
                    Row tokenRow = tokenDO.getFirstRow("MdVPPTokenDetails");
                    tokenRow.set("COUNTRY_CODE", clientConfig.get("COUNTRY_CODE"));
                    tokenDO.updateRow(tokenRow);
                    MDMUtil.getPersistence().update(tokenDO);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while storing the country of business store " + businessStoreID, ex);
        }
    }
}
