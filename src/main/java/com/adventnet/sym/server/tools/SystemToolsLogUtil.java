package com.adventnet.sym.server.tools;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;

/**
 * Logs that system tools run on the agents send back: server-data/&lt;customer&gt;/Tools_Log under
 * the server home.
 */
public class SystemToolsLogUtil {

    public static String getToolsLogDirectory(Long customerId) {
        return SyMUtil.getInstallationDir() + File.separator + "server-data" + File.separator + customerId + File.separator + "Tools_Log";
    }
}
