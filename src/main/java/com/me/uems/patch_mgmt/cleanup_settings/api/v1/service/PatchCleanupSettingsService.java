/*
 * Builds a CleanupSettings from the first PatchCleanupSettings row, or leaves it at deleteByPeriod
 * 0 and supersedeCleanup false when the table is empty.
 */
package com.me.uems.patch_mgmt.cleanup_settings.api.v1.service;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.uems.patch_mgmt.cleanup_settings.api.v1.model.CleanupSettings;

/**
 * Reads the patch store cleanup settings (the one PatchCleanupSettings row); defaults when unset.
 */
public class PatchCleanupSettingsService {

    public CleanupSettings getCleanupSettings() throws Exception {
        CleanupSettings cleanupSettings = new CleanupSettings();
        DataObject settingsDO = DataAccess.get("PatchCleanupSettings", (Criteria) null);
        if (!settingsDO.isEmpty()) {
            Row row = settingsDO.getFirstRow("PatchCleanupSettings");
            cleanupSettings.setDeleteByPeriod((Integer) row.get("DELETE_BY_PERIOD"));
            // Only a stored Boolean TRUE turns on superseded cleanup; null or any other value
            // gives false.
            cleanupSettings.setSupersedeCleanup(Boolean.TRUE.equals(row.get("SUPERSEDE_CLEANUP")));
        }
        return cleanupSettings;
    }
}
