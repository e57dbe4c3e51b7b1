package com.me.devicemanagement.onpremise.server.rocksdb;

import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.rocksdb.RocksConstants;
import com.me.devicemanagement.onpremise.start.StartupUtil;
import java.io.File;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.rocksdb.Options;
import org.rocksdb.RocksDB;

/**
 * At start: whether the RocksDB store (folder rocksdb of the server home) is in use, and whether
 * its settings changed since the server last sized itself for them. Settings are in
 * conf/rocksdb_settings.conf (enableRocks and the rocks.* values).
 */
public class RocksDBStartupUtil {
    private static final Logger LOGGER = Logger.getLogger("RocksDBLogger");
    private static RocksDBStartupUtil rocksDBStartupUtil = null;
    private Boolean rocksEnabled = null;

    public static synchronized RocksDBStartupUtil getInstance() {
        if (rocksDBStartupUtil == null) {
            rocksDBStartupUtil = new RocksDBStartupUtil();
        }
        return rocksDBStartupUtil;
    }

    private static String getServerHome() {
        return SyMUtil.getInstallationDir();
    }

    private Properties getRocksSettings() throws Exception {
        return StartupUtil.getProperties(getServerHome() + File.separator + "conf" + File.separator + "rocksdb_settings.conf");
    }

    /** True when enableRocks is set and the store opens. */
    public synchronized boolean isRocksEnabled() {
        if (rocksEnabled == null) {
            rocksEnabled = false;
            try {
                if (Boolean.parseBoolean(getRocksSettings().getProperty(RocksConstants.ROCKS_ENABLED, "false"))) {
                    File dbFolder = new File(getServerHome(), "rocksdb");
                    dbFolder.mkdirs();
                    RocksDB.loadLibrary();
                    try (Options options = new Options().setCreateIfMissing(true); RocksDB rocksDB = RocksDB.open(options, dbFolder.getAbsolutePath())) {
                        LOGGER.log(Level.INFO, "RocksDB store opened at {0}", dbFolder.getAbsolutePath());
                    }
                    rocksEnabled = true;
                }
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "RocksDB store could not be opened, RocksDB stays disabled", ex);
            }
        }
        return rocksEnabled;
    }

    /**
     * True when the rocks.* settings differ from those last seen; the settings seen now are kept
     * (conf/User-Conf/rocksdb_settings_applied.conf) for the next start.
     */
    public boolean isRocksSettingsChanged() throws Exception {
        Properties settings = getRocksSettings();
        Properties current = new Properties();
        for (String key : settings.stringPropertyNames()) {
            if (key.startsWith("rocks.")) {
                current.setProperty(key, settings.getProperty(key));
            }
        }
        String appliedFile = getServerHome() + File.separator + "conf" + File.separator + "User-Conf" + File.separator + "rocksdb_settings_applied.conf";
        Properties applied = StartupUtil.getProperties(appliedFile);
        boolean changed = !new TreeMap<>(current).equals(new TreeMap<>(applied));
        if (changed) {
            new File(appliedFile).delete();
            StartupUtil.storeProperties(current, appliedFile, "RocksDB settings the server was last sized for");
            LOGGER.log(Level.INFO, "RocksDB settings changed: {0}", current);
        }
        return changed;
    }
}
