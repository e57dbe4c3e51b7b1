package com.me.devicemanagement.framework.server.util;

import java.io.File;

/**
 * Folders of the data the server hands to its agents (client data).
 */
public class DCMetaDataUtil {
    private static DCMetaDataUtil dcMetaDataUtil = null;

    public static synchronized DCMetaDataUtil getInstance() {
        if (dcMetaDataUtil == null) {
            dcMetaDataUtil = new DCMetaDataUtil();
        }
        return dcMetaDataUtil;
    }

    /** The web application folder that holds the client-data folder. */
    public String getClientDataParentDir() {
        return SyMUtil.getInstallationDir() + File.separator + "webapps" + File.separator + "DesktopCentral";
    }

    public String getClientDataDir() {
        return getClientDataParentDir() + File.separator + "client-data";
    }
}
