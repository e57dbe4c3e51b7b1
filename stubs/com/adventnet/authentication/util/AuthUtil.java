package com.adventnet.authentication.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/*
 * Stand-in for the platform authentication helpers (com.adventnet.authentication.util.AuthUtil):
 * a password is kept as the Base64 digest, by the account's algorithm (e.g. SHA-256), of its salt
 * followed by the password; and cookie lookup.
 */
public class AuthUtil {

    public static String getEncryptedPassword(String password, String salt, String algorithm) throws Exception {
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        digest.update((salt == null ? "" : salt).getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(digest.digest(password.getBytes(StandardCharsets.UTF_8)));
    }

    public static String getCookieValue(HttpServletRequest request, String name) {
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (cookie.getName().equals(name)) {
                    return cookie.getValue();
                }
            }
        }
        return null;
    }
}
