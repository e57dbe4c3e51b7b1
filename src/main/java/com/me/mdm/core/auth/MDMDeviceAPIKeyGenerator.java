/*
 * Checks the API keys that managed devices send. fetchAPIKeyDetails packs the request's encapiKey
 * and the version to check under the keys API_KEY and API_KEY_VERSION. validateAPIKey reads those
 * keys, plus an optional ENROLLMENT_REQUEST_ID or UDID, from a JSONObject and looks the key up in
 * MDMDeviceAPIKey. A matching row must then belong to the caller, by enrollment request id when
 * one is given, else through that request's UDID. Any failure, including a database error, yields
 * false rather than an exception.
 */
package com.me.mdm.core.auth;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * The API keys that managed devices send with their requests (MDMDeviceAPIKey: the key given to an
 * enrollment request, by version).
 */
public class MDMDeviceAPIKeyGenerator {

    private static final Logger LOGGER = Logger.getLogger("MDMDeviceDataLogger");
    private static MDMDeviceAPIKeyGenerator generator;

    public static MDMDeviceAPIKeyGenerator getInstance() {
        if (generator == null) {
            generator = new MDMDeviceAPIKeyGenerator();
        }
        return generator;
    }

    /** The key of the request (its encapiKey parameter) with the version it is checked as. */
    public HashMap fetchAPIKeyDetails(String version, Map requestParams) {
        HashMap details = new HashMap();
        details.put("API_KEY_VERSION", version);
        // No API_KEY entry is added when the request has none or the map is null; validateAPIKey
        // then rejects the details.
        Object apiKey = requestParams == null ? null : requestParams.get("encapiKey");
        if (apiKey != null) {
            details.put("API_KEY", apiKey);
        }
        return details;
    }

    /**
     * True when the key is one given for the version: to the enrollment request ENROLLMENT_REQUEST_ID
     * when the details name one, else to any enrollment request of the device's UDID.
     */
    public boolean validateAPIKey(JSONObject details) {
        try {
            String apiKey = details.optString("API_KEY", null);
            if (MDMUtil.isStringEmpty(apiKey)) {
                LOGGER.log(Level.INFO, "No API key in the request of {0}", details.opt("UDID"));
                return false;
            }
            Criteria criteria = new Criteria(Column.getColumn("MDMDeviceAPIKey", "API_KEY"), apiKey, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("MDMDeviceAPIKey", "API_KEY_VERSION"), details.optString("API_KEY_VERSION", APIKey.VERSION_2_0), QueryConstants.EQUAL));
            DataObject keys = MDMUtil.getPersistence().get("MDMDeviceAPIKey", criteria);
            Iterator rows = keys.getRows("MDMDeviceAPIKey");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                Long enrollmentRequestId = (Long) row.get("ENROLLMENT_REQUEST_ID");
                // When the caller names an enrollment request, only a key of that exact request
                // counts, and the UDID is not consulted.
                if (details.has("ENROLLMENT_REQUEST_ID")) {
                    if (enrollmentRequestId.equals(details.getLong("ENROLLMENT_REQUEST_ID"))) {
                        return true;
                    }
                } else if (isRequestOfDevice(enrollmentRequestId, details.optString("UDID", null))) {
                    // Without a request id, a key of any enrollment request made by the same UDID
                    // is accepted; each row costs one more database read.
                    return true;
                }
            }
            LOGGER.log(Level.INFO, "API key not valid for {0}", details.opt("UDID"));
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while validating the device API key", e);
        }
        // Reached when the key was empty, no row matched, or an exception was logged.
        return false;
    }

    private boolean isRequestOfDevice(Long enrollmentRequestId, String udid) throws Exception {
        if (MDMUtil.isStringEmpty(udid)) {
            return false;
        }
        // Reads the request's UDID by its primary key; a request whose UDID differs does not
        // match.
        Object requestUdid = MDMUtil.getPersistence().get("DeviceEnrollmentRequest", enrollmentRequestId).getFirstValue("DeviceEnrollmentRequest", "UDID");
        return udid.equals(requestUdid);
    }
}
