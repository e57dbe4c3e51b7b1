/*
 * Maps the flat key/value patch database settings that PatchDBHandler stores to the per-platform
 * REST model and back. Reading fills the model from the handler's JSON and uses "false" and "0"
 * for absent keys. Saving builds a JSON of only the fields the request sets, writes it through the
 * handler, and then has the handler reload its cached superseded values from the database. Any
 * failure on either path is logged and rethrown as the same internal-error DCAPIException.
 */
package com.me.uems.patch_mgmt.patch_database_settings.api.v1.service;

import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.uems.patch_mgmt.patch_database_settings.api.v1.model.PatchDatabasePlatformSettings;
import com.me.uems.patch_mgmt.patch_database_settings.api.v1.model.PatchDatabaseSettings;
import com.me.uems.patch_mgmt.patch_database_settings.util.PatchDBHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * The patch database settings (PatchDBHandler keys ENABLE_<WIN|MAC|LINUX>_<OS|TP>_UPDATES,
 * ENABLE_SUPERSEDED_PATCHES, SUPERSEDED_MONTHS) as the REST model holds them.
 */
public class PatchDatabaseSettingsService {

    private static final Logger LOGGER = Logger.getLogger("PatchMgmtLogger");
    /**
     * Prefixes in the order updatePatchDatabaseSettings builds its platforms array (Windows, Mac,
     * Linux). The two must stay aligned, or one platform's flags are stored under another
     * platform's keys.
     */
    private static final String[] PLATFORMS = {"WIN", "MAC", "LINUX"};

    public PatchDatabasePlatformSettings getPatchDatabaseSettings() throws DCAPIException {
        try {
            JSONObject settings = PatchDBHandler.getInstance().getPatchDataBaseSetting();
            PatchDatabasePlatformSettings platformSettings = new PatchDatabasePlatformSettings();
            platformSettings.setWindows(platform(settings, "WIN"));
            platformSettings.setMac(platform(settings, "MAC"));
            platformSettings.setLinux(platform(settings, "LINUX"));
            // Boolean.parseBoolean is true only for "true" in any case, so an absent key or any
            // other stored text reads as false. The month count stays the stored string, "0" when
            // absent.
            platformSettings.setEnableSupersededPatches(Boolean.parseBoolean(settings.optString("ENABLE_SUPERSEDED_PATCHES", "false")));
            platformSettings.setSupersededMonths(settings.optString("SUPERSEDED_MONTHS", "0"));
            return platformSettings;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while reading the patch database settings", e);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
        }
    }

    private PatchDatabaseSettings platform(JSONObject settings, String prefix) {
        PatchDatabaseSettings platformSettings = new PatchDatabaseSettings();
        // Keys are built from the prefix, so "MAC" gives ENABLE_MAC_OS_UPDATES and
        // ENABLE_MAC_TP_UPDATES.
        platformSettings.setEnableOSUpdates(Boolean.parseBoolean(settings.optString("ENABLE_" + prefix + "_OS_UPDATES", "false")));
        platformSettings.setEnableThirdPartyUpdates(Boolean.parseBoolean(settings.optString("ENABLE_" + prefix + "_TP_UPDATES", "false")));
        return platformSettings;
    }

    /** Saves the values the request carries; a value left out stays as it was. */
    public void updatePatchDatabaseSettings(PatchDatabasePlatformSettings platformSettings, HttpServletRequest request) throws DCAPIException {
        try {
            JSONObject settings = new JSONObject();
            PatchDatabaseSettings[] platforms = {platformSettings.getWindows(), platformSettings.getMac(), platformSettings.getLinux()};
            for (int i = 0; i < PLATFORMS.length; i++) {
                // A null platform or a null flag adds no key, so addOrUpdatePatchDataBaseSettings
                // leaves that stored value as it was.
                if (platforms[i] != null && platforms[i].getEnableOSUpdates() != null) {
                    settings.put("ENABLE_" + PLATFORMS[i] + "_OS_UPDATES", platforms[i].getEnableOSUpdates());
                }
                if (platforms[i] != null && platforms[i].getEnableThirdPartyUpdates() != null) {
                    settings.put("ENABLE_" + PLATFORMS[i] + "_TP_UPDATES", platforms[i].getEnableThirdPartyUpdates());
                }
            }
            if (platformSettings.getEnableSupersededPatches() != null) {
                settings.put("ENABLE_SUPERSEDED_PATCHES", platformSettings.getEnableSupersededPatches());
            }
            if (platformSettings.getSupersededMonths() != null) {
                // The month count is parsed before anything is written, so a non-numeric value
                // such as "six" throws here and ends in the internal error with nothing saved.
                // Example: Windows OS updates true plus months "6" give
                // {"ENABLE_WIN_OS_UPDATES":true,"SUPERSEDED_MONTHS":6}, stored as "true" and "6".
                settings.put("SUPERSEDED_MONTHS", Integer.parseInt(platformSettings.getSupersededMonths()));
            }
            PatchDBHandler.getInstance().addOrUpdatePatchDataBaseSettings(settings);
            // Passing null makes the handler reread the table, so the cached superseded flag and
            // month count match what was just saved.
            PatchDBHandler.getInstance().updateStaticVariables(null);
            LOGGER.log(Level.INFO, "Patch database settings updated: {0}", settings);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while saving the patch database settings", e);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
        }
    }
}
