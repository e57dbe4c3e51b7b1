/*
 * Lets a web-socket request through only when the servlet container already reports a signed-in
 * user for it. Authorization passes every request, so the whole check rests on the user principal.
 */
package com.me.ems.onpremise.common.authentication;

import com.me.ems.framework.common.factory.UnifiedAuthenticationService;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Authenticates the web-socket requests of the console: they come from a signed-in user.
 */
public class WSAuthenticationHandler implements UnifiedAuthenticationService {

    private static Logger logger = Logger.getLogger("WebSocketLogger");

    @Override
    public void init() {
    }

    @Override
    public boolean authentication(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // No header or key is read here; the principal comes from the container's own sign-in.
        if (request.getUserPrincipal() != null) {
            return true;
        }
        logger.log(Level.INFO, "Web-socket request without a signed-in user: {0}", request.getRequestURI());
        return false;
    }

    @Override
    public boolean authorization(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        return true;
    }
}
