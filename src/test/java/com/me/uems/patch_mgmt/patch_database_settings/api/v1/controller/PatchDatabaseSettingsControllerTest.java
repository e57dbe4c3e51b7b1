/*
 * Calls the patch database settings service, controller and API factory in-process, with no HTTP
 * server. It saves platform settings, reads them back through the controller, then updates the
 * sync schedule and checks the scheduler API. Both halves run in order in one test, because the
 * read-back and the handler check depend on the save just made.
 */
package com.me.uems.patch_mgmt.patch_database_settings.api.v1.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.uems.patch_mgmt.common.factory.PatchApiFactoryProvider;
import com.me.uems.patch_mgmt.patch_database_settings.api.v1.model.PatchDatabasePlatformSettings;
import com.me.uems.patch_mgmt.patch_database_settings.api.v1.model.PatchDatabaseSchedulerDetails;
import com.me.uems.patch_mgmt.patch_database_settings.api.v1.model.PatchDatabaseSettings;
import com.me.uems.patch_mgmt.patch_database_settings.api.v1.service.PatchDatabaseSettingsService;
import com.me.uems.patch_mgmt.patch_database_settings.util.PatchDBHandler;
import org.junit.jupiter.api.Test;

class PatchDatabaseSettingsControllerTest {

    @Test
    void savedPlatformSettingsComeBackAndTheSyncScheduleFollowsTheDetails() throws Exception {
        PatchDatabasePlatformSettings settings = new PatchDatabasePlatformSettings();
        PatchDatabaseSettings linux = new PatchDatabaseSettings();
        linux.setEnableThirdPartyUpdates(true);
        settings.setLinux(linux);
        settings.setEnableSupersededPatches(true);
        settings.setSupersededMonths("6");
        // Only Linux third-party updates and the superseded fields are set; the other Linux flags
        // stay unset for the read-back to check.
        new PatchDatabaseSettingsService().updatePatchDatabaseSettings(settings, null);

        PatchDatabasePlatformSettings saved = new PatchDatabaseSettingsController().getPatchDatabaseSettings(null, null);
        assertTrue(saved.getLinux().getEnableThirdPartyUpdates());
        // OS updates were never set and must read back as false.
        assertFalse(saved.getLinux().getEnableOSUpdates());
        assertEquals("6", saved.getSupersededMonths());
        // This handler check is expected to follow from enabling superseded patches with a month
        // count of 6.
        assertTrue(PatchDBHandler.isSupersededPatchesExtensionSupported());

        PatchDatabaseSchedulerDetails details = new PatchDatabaseSchedulerDetails();
        details.setScheduleType("Daily");
        details.setDailyTime("03:30");
        details.setSchedulerDisabled(true);
        // A disabled daily schedule at 03:30 must still create PatchDBSyncScheduler, so creation
        // and the disabled flag are asserted separately.
        PatchApiFactoryProvider.getPatchDatabaseSettingsApi().updatePatchSchedulerSettings(1L, true, details);
        assertTrue(ApiFactoryProvider.getSchedulerAPI().isScheduleCreated("PatchDBSyncScheduler"));
        assertTrue(ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled("PatchDBSyncScheduler"));
    }
}
