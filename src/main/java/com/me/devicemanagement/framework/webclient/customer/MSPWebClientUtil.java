package com.me.devicemanagement.framework.webclient.customer;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Web client helpers of a server that serves several customers.
 */
public class MSPWebClientUtil {

    /** Remembers in the browser the customer whose summary the console shows. */
    public static void setCustomerIDSummaryInCookie(HttpServletRequest request, HttpServletResponse response, String customerID) {
        Cookie cookie = new Cookie("customerIDSummary", customerID);
        cookie.setPath(request.getContextPath().isEmpty() ? "/" : request.getContextPath());
        cookie.setHttpOnly(true);
        cookie.setSecure(request.isSecure());
        response.addCookie(cookie);
    }
}
