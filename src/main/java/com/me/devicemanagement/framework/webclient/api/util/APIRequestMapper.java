package com.me.devicemanagement.framework.webclient.api.util;

import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.io.File;

/**
 * Where the API mapper file lies: conf/api-mapper.xml of the installation.
 */
public class APIRequestMapper {
    public static String getAPIFileName() {
        return SyMUtil.getInstallationDir() + File.separator + "conf" + File.separator + "api-mapper.xml";
    }
}
