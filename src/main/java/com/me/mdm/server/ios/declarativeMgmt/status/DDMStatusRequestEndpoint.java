/*
 * Serves the DDM status endpoint: it Base64-decodes the "Data" entry of the request map, parses
 * the text as JSON, hands any StatusItems to DDMStatusResponseUtil for queuing, and logs a
 * non-empty Errors array. Exceptions are logged and the method always returns null.
 */
package com.me.mdm.server.ios.declarativeMgmt.status;

import com.dd.plist.Base64;
import com.me.mdm.server.ios.declarativeMgmt.DDMEndpointResponseGenerator;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class DDMStatusRequestEndpoint implements DDMEndpointResponseGenerator {

    private Logger logger = Logger.getLogger("MDMDeclarativeMgmtLogger");

    @Override
    public String getDDMResponseData(String endpoint, String strUDID, Long resourceId, HashMap hashPlist) throws Exception {
        try {
            Long customerId = (Long) hashPlist.get("CUSTOMER_ID");
            String erid = (String) hashPlist.get("ENROLLMENT_REQUEST_ID");
            // The decoded bytes become a string using the platform default charset.
            String decodeData = new String(Base64.decode((String) hashPlist.get("Data")));

            logger.log(Level.INFO, "Received DDM Status data {0} for resource {1}", new Object[]{decodeData, strUDID});
            if (decodeData != null && !decodeData.isEmpty()) {
                JSONObject decodeDataJson = new JSONObject(decodeData);
                if (decodeDataJson.has("StatusItems")) {
                    DDMStatusResponseUtil.getInstance().processStatusItemsResponse(strUDID, customerId, decodeDataJson, erid);
                }
                // optJSONArray returns null when Errors is absent or not an array, so that first
                // check already covers both cases before the length test.
                if (decodeDataJson.optJSONArray("Errors") != null && decodeDataJson.has("Errors") && decodeDataJson.optJSONArray("Errors").length() > 0) {
                    logger.log(Level.WARNING, "MessageType : {0}, Endpoint : {1}, Error Response : {2}, UDID : {3}", new Object[]{hashPlist.get("MessageType"), endpoint, decodeDataJson.optJSONArray("Errors"), strUDID});
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while process the DDM status response..", e);
        }

        return null;
    }
}
