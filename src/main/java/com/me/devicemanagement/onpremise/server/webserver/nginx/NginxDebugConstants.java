/*
 * Fixes the nginx debug log folders as paths under the installation's logs folder, computed once
 * when the class is loaded.
 */
package com.me.devicemanagement.onpremise.server.webserver.nginx;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;

/**
 * Folders of the nginx debug logs, under the server's logs folder.
 */
public class NginxDebugConstants {
    public static final String LOGS_FOLDER_PATH = SyMUtil.getInstallationDir() + File.separator + "logs";
    /**
     * The debug folder and its upload folder sit side by side under logs; neither is inside the
     * other.
     */
    public static final String NGINX_DEBUG_LOGS_FOLDER_PATH = LOGS_FOLDER_PATH + File.separator + "nginxdebuglogs";
    public static final String NGINX_DEBUG_LOGS_UPLOAD_FOLDER_PATH = LOGS_FOLDER_PATH + File.separator + "nginxdebuglogs_upload";
}
