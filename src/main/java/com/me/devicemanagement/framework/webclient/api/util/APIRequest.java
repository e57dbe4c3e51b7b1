package com.me.devicemanagement.framework.webclient.api.util;

import java.util.Enumeration;
import java.util.HashMap;
import javax.servlet.http.HttpServletRequest;

/**
 * One call of the server's API: the servlet request and its parameters, names in lower case
 * (e.g. customerid, loginid), to which the API dispatcher adds the caller's ids.
 */
public class APIRequest {
    public HttpServletRequest httpServletRequest;
    private final HashMap parameterList = new HashMap();

    public APIRequest(HttpServletRequest httpServletRequest) {
        this.httpServletRequest = httpServletRequest;
        Enumeration<String> names = httpServletRequest.getParameterNames();
        while (names.hasMoreElements()) {
            String name = names.nextElement();
            parameterList.put(name.toLowerCase(), httpServletRequest.getParameter(name));
        }
    }

    public HttpServletRequest getHttpServletRequest() {
        return httpServletRequest;
    }

    public HashMap getParameterList() {
        return parameterList;
    }
}
