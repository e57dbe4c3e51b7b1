package com.me.mdm.api;

import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

/**
 * One call of the MDM API: the servlet request, its parameters (names in lower case), the ids the
 * path names (resource_identifier), and the JSON body. toJSONObject gives the request as the
 * handlers read it: msg_header (resource_identifier, filters with the caller's customer_id,
 * user_id and login_id, request_url) and msg_body.
 */
public class APIRequest {
    public HttpServletRequest httpServletRequest;
    private final HashMap parameterList = new HashMap();
    private final JSONObject resourceIdentifier;
    private JSONObject body;

    public APIRequest(HttpServletRequest httpServletRequest, JSONObject resourceIdentifier) throws Exception {
        this.httpServletRequest = httpServletRequest;
        this.resourceIdentifier = resourceIdentifier == null ? new JSONObject() : resourceIdentifier;
        Enumeration<String> names = httpServletRequest.getParameterNames();
        while (names.hasMoreElements()) {
            String name = names.nextElement();
            parameterList.put(name.toLowerCase(), httpServletRequest.getParameter(name));
        }
        String contentType = httpServletRequest.getContentType();
        if (contentType != null && contentType.toLowerCase().startsWith("application/json")) {
            String text = IOUtils.toString(httpServletRequest.getInputStream(), StandardCharsets.UTF_8);
            body = text.trim().isEmpty() ? null : new JSONObject(text);
        }
    }

    public HashMap getParameterList() {
        return parameterList;
    }

    public JSONObject toJSONObject() {
        JSONObject filters = new JSONObject();
        Long customerId = getCustomerId();
        if (customerId != null) {
            filters.put("customer_id", customerId);
        }
        filters.put("user_id", ApiFactoryProvider.getAuthUtilAccessAPI().getUserID());
        filters.put("login_id", ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID());
        for (Object name : parameterList.keySet()) {
            if (!filters.has((String) name)) {
                filters.put((String) name, parameterList.get(name));
            }
        }
        JSONObject header = new JSONObject();
        header.put("resource_identifier", resourceIdentifier);
        header.put("filters", filters);
        header.put("request_url", httpServletRequest.getRequestURI());
        JSONObject request = new JSONObject();
        request.put("msg_header", header);
        if (body != null) {
            request.put("msg_body", body);
        }
        return request;
    }

    /**
     * The customer the X-Customer header names when it is one of the signed-in user's customers,
     * else the customer of the request's thread.
     */
    private Long getCustomerId() {
        String customer = httpServletRequest.getHeader("X-Customer");
        if (customer != null && customer.matches("\\d+") && Arrays.asList(CustomerInfoUtil.getInstance().getCustomers()).contains(Long.valueOf(customer))) {
            return Long.valueOf(customer);
        }
        return CustomerInfoUtil.getInstance().getCustomerId();
    }
}
