package com.me.ems.framework.common.factory;

import java.io.IOException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * One way of authenticating and authorizing a request, chosen by the URL's auth handler.
 */
public interface UnifiedAuthenticationService {
    void init();

    boolean authentication(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;

    boolean authorization(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;
}
