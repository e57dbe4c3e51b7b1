package com.me.devicemanagement.framework.server.security;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * Cookies the server sets: for the whole site, out of scripts' reach, and sent back only over
 * HTTPS when the request came that way.
 */
public class DMCookieUtil {

    public static Cookie generateDMCookies(HttpServletRequest request, String name, String value) {
        Cookie cookie = new Cookie(name, value);
        cookie.setPath("/");
        cookie.setHttpOnly(true);
        cookie.setSecure(request.isSecure());
        return cookie;
    }
}
