package com.me.mdm.api;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.mdm.api.error.APIHTTPException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Reads the ids out of an MDM API request (msg_header: resource_identifier and filters).
 */
public class APIUtil {

    private static final Logger LOGGER = Logger.getLogger("MDMApiLogger");
    private static APIUtil apiUtil;

    public static APIUtil getInstance() {
        if (apiUtil == null) {
            apiUtil = new APIUtil();
        }
        return apiUtil;
    }

    /** The caller's customer; COM0004 when the request has none. */
    public static Long getCustomerID(JSONObject request) {
        return getFilter(request, "customer_id");
    }

    /** The caller's user id. */
    public static Long getUserID(JSONObject request) {
        return getFilter(request, "user_id");
    }

    /** The id the path names under the key, e.g. device_id of /devices/{device_id}. */
    public static Long getResourceID(JSONObject request, String key) {
        JSONObject resourceIdentifier = request.getJSONObject("msg_header").getJSONObject("resource_identifier");
        if (!resourceIdentifier.has(key)) {
            throw new APIHTTPException("COM0005", key);
        }
        return Long.valueOf(String.valueOf(resourceIdentifier.get(key)));
    }

    private static Long getFilter(JSONObject request, String key) {
        JSONObject filters = request.getJSONObject("msg_header").getJSONObject("filters");
        if (!filters.has(key) || filters.isNull(key)) {
            LOGGER.log(Level.WARNING, "No {0} in the request", key);
            throw new APIHTTPException("COM0004");
        }
        return filters.getLong(key);
    }

    /** True when the signed-in user has one of the roles. */
    public boolean checkRolesForCurrentUser(String[] roles) {
        for (String role : roles) {
            java.util.List<String> userRoles = ApiFactoryProvider.getAuthUtilAccessAPI().getRoles();
            if (userRoles != null && userRoles.contains(role)) {
                return true;
            }
        }
        return false;
    }
}
