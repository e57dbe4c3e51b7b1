/*
 * Reads and writes the PatchDBSettings key/value table, whose values are stored as strings and
 * read back into a JSONObject, and builds the superseded-patch rules on it. The enabled flag and
 * the month count are cached in static fields that only updateStaticVariables sets. So
 * getSupersededMonths, isSupersededPatchesExtensionSupported and the criteria builders see the
 * values of the last refresh, which isSupersededPatchesEnabled and the settings service trigger;
 * before any refresh they are false and 0. Other members read the selected update ids per platform
 * and write a customer's settings to a JSON file.
 */
package com.me.uems.patch_mgmt.patch_database_settings.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * The patch database settings: which updates are synced per platform (ENABLE_WIN_OS_UPDATES,
 * ENABLE_LINUX_TP_UPDATES ...; table PatchDBSettings, a value per key), the update types selected
 * per platform (PatchDBSettingsToUpdates; type 4 is the anti-virus definitions), and superseded
 * patches: with ENABLE_SUPERSEDED_PATCHES and SUPERSEDED_MONTHS set, superseded patches released
 * within that many months are still supported.
 */
public class PatchDBHandler {

    private static final Logger LOGGER = Logger.getLogger("PatchMgmtLogger");
    /**
     * Thirty days, computed in long arithmetic so that 30 * 24 * 60 * 60 * 1000 = 2,592,000,000
     * does not overflow int.
     */
    private static final long MONTH_IN_MILLIS = 30L * 24 * 60 * 60 * 1000;
    private static PatchDBHandler instance = null;
    private static boolean supersededPatchesEnabled = false;
    private static int supersededMonths = 0;

    /**
     * The instance is created lazily, once, under the class lock; it holds no state of its own
     * because the settings cache is static.
     */
    public static synchronized PatchDBHandler getInstance() {
        if (instance == null) {
            instance = new PatchDBHandler();
        }
        return instance;
    }

    public DataObject getPatchDataBaseSettingDO() throws DataAccessException {
        return DataAccess.get("PatchDBSettings", (Criteria) null);
    }

    public JSONObject getPatchDataBaseSetting() throws Exception {
        JSONObject settings = new JSONObject();
        // Each row becomes one key; if a key appears twice in the table, the value of the last row
        // read wins.
        Iterator rows = getPatchDataBaseSettingDO().getRows("PatchDBSettings");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            settings.put((String) row.get("SETTING_KEY"), row.get("SETTING_VALUE"));
        }
        return settings;
    }

    public DataObject addOrUpdatePatchDataBaseSettings(JSONObject settings) throws Exception {
        DataObject settingsDO = getPatchDataBaseSettingDO();
        for (String key : settings.keySet()) {
            // Every value is stored as its string form, so true becomes "true" and 6 becomes "6",
            // which is the form the readers' optString and parse calls expect.
            String value = String.valueOf(settings.get(key));
            // Looks the key up in the already loaded DataObject rather than in the database, so
            // all changes go out together in the single update below.
            Row row = settingsDO.getRow("PatchDBSettings", new Criteria(Column.getColumn("PatchDBSettings", "SETTING_KEY"), key, QueryConstants.EQUAL));
            if (row == null) {
                row = new Row("PatchDBSettings");
                row.set("SETTING_KEY", key);
                row.set("SETTING_VALUE", value);
                settingsDO.addRow(row);
            } else {
                row.set("SETTING_VALUE", value);
                settingsDO.updateRow(row);
            }
        }
        // An empty settings object changes no rows, and keys not in the object keep their stored
        // values.
        return DataAccess.update(settingsDO);
    }

    /** The keys whose values differ between the old and the new settings, with the new values. */
    public JSONObject getChangedUpdatesJson(JSONObject oldSettings, JSONObject newSettings) {
        JSONObject changed = new JSONObject();
        for (String key : newSettings.keySet()) {
            Object newValue = newSettings.get(key);
            // Values are compared by string form, so a stored "true" equals a new true. Example:
            // old {"A":"true","B":"false"} and new {"A":true,"B":true} give {"B":true}. Keys
            // present only in the old settings are not reported.
            if (!oldSettings.has(key) || !String.valueOf(oldSettings.get(key)).equals(String.valueOf(newValue))) {
                changed.put(key, newValue);
            }
        }
        return changed;
    }

    public void updateStaticVariables(JSONObject settings) {
        try {
            // Null means reload from the table; a caller that already holds the settings can pass
            // them and skip the read.
            JSONObject current = settings != null ? settings : getPatchDataBaseSetting();
            // Absent keys give false and 0. A failed read or parse is only logged, and the cached
            // values from the failing step on keep their earlier contents.
            supersededPatchesEnabled = Boolean.parseBoolean(current.optString("ENABLE_SUPERSEDED_PATCHES", "false"));
            supersededMonths = Integer.parseInt(current.optString("SUPERSEDED_MONTHS", "0"));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while reading the patch database settings", e);
        }
    }

    public static Boolean getPatchDBSettings(String key) {
        try {
            // Reads the whole table on every call. It answers false for an absent key, for a value
            // other than "true", or for a read error.
            return Boolean.parseBoolean(getInstance().getPatchDataBaseSetting().optString(key, "false"));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while reading patch database setting " + key, e);
            return false;
        }
    }

    public void updatePatchDBSettings(int platform, boolean isEnable, Long customerId) {
        // Platform 2 maps to MAC, 3 to LINUX, and any other number to WIN. Only the OS-updates key
        // is written, and the customer id is used only in the log.
        String prefix = platform == 2 ? "MAC" : platform == 3 ? "LINUX" : "WIN";
        try {
            addOrUpdatePatchDataBaseSettings(new JSONObject().put("ENABLE_" + prefix + "_OS_UPDATES", isEnable));
            LOGGER.log(Level.INFO, "{0} OS updates set to {1} for customer {2}", new Object[]{prefix, isEnable, customerId});
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while updating patch database settings", e);
        }
    }

    public List<Integer> getSelectedUpdateIds(int platform) {
        List<Integer> updateIds = new ArrayList<>();
        try {
            // Returns an empty list both when the platform has no rows and when the read fails.
            DataObject updatesDO = DataAccess.get("PatchDBSettingsToUpdates", new Criteria(Column.getColumn("PatchDBSettingsToUpdates", "PLATFORM_ID"), platform, QueryConstants.EQUAL));
            Iterator rows = updatesDO.getRows("PatchDBSettingsToUpdates");
            while (rows.hasNext()) {
                updateIds.add((Integer) ((Row) rows.next()).get("UPDATE_ID"));
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while reading the selected updates", e);
        }
        return updateIds;
    }

    /** Writes the settings a customer's agents read into the customer's client data folder. */
    public void generatePatchDataBaseSettingsForSingleCustomer(DataObject settingsDO, String netBiosName, Long customerId) {
        try {
            JSONObject settings = new JSONObject();
            Iterator rows = settingsDO.getRows("PatchDBSettings");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                settings.put((String) row.get("SETTING_KEY"), row.get("SETTING_VALUE"));
            }
            // The file goes under the server.home property, or the working directory when that
            // property is unset, as client-data, then the customer id, then
            // patch-db-settings.json. Files.write without options creates or truncates the file,
            // so each call replaces the previous content; netBiosName only labels the log.
            File file = new File(System.getProperty("server.home", "."), "client-data" + File.separator + customerId + File.separator + "patch-db-settings.json");
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), settings.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while writing patch database settings for " + netBiosName, e);
        }
    }

    public static boolean isSupersededPatchesEnabled() {
        // Refreshes the cache from the table first, so this is the one accessor that reflects the
        // currently stored flag; the other accessors rely on an earlier refresh.
        getInstance().updateStaticVariables(null);
        return supersededPatchesEnabled;
    }

    public static int getSupersededMonths() {
        return supersededMonths;
    }

    public static boolean isSupersededPatchesExtensionSupported() {
        // Both conditions are needed: superseded patches enabled with 0 months grants no
        // extension.
        return supersededPatchesEnabled && supersededMonths > 0;
    }

    /** Release time before which superseded patches are no longer supported. */
    public static long getSupersededMonthsInMills() {
        // Example: 3 cached months give now minus 7,776,000,000 ms (90 days); with 0 months the
        // cutoff is now.
        return System.currentTimeMillis() - supersededMonths * MONTH_IN_MILLIS;
    }

    /** Patches that are not superseded, or superseded but released within the months. */
    public static Criteria getSupersededPatchExtensionSupportCri() {
        // Matches unsuperseded patches, or any patch released after the cutoff. The query using
        // this criteria must join PatchDetails for RELEASEDTIME to resolve.
        return new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), 0, QueryConstants.EQUAL)
                .or(new Criteria(Column.getColumn("PatchDetails", "RELEASEDTIME"), getSupersededMonthsInMills(), QueryConstants.GREATER_THAN));
    }

    public static Criteria getCriForSupersededPatchesOlderThanExtensionMonth() {
        // Matches only patches released strictly before the cutoff, so a patch released exactly at
        // the cutoff matches neither this nor the GREATER_THAN criteria above.
        return new Criteria(Column.getColumn("PatchDetails", "RELEASEDTIME"), getSupersededMonthsInMills(), QueryConstants.LESS_THAN);
    }

    public static boolean isSupportedSupersededPatch(Long patchId) {
        // Uses the cached values without refreshing them.
        if (!isSupersededPatchesExtensionSupported()) {
            return false;
        }
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("Patch"));
            // Inner join, so a patch without a PatchDetails row is never reported as supported.
            query.addJoin(new Join("Patch", "PatchDetails", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("Patch", "PATCHID"));
            query.setCriteria(new Criteria(Column.getColumn("Patch", "PATCHID"), patchId, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), 0, QueryConstants.NOT_EQUAL))
                    .and(new Criteria(Column.getColumn("PatchDetails", "RELEASEDTIME"), getSupersededMonthsInMills(), QueryConstants.GREATER_THAN)));
            // True only when the patch exists, is superseded and was released after the cutoff; a
            // query error answers false.
            return !DataAccess.get(query).isEmpty();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while checking superseded patch " + patchId, e);
            return false;
        }
    }
}
