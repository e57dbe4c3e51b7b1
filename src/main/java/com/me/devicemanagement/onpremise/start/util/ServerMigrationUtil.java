package com.me.devicemanagement.onpremise.start.util;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;

/**
 * The server migration's settings file (conf/migrate.conf under the server home): the settings
 * for the new server, written by ServerMigrationApiUtil.generateMigrateConf.
 */
public class ServerMigrationUtil {

    public static String getMigrateConfFile() {
        return SyMUtil.getInstallationDir() + File.separator + "conf" + File.separator + "migrate.conf";
    }
}
