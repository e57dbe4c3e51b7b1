/*
 * Links an Apple VPP token to this MDM server through the V2 client-config endpoint and keeps the
 * local store records in step. checkAndUpdateVPPClientConfig drives the flow. It reads the remote
 * client config with a GET and lets verifyAndFetchVPPV2ClientConfigData decide whether another
 * context holds the token. It then posts a fresh client context when needed, reconciles the stored
 * business store identifier with V1 data and saves the token details. The stored token UUID is the
 * shared state: addVppClientConfigV2 writes it after a successful POST, and verification compares
 * the remote context id against it.
 */
package com.me.mdm.server.apps.ios.vpp;

import com.adventnet.sym.server.mdm.apps.vpp.VPPFactory;
import com.adventnet.sym.server.mdm.apps.vpp.VPPV2ResponseProcessor;
import com.adventnet.sym.server.mdm.apps.vpp.VPPV2ServiceConfigHandler;
import com.adventnet.sym.server.mdm.util.MDMStringUtils;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;
import com.me.devicemanagement.framework.webclient.message.MessageProvider;
import com.me.mdm.server.apps.businessstore.ios.IOSStoreHandler;
import com.me.mdm.server.util.MDMSecurityLogger;
import com.me.mdm.webclient.i18n.MDMI18N;

import java.util.Properties;
import java.util.logging.Level;

import org.json.JSONObject;

public class VPPV2ClientConfigHandler extends VPPClientConfigHandler {

    /**
     * Returns a JSON with "status" and, on failure, "errorNumber" and "errorMessage", and does not
     * throw. The error numbers tell the causes apart: the remote number carried in the properties,
     * 888801 when the token's client context names another id, 888800 for an empty verification
     * status, and 888802 for any exception.
     */
    @Override
    public JSONObject checkAndUpdateVPPClientConfig(Long businessStoreID, Long customerID) {
        JSONObject resultJson = new JSONObject();
        try {
            VPPV2ServiceConfigHandler vppConfigHandler = VPPV2ServiceConfigHandler.getInstance();
            vppConfigHandler.checkAndFetchServiceUrl();
            logger.log(Level.INFO, "Fetching VPP V2 ClientConfig for businessStoreId: {0}", new Object[]{businessStoreID});
            String sToken = VPPTokenDataHandler.getInstance().getVppToken(businessStoreID);
            // clientConfigProp holds the GET response plus the IDs added below and is later passed
            // whole to addOrUpdateVppTokenDetails, so every key put here reaches the saved token
            // record.
            Properties clientConfigProp = getVppClientConfig(sToken);
            if (businessStoreID != null) {
                clientConfigProp.put("BUSINESSSTORE_ID", businessStoreID);
            }
            clientConfigProp.put("CUSTOMER_ID", customerID);

            // An "errorNumber" key means the response processor reported a remote failure; its
            // number and message are passed through unchanged.
            if (!clientConfigProp.containsKey("errorNumber")) {
                JSONObject clientConfigData = verifyAndFetchVPPV2ClientConfigData(clientConfigProp, businessStoreID);
                String status = clientConfigData.optString("status", "");

                // "error" is set only when the mdmInfo id is non-empty and differs from this
                // token's stored UUID; the raw mdmInfo is returned as clientContext.
                if (status.equalsIgnoreCase("error")) {
                    String mdmInfo = clientConfigData.optString("mdmInfo");
                    resultJson.put("status", "error");
                    resultJson.put("errorNumber", 888801);
                    resultJson.put("errorMessage", "differentClientContext");
                    resultJson.put("clientContext", mdmInfo);
                } else if (status.equalsIgnoreCase("success")) {
                    resultJson.put("status", "success");
                    Boolean isClientConfigSet = clientConfigData.optBoolean("isClientConfigSet");

                    // The flag is false when there is no id, no stored UUID, no mdmInfo, a V1
                    // location match or unreadable mdmInfo; a new UUID is then generated and
                    // posted before the identifier check.
                    if (!isClientConfigSet) {
                        generateAndAddVppClientConfig(businessStoreID, customerID);
                    }
                    // Order matters: the reconciliation reads the v1UniqueId, locationId and
                    // v2UniqueId that verification put into clientConfigData. The save then uses
                    // clientConfigProp, which still holds the GET response and not the POST one.
                    validateAndUpdateBusinessStoreIdentification(businessStoreID, customerID, sToken, clientConfigData);
                    new VPPV2TokenDataHandler().addOrUpdateVppTokenDetails(clientConfigProp);
                } else if (MDMStringUtils.isEmpty(status)) {
                    // Reached when the status is empty, since optString defaults to ""; any other
                    // unknown status leaves resultJson empty.
                    resultJson.put("status", "error");
                    resultJson.put("errorNumber", 888800);
                    resultJson.put("errorMessage", MDMI18N.getI18Nmsg("mdm.vpp.sync.failureCommonMessage"));
                }
            } else {
                resultJson.put("status", "error");
                resultJson.put("errorNumber", clientConfigProp.get("errorNumber"));
                resultJson.put("errorMessage", clientConfigProp.get("errorMessage"));
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, " Exception in checkAndUpdateVPPClientConfig ", ex);
            // The error JSON is built in its own try so a failure there is only logged and the
            // method still returns.
            try {
                resultJson.put("status", "error");
                resultJson.put("errorNumber", 888802);
                resultJson.put("errorMessage", MDMI18N.getMsg("mdm.vpp.sync.failureCommonMessage", new Object[0]));
            } catch (Exception ex1) {
                logger.log(Level.SEVERE, " Exception in setting error json in checkAndUpdateVPPClientConfig ", ex1);
            }
        }
        return resultJson;
    }

    /**
     * Sends a GET to the clientConfig endpoint with the token and turns the response into
     * Properties through VPPV2ResponseProcessor. Remote errors come back as an "errorMessage" key
     * and a missing LOCATION_NAME is only logged. Exceptions are logged and rethrown.
     */
    @Override
    public Properties getVppClientConfig(String sToken) throws Exception {
        Properties prop = new Properties();
        try {
            VPPV2APIRequestHandler vppPRH = VPPV2APIRequestHandler.getInstance();
            JSONObject responseJSON = vppPRH.processVPPRequestAndGetResponse(null, "clientConfig", sToken, null, "GET");
            prop = (Properties) VPPV2ResponseProcessor.processResponse(responseJSON, "clientConfig");
            MDMSecurityLogger.info(logger, "VPPClientConfigHandler", "getVppV2ClientConfig", "Request for clientConfigSrvUrl: {0}", responseJSON);
            if (prop.containsKey("errorMessage")) {
                logger.log(Level.WARNING, "Error: Response for clientConfig");
            } else if (!prop.containsKey("LOCATION_NAME")) {
                logger.log(Level.WARNING, "No location details found for uploaded token. Could be a legacy token");
            } else if (prop.containsKey("BUSINESSSTORE_IDENTIFICATION")) {
                logger.log(Level.INFO, "Response received for clientConfig - Location Name: {0}", new Object[]{prop.get("LOCATION_NAME")});
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "VPPClientConfigHandler: Exception in getVppClientConfig() ", ex);
            throw ex;
        }
        return prop;
    }

    /**
     * Generates a new token UUID, posts the context built from it and hides VPP_USED_IN_OTHER_MDM
     * for the customer. addVppClientConfigV2 swallows its own exceptions, so the message is hidden
     * even when the POST fails.
     */
    @Override
    public void generateAndAddVppClientConfig(Long businessStoreID, Long customerId) {
        VPPFactory vppFactory = new VPPFactory();
        vppFactory.getVPPServiceConfigHandler().checkAndFetchServiceUrl();
        String vppTokenUUID = generateVPPTokenUUID();
        JSONObject clientConfigParams = createVppV2ClientConfigData(vppTokenUUID);
        addVppClientConfigV2(clientConfigParams, businessStoreID);
        MessageProvider.getInstance().hideMessage("VPP_USED_IN_OTHER_MDM" , customerId );
    }
    
    /**
     * Decides whether the remote client context belongs to this token. mdmInfo comes from the V2
     * response when present; otherwise it comes from the V1 config, and only if that reports
     * isUsedInV1. With stored UUID "A", an mdmInfo id of "B" gives status error. An id of "A"
     * gives success with isClientConfigSet true. An empty id or no mdmInfo gives success with
     * isClientConfigSet false.
     */
    private JSONObject verifyAndFetchVPPV2ClientConfigData(Properties prop, Long businessStoreID) {
        JSONObject resultJson = new JSONObject();
        Properties v1ClientConfigData = null;
        String mdmInfo = null;
        
       if(prop.containsKey("mdmInfo")){
            mdmInfo = prop.get("mdmInfo").toString();
        } else {
           String sToken = VPPTokenDataHandler.getInstance().getVppToken(businessStoreID);
           // v1ClientConfigData stays null when the V2 response already had mdmInfo, which skips
           // the V1 carry-over below.
           v1ClientConfigData = getV1ClientConfigDataForValidation(sToken);
           if ((boolean) v1ClientConfigData.getOrDefault("isUsedInV1", false)) {
               mdmInfo = v1ClientConfigData.get("mdmInfo").toString();
           }
       }
        String vppTokenUUID = VPPTokenDataHandler.getInstance().getVppTokenUUID(businessStoreID);
        try {
            if (!MDMStringUtils.isEmpty(mdmInfo)) {
                JSONObject mdmInfoJSON = new JSONObject(mdmInfo);
                String id = mdmInfoJSON.optString("id");

                if (!vppTokenUUID.equals(id) && !MDMStringUtils.isEmpty(id)) {
                    resultJson.put("status", "error");
                    resultJson.put("mdmInfo", mdmInfo);
                }else if(MDMStringUtils.isEmpty(vppTokenUUID) || MDMStringUtils.isEmpty(id)){
                    resultJson.put("status", "success");
                    resultJson.put("isClientConfigSet", false);
            } else {
                resultJson.put("status", "success");
                    resultJson.put("isClientConfigSet", true);
                }
            } else {
                resultJson.put("status", "success");
                resultJson.put("isClientConfigSet", false);
            }
            
            // Carry over the V1 identifiers when the V1 location matches the V2 one
            String locationId = prop.get("BUSINESSSTORE_IDENTIFICATION").toString();
            // A matching V1 location forces isClientConfigSet to false, so a new context is posted
            // even when the ids matched; the status set above is kept.
            if (v1ClientConfigData != null && v1ClientConfigData.get("LOCATION_ID").equals(locationId)) {
                resultJson.put("v1UniqueId", v1ClientConfigData.get("uId"));
                resultJson.put("locationId", v1ClientConfigData.get("LOCATION_ID"));
                resultJson.put("isClientConfigSet", false);
            }
            // v2UniqueId is the V2 BUSINESSSTORE_IDENTIFICATION value, which
            // validateAndUpdateBusinessStoreIdentification compares with the stored identifier.
            resultJson.put("v2UniqueId", locationId);
            
        } catch (Exception ex) {
            // Any failure here, such as mdmInfo that is not valid JSON, is treated as success with
            // no config set, so a new context gets posted.
            logger.log(Level.SEVERE, " Exception in verifyVPPV2ClientConfigData ", ex);
            logger.log(Level.SEVERE, "mdmInfo: {0} -  is not as expected. Hence, setting client config again", new Object[]{mdmInfo});
            resultJson.put("status", "success");
            resultJson.put("isClientConfigSet", false);
        }
        return resultJson;
    }
    
    /**
     * The "id" field is what addVppClientConfigV2 stores as the token UUID after a successful
     * POST. If reading the display name fails, the partly filled object is returned.
     */
    private JSONObject createVppV2ClientConfigData(String vppTokenUUID){
        JSONObject clientContext = new JSONObject();
        try{
            String productName = ProductUrlLoader.getInstance().getValue("displayname");
            clientContext.put("name", productName);
            clientContext.put("id", vppTokenUUID);
        } catch (Exception ex){
            logger.log(Level.SEVERE, " Exception in createVppClientContext ", ex);
        }
        return clientContext;
    }
    
    /**
     * Posts the client context with the store's token. Only a non-null response without
     * "errorMessage" updates the stored UUID and the country code. Every outcome is logged and
     * nothing is thrown, so the caller cannot tell whether it worked.
     */
    private void addVppClientConfigV2(JSONObject clientConfigParams,Long businessStoreID){
        try {
            String sToken = VPPTokenDataHandler.getInstance().getVppToken(businessStoreID);
            String command = VPPV2APIRequestGenerator.getVPPClientConfigRequestData(clientConfigParams);
            JSONObject responseJSON = VPPV2APIRequestHandler.getInstance().processVPPRequestAndGetResponse(command, "clientConfig", sToken, null, "POST");
            Properties prop = (Properties) VPPV2ResponseProcessor.processResponse(responseJSON, "clientConfig");
            if (prop != null && prop.containsKey("errorMessage")) {
                logger.log(Level.WARNING, "Error: Response for clientConfigSrvUrl of businessStoreID: {0}", new Object[]{businessStoreID,responseJSON});
            } else if (prop != null && !prop.containsKey("LOCATION_NAME")) {
                logger.log(Level.WARNING, "No location details found for uploaded token of businessStoreID: {0}. Could be a legacy token", new Object[]{businessStoreID});
            } else if (prop != null && prop.containsKey("LOCATION_NAME")) {
                logger.log(Level.INFO, "Response received for clientConfig of businessStoreID: {0} - Location Name: {1}", new Object[]{businessStoreID,prop.get("LOCATION_NAME")});
            }
            if(prop != null && !prop.containsKey("errorMessage")) {
                VPPTokenDataHandler.getInstance().updateVppTokenUUID(clientConfigParams.optString("id"), businessStoreID);
                populateCountryCode(prop, businessStoreID);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, " Exception while adding addVppClientConfig ", e);
        }
    }
    
    /**
     * Rewrites a stored identifier that still holds the V1 value. Nothing changes when the stored
     * identifier is empty or already equals the V2 one. Otherwise V1 values come from
     * clientConfigData or, if absent, from a fresh V1 lookup. Example: stored "U1", V1 unique id
     * "U1", V1 location "L9" and V2 identifier "L9" pass "U1" and "L9" to
     * updateBusinessStoreIdentificationInDB; any mismatch leaves the record alone.
     */
    private void validateAndUpdateBusinessStoreIdentification (Long businessStoreId, Long customerId,String sToken, JSONObject clientConfigData){
        String existingBusinessStoreIdentifier = VPPTokenDataHandler.getInstance().getVPPBusinessStoreIdentification(businessStoreId);
        String v1businessStoreIdentifier = clientConfigData.optString("v1UniqueId", null);
        String v1LocationId = clientConfigData.optString("locationId", null);
        String v2businessStoreIdentifier = clientConfigData.optString("v2UniqueId", null);
        
        
        if (!existingBusinessStoreIdentifier.isEmpty()) {                   
                if (!existingBusinessStoreIdentifier.equals(v2businessStoreIdentifier)) {
                    Properties clientConfigPropsV1 = null;

                    if (v1businessStoreIdentifier == null) {
                        clientConfigPropsV1 = getV1ClientConfigDataForValidation(sToken);
                        v1businessStoreIdentifier = clientConfigPropsV1.getProperty("UNIQUE_ID");
                        v1LocationId = clientConfigPropsV1.getProperty("LOCATION_ID");
                    }

                    if (existingBusinessStoreIdentifier.equals(v1businessStoreIdentifier) && v2businessStoreIdentifier.equals(v1LocationId)) {
                        new IOSStoreHandler(businessStoreId, customerId).updateBusinessStoreIdentificationInDB(businessStoreId, v1businessStoreIdentifier, v2businessStoreIdentifier);
                     }
                }
            } else {
                logger.log(Level.INFO, "The BusinessStoreIdentifier is empty so we will continue with add.");
            }
        }

}
