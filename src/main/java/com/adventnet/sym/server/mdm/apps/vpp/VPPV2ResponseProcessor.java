package com.adventnet.sym.server.mdm.apps.vpp;

import java.time.Instant;
import java.util.Properties;

import org.json.JSONObject;

/**
 * Reads the replies of the Apps and Books (v2) service into the token details the server keeps.
 */
public class VPPV2ResponseProcessor {

    /**
     * clientConfig: the token's location as Properties (LOCATION_NAME, BUSINESSSTORE_IDENTIFICATION
     * and LOCATION_ID from uId, mdmInfo, COUNTRY_CODE, ORGANIZATION_ID, ORG_ID_HASH, APPLEID, EMAIL,
     * EXPIRY_DATE); an error reply gives errorNumber and errorMessage.
     */
    public static Object processResponse(JSONObject response, String service) {
        Properties prop = new Properties();
        if (response.has("errorNumber")) {
            prop.put("errorNumber", response.get("errorNumber"));
            prop.put("errorMessage", response.optString("errorMessage"));
            return prop;
        }
        if ("clientConfig".equals(service)) {
            putIfPresent(prop, "LOCATION_NAME", response.opt("locationName"));
            putIfPresent(prop, "BUSINESSSTORE_IDENTIFICATION", response.opt("uId"));
            putIfPresent(prop, "LOCATION_ID", response.opt("uId"));
            putIfPresent(prop, "mdmInfo", response.opt("mdmInfo"));
            putIfPresent(prop, "COUNTRY_CODE", response.opt("countryISO2ACode"));
            putIfPresent(prop, "ORGANIZATION_ID", response.opt("organizationId"));
            putIfPresent(prop, "ORG_ID_HASH", response.opt("organizationIdHash"));
            putIfPresent(prop, "APPLEID", response.opt("appleId"));
            putIfPresent(prop, "EMAIL", response.opt("email"));
            if (response.has("tokenExpirationDate")) {
                prop.put("EXPIRY_DATE", Instant.parse(response.getString("tokenExpirationDate").replace("+0000", "Z")).toEpochMilli());
            }
        }
        return prop;
    }

    private static void putIfPresent(Properties prop, String key, Object value) {
        if (value != null) {
            prop.put(key, String.valueOf(value));
        }
    }
}
