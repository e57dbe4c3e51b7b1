package com.me.devicemanagement.onpremise.tools.backuprestore.util;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helpers of the backup and restore tools.
 */
public class BackupRestoreUtil {

    /** Adds the properties to the server home's conf/database_params.conf (the database settings). */
    public static void writeInDataBaseParamsConf(Properties dbParams) throws IOException {
        File conf = new File(SyMUtil.getInstallationDir(), "conf/database_params.conf");
        Properties props = new Properties();
        if (conf.exists()) {
            try (FileInputStream in = new FileInputStream(conf)) {
                props.load(in);
            }
        }
        props.putAll(dbParams);
        conf.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(conf)) {
            props.store(out, null);
        }
    }

    /** Closes the stream if there is one; a failure to close is logged to the caller's logger. */
    public static void closeQuietly(Closeable closeable, Logger logger) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while closing the stream", ex);
        }
    }
}
