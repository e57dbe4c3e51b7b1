package com.me.uems.patch_mgmt.patch_database_settings.util;

import com.me.uems.patch_mgmt.patch_database_settings.api.v1.model.PatchDatabaseSchedulerDetails;

/**
 * The schedule of the patch database sync, as the server's edition keeps it.
 */
public interface PatchDatabaseSettingsAPI {

    void updatePatchSchedulerSettings(Long userId, boolean isAdmin, PatchDatabaseSchedulerDetails schedulerDetails) throws Exception;
}
