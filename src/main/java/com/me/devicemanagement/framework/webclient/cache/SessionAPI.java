package com.me.devicemanagement.framework.webclient.cache;

import javax.servlet.http.HttpServletRequest;

/**
 * Values kept in the web session of the request's user.
 */
public interface SessionAPI {

    Object getSessionAttribute(HttpServletRequest request, String name);

    void addToSession(HttpServletRequest request, String name, Object value);
}
