package com.me.devicemanagement.onpremise.webclient.configurations;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The product's part in preparing the login page; false when it has already redirected or
 * forwarded the request.
 */
public interface LoginHandler {

    boolean productSpecificHandling(HttpServletRequest request, HttpServletResponse response, ServletConfig servletConfig);

    /** scheme://host:port/path, with the request's query string when withQueryString. */
    default String constructURL(HttpServletRequest request, String scheme, String hostName, String port, String path, Boolean withQueryString) {
        String url = scheme + "://" + hostName + ":" + port + path;
        String query = request.getQueryString();
        if (Boolean.TRUE.equals(withQueryString) && query != null && !query.isEmpty()) {
            url += "?" + query;
        }
        return url;
    }
}
