/*
 * addOrUpdateCleanupSettings keeps a single settings row: it reuses the first row found or creates
 * one, overwrites both values and the update time, and saves it.
 */
package com.me.uems.patch_mgmt.cleanup_settings.util;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.DBUtil;
import com.me.uems.patch_mgmt.cleanup_settings.api.v1.model.CleanupSettings;

/**
 * Stores the patch store cleanup settings in the one PatchCleanupSettings row.
 */
public class PatchCleanupSettingsUtil {

    public static void addOrUpdateCleanupSettings(CleanupSettings cleanupSettings) throws Exception {
        DataObject settingsDO = DataAccess.get("PatchCleanupSettings", (Criteria) null);
        Row row = settingsDO.isEmpty() ? new Row("PatchCleanupSettings") : settingsDO.getFirstRow("PatchCleanupSettings");
        row.set("DELETE_BY_PERIOD", cleanupSettings.getDeleteByPeriod());
        row.set("SUPERSEDE_CLEANUP", cleanupSettings.isSupersedeCleanup());
        // UPDATED_TIME is the epoch milliseconds at save time, set on every call even when the
        // values are unchanged.
        row.set("UPDATED_TIME", System.currentTimeMillis());
        DBUtil.addOrUpdateRow(settingsDO, row);
    }
}
