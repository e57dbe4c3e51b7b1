package com.me.devicemanagement.framework.webclient.common;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Page loading helpers of the web client.
 */
public class QuickLoadUtil {

    /** Sends the browser on to the URL. */
    public static void redirectURL(String url, HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.sendRedirect(url);
    }
}
