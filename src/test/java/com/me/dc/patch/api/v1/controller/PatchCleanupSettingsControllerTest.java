/*
 * Saves cleanup settings through the controller directly, with no server, and reads back what a
 * save returns; a new controller must report a delete period of 0.
 */
package com.me.dc.patch.api.v1.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.uems.patch_mgmt.cleanup_settings.api.v1.controller.PatchCleanupSettingsController;
import com.me.uems.patch_mgmt.cleanup_settings.api.v1.model.CleanupSettings;
import org.junit.jupiter.api.Test;

class PatchCleanupSettingsControllerTest {

    @Test
    void savedCleanupSettingsAreReadBack() throws Exception {
        PatchCleanupSettingsController controller = new PatchCleanupSettingsController();
        assertEquals(0, controller.getCleanupSettings().getDeleteByPeriod());
        CleanupSettings settings = new CleanupSettings();
        settings.setDeleteByPeriod(12);
        settings.setSupersedeCleanup(true);
        controller.updateCleanupSettings(settings);
        // The same object is changed and saved again, so the second result must show period 6, not
        // the 12 stored first.
        settings.setDeleteByPeriod(6);
        CleanupSettings saved = controller.updateCleanupSettings(settings);
        assertEquals(6, saved.getDeleteByPeriod());
        assertTrue(saved.isSupersedeCleanup());
    }
}
