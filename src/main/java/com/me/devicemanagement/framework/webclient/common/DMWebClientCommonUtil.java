package com.me.devicemanagement.framework.webclient.common;

import com.me.devicemanagement.framework.server.util.DCMetaDataUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * The web client's folders.
 */
public class DMWebClientCommonUtil {

    /** The folder of the web application that serves the request (webapps/DesktopCentral under the server home). */
    public static String getWebappsContextPath(HttpServletRequest request) {
        return DCMetaDataUtil.getInstance().getClientDataParentDir();
    }
}
