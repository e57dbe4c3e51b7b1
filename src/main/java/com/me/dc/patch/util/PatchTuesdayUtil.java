/*
 * Stores the contents of the patch management updates file as patch DB parameters through
 * PatchUtil. The static accessors read and write the file's last-modified marker and checksum.
 * updateTuesdayParamsAndRoadmaps fetches the parsed file, copies each PATCH_TUESDAY_ key and the
 * roadmaps value as text, and then records the stored last-modified marker under
 * patch_tuesday_last_modified_time.
 */
package com.me.dc.patch.util;

import com.adventnet.sym.server.patch.util.PatchUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Patch Tuesday notices and road maps from the patch repository's patchmgmtupdates.json: the file's
 * version and checksum, and its PATCH_TUESDAY_* values and road maps kept as patch DB parameters.
 * patch_tuesday_last_modified_time holds the version last applied.
 */
public class PatchTuesdayUtil {

    private static final Logger LOGGER = Logger.getLogger("PatchMgmtLogger");

    public static String getLastModifiedTimeForPatchMgmt() {
        return PatchUtil.getInstance().getPatchDBParameter("patch_mgmt_updates_last_modified_time");
    }

    public static void setLastModifedTimeForPatchMgmt(String lastModifiedTime) {
        PatchUtil.getInstance().setPatchDBParam("patch_mgmt_updates_last_modified_time", lastModifiedTime);
    }

    public static String getPatchMgmtUpdatesChecksum() {
        return PatchUtil.getInstance().getPatchDBParameter("patch_mgmt_updates_checksum");
    }

    public static void storePatchMgmtUpdatesChecksum(String checksum) {
        PatchUtil.getInstance().setPatchDBParam("patch_mgmt_updates_checksum", checksum);
    }

    public static String getTuesdayParameter(String key) {
        return PatchUtil.getInstance().getPatchDBParameter(key);
    }

    /**
     * Nothing is written when the file content is null. An exception stops the copy partway and is
     * only logged, so parameters written before it remain.
     */
    public void updateTuesdayParamsAndRoadmaps() {
        try {
            JSONObject updates = DCApiFactoryProvider.getPatchDBSyncApi().getPatchMgmtFileContent();
            if (updates == null) {
                return;
            }
            for (String key : updates.keySet()) {
                if (key.startsWith("PATCH_TUESDAY_")) {
                    // Values are stored as text: String.valueOf turns numbers, booleans and nested
                    // JSON into their string form.
                    PatchUtil.getInstance().setPatchDBParam(key, String.valueOf(updates.get(key)));
                }
            }
            if (updates.has("roadmaps")) {
                PatchUtil.getInstance().setPatchDBParam("roadmaps", updates.get("roadmaps").toString());
            }
            // Copies whatever marker setLastModifedTimeForPatchMgmt stored last, so that marker
            // must already hold the new version for it to be recorded as applied. A null marker
            // leaves the previous value in place.
            String version = getLastModifiedTimeForPatchMgmt();
            if (version != null) {
                PatchUtil.getInstance().setPatchDBParam("patch_tuesday_last_modified_time", version);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while applying patch management updates", e);
        }
    }
}
