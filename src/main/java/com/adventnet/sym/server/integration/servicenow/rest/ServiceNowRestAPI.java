package com.adventnet.sym.server.integration.servicenow.rest;

import com.adventnet.sym.server.integration.servicenow.util.ServiceNowUtil;
import com.me.dc.integration.core.rest.RestAPI;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;

/**
 * This class provides methods for making REST API calls to the ServiceNow integration.
 * It extends the RestAPI class and overrides specific methods to customize the API call parameters.
 */
public class ServiceNowRestAPI extends RestAPI {
    private HashMap<String, String> serverDetails; // Server details, including base URL and authentication key
    private String queryStr; // Query string for ServiceNow queries
    private String fields; // Fields to retrieve in the query
    private int limit; // Limit for the number of results

    // Constructs a new ServiceNowRestAPI instance. Loads server details from ServiceNowUtil.
    public ServiceNowRestAPI() {
        try {
            // A failure here is only logged, not rethrown, so serverDetails stays null for this
            // instance.
            this.serverDetails = ServiceNowUtil.getInstance().getServerDetails();
        } catch (Exception ex) {
            restLogger.log(Level.SEVERE, "Exception in loading servicenow credentials");
        }
    }

    // Constructs a new ServiceNowRestAPI instance with provided server details.
    public ServiceNowRestAPI(HashMap<String, String> serverDetails) {
        this.serverDetails = serverDetails;
    }

    @Override
    public void setApiURL(String apiURL) {
        // Plain concatenation with no separator added, so apiURL should start with "/", as the
        // Endpoints paths do, e.g. baseURL +
        // "/api/now/import/x_manen_sgec_meec_disk/insertMultiple".
        String baseURL = serverDetails.get("baseURL");
        super.setApiURL(baseURL + apiURL);
    }

    @Override
    protected void setHeadersInURLWrapper(Properties headers) {
        String encryptedAuthKey = serverDetails.get("encryptedAuthKey");
        // The stored key is decrypted for each request, and the header is added before delegating
        // so the superclass receives it.
        headers.put("Authorization", ServiceNowUtil.getInstance().decryptAuthKey(encryptedAuthKey));
        super.setHeadersInURLWrapper(headers);
    }

    @Override
    protected void setQueryParamsInApiUrl(Properties queryParams) {
        // A null or empty query or field list is left out rather than sent as an empty parameter.
        if (queryStr != null && !queryStr.isEmpty()) {
            queryParams.put("sysparm_query", queryStr);
        }

        if (fields != null && !fields.isEmpty()) {
            queryParams.put("sysparm_fields", fields);
        }

        // The field defaults to 0, so sysparm_limit is sent only after setLimit is given a
        // positive value.
        if (limit > 0) {
            queryParams.put("sysparm_limit", limit);
        }

        super.setQueryParamsInApiUrl(queryParams);
    }

    public void setQueryStr(String queryStr) {
        this.queryStr = queryStr;
    }

    public void setFields(String fields) {
        this.fields = fields;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
