package com.adventnet.sym.webclient.mdm;

import javax.servlet.http.HttpServletRequest;

/**
 * Numeric parameters of the MDM console's requests; -1 stands for a parameter not given.
 */
public class MDMHttpServletRequestUtil {

    public static int getIntParam(HttpServletRequest request, String name) {
        String value = request.getParameter(name);
        return value == null || value.trim().isEmpty() ? -1 : Integer.parseInt(value.trim());
    }

    public static long getLongParam(HttpServletRequest request, String name) {
        String value = request.getParameter(name);
        return value == null || value.trim().isEmpty() ? -1L : Long.parseLong(value.trim());
    }
}
