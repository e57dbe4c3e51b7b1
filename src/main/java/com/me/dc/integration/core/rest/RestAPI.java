package com.me.dc.integration.core.rest;

import com.zoho.security.api.wrapper.URLWrapper;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * One REST call to an integrated product: the address, then its query parameters and the headers
 * of the request, which subclasses add to before handing them on.
 */
public class RestAPI {
    protected static Logger restLogger = Logger.getLogger("IntegrationLogger");
    protected String apiURL;
    protected URLWrapper urlWrapper;

    public void setApiURL(String apiURL) {
        this.apiURL = apiURL;
    }

    /** Sets the headers on the request to the address. */
    protected void setHeadersInURLWrapper(Properties headers) {
        urlWrapper = new URLWrapper(apiURL);
        for (String name : headers.stringPropertyNames()) {
            urlWrapper.setRequestProperty(name, headers.getProperty(name));
        }
    }

    /** Adds the parameters, encoded, to the query of the address. */
    protected void setQueryParamsInApiUrl(Properties queryParams) {
        StringBuilder url = new StringBuilder(apiURL);
        for (Object name : queryParams.keySet()) {
            url.append(url.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(String.valueOf(name), StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(String.valueOf(queryParams.get(name)), StandardCharsets.UTF_8));
        }
        apiURL = url.toString();
    }
}
