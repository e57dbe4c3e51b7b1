/*
 * Keeps one DeviceWipeOptions row per device. addOrUpdateDeviceWipeOptions reads the row for
 * RESOURCE_ID, reusing it when present or starting a new one, copies the four option keys from the
 * input, and then adds or updates it. A missing RESOURCE_ID or a database error is logged and
 * reported as false rather than thrown.
 */
package com.adventnet.sym.server.mdm.security;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * The options the next complete wipe of a device is sent with (DeviceWipeOptions: RESOURCE_ID,
 * WIPE_SD_CARD, WIPE_LOCK_PIN, WIPE_BUT_RETAIN_ESIM, WIPE_BUT_RETAIN_MDM).
 */
public class RemoteWipeHandler {

    private static final Logger LOGGER = Logger.getLogger("MDMLogger");
    /**
     * The option columns copied from the input, each read under the same key name.
     */
    private static final String[] OPTIONS = {"WIPE_SD_CARD", "WIPE_LOCK_PIN", "WIPE_BUT_RETAIN_ESIM", "WIPE_BUT_RETAIN_MDM"};

    /** Stores the options given for the device (RESOURCE_ID); false when they cannot be stored. */
    public boolean addOrUpdateDeviceWipeOptions(JSONObject wipeOptionData) {
        try {
            Long resourceId = wipeOptionData.getLong("RESOURCE_ID");
            DataObject optionsDO = MDMUtil.getPersistence().get("DeviceWipeOptions", new com.adventnet.ds.query.Criteria(
                    com.adventnet.ds.query.Column.getColumn("DeviceWipeOptions", "RESOURCE_ID"), resourceId, com.adventnet.ds.query.QueryConstants.EQUAL));
            Row row = optionsDO.isEmpty() ? new Row("DeviceWipeOptions") : optionsDO.getRow("DeviceWipeOptions");
            row.set("RESOURCE_ID", resourceId);
            for (String option : OPTIONS) {
                // opt gives null for a key missing from the input, so an update stores null for
                // any option the caller leaves out instead of keeping its old value.
                row.set(option, wipeOptionData.opt(option));
            }
            // The same emptiness test that chose the row decides between insert and update. For
            // example, a device with no stored options gets a new row added.
            if (optionsDO.isEmpty()) {
                optionsDO.addRow(row);
                MDMUtil.getPersistence().add(optionsDO);
            } else {
                optionsDO.updateRow(row);
                MDMUtil.getPersistence().update(optionsDO);
            }
            return true;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while storing the wipe options " + wipeOptionData.opt("RESOURCE_ID"), ex);
            return false;
        }
    }
}
