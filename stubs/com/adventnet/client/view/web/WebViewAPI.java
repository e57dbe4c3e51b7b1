package com.adventnet.client.view.web;

import com.adventnet.persistence.DataObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/*
 * Stand-in for the platform web client's view helpers (com.adventnet.client.view.web.WebViewAPI):
 * the request parameters a view keeps, as a query string, for the view's configuration (its
 * ViewConfiguration row; a view without one keeps none).
 */
public class WebViewAPI {

    public static String getParamsForView(DataObject viewConfiguration, HttpServletRequest request) throws Exception {
        if (viewConfiguration == null || viewConfiguration.isEmpty()) {
            return "";
        }
        StringBuilder params = new StringBuilder();
        Enumeration<String> names = request.getParameterNames();
        while (names.hasMoreElements()) {
            String name = names.nextElement();
            params.append(params.length() == 0 ? "" : "&").append(URLEncoder.encode(name, StandardCharsets.UTF_8.name()))
                    .append('=').append(URLEncoder.encode(String.valueOf(request.getParameter(name)), StandardCharsets.UTF_8.name()));
        }
        return params.toString();
    }
}
