/*
 * Snapshots key-to-version maps of the definition and module tables into XML property files under
 * the server home, at conf/CRSData/testsync/<table>.xml. A later call of CompareNewAndOldData
 * diffs those files against the current rows, so createFileforPreviousVersion must run first for a
 * comparison to show real changes. generateOldChecksumValue computes a SHA-256 hex digest of a
 * file. Every failure is logged and returns empty or null results instead of throwing.
 */
package com.adventnet.sym.server.patch.task;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.crawler.DBCrawlerSyncUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sync against a test repository (static crawler param "testsync" = "true"). After a good sync the
 * versions of the synced definitions and modules are kept in XML files, so that the next test sync
 * can be compared with them; files from a test repository are checked against their own checksum.
 */
public class TestEnvSync {
    private static Logger logger = Logger.getLogger("CRSLogger");
    /**
     * Each entry is {table, key column, version column}, and getVersions and getVersionFile read
     * it by these positions.
     */
    private static final String[][] VERSION_TABLES = {{"DefinitionMetaData", "DEFINITION_NAME", "DEFINITION_VERSION"}, {"LocalCRSModuleData", "CRS_MODULE_ID", "CRS_MODULE_VERSION"}};

    public static boolean isTestEnvSync() {
        return "true".equalsIgnoreCase(DBCrawlerSyncUtil.getStaticCrawlerParam("testsync"));
    }

    /**
     * Overwrites each table's file; a failure on one table is logged and the next table is still
     * written.
     */
    public void createFileforPreviousVersion() {
        for (String[] table : VERSION_TABLES) {
            File file = getVersionFile(table[0]);
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                getVersions(table).storeToXML(out, table[0]);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Exception while storing the versions of " + table[0], e);
            }
        }
    }

    /**
     * Compares the versions kept by the last test sync with the current ones: for each table, the
     * keys whose version changed, as "old -> new" (a missing side is "--").
     */
    public HashMap CompareNewAndOldData() {
        // Maps each table name to its map of changed keys.
        HashMap result = new HashMap();
        for (String[] table : VERSION_TABLES) {
            HashMap<String, String> changes = new HashMap<String, String>();
            Properties oldVersions = new Properties();
            // If the file is missing or unreadable, oldVersions stays empty, so every current key
            // is reported as new, e.g. "-- -> 2.1".
            try (InputStream in = new FileInputStream(getVersionFile(table[0]))) {
                oldVersions.loadFromXML(in);
            } catch (Exception e) {
                logger.log(Level.WARNING, "No stored versions for " + table[0], e);
            }
            Properties newVersions = getVersions(table);
            for (String key : newVersions.stringPropertyNames()) {
                String oldValue = oldVersions.getProperty(key, "--");
                // For example, old 1.2 and new 1.3 give "1.2 -> 1.3"; equal versions are left out.
                if (!oldValue.equals(newVersions.getProperty(key))) {
                    changes.put(key, oldValue + " -> " + newVersions.getProperty(key));
                }
            }
            // Keys present only in the old snapshot were removed, e.g. "1.0 -> --".
            for (String key : oldVersions.stringPropertyNames()) {
                if (!newVersions.containsKey(key)) {
                    changes.put(key, oldVersions.getProperty(key) + " -> --");
                }
            }
            result.put(table[0], changes);
        }
        return result;
    }

    /**
     * Streams the file in 8 KB chunks into SHA-256, so large files are not loaded whole, and
     * returns 64 lowercase hex characters, or null on any error.
     */
    public String generateOldChecksumValue(String fileName) {
        try (InputStream in = new FileInputStream(fileName)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x pads to two digits and formats a negative byte as its unsigned value, e.g.
                // 0x0a gives "0a" and -1 gives "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while generating checksum for " + fileName, e);
        }
        return null;
    }

    private static Properties getVersions(String[] table) {
        Properties versions = new Properties();
        try {
            // A null criteria reads every row of the table.
            DataObject dataObject = DataAccess.get(table[0], (Criteria) null);
            Iterator rows = dataObject.getRows(table[0]);
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                // String.valueOf turns a null key or version into the text "null", so such rows
                // still appear and compare as that string.
                versions.setProperty(String.valueOf(row.get(table[1])), String.valueOf(row.get(table[2])));
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while reading " + table[0], e);
        }
        return versions;
    }

    private static File getVersionFile(String tableName) {
        return new File(ApiFactoryProvider.getUtilAccessAPI().getServerHome() + File.separator + "conf" + File.separator + "CRSData" + File.separator + "testsync" + File.separator + tableName + ".xml");
    }
}
