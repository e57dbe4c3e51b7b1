/*
 * Keeps one IOSNativeAppStatus row per device. Each of the two writers reads the row, sets its own
 * columns and calls save, which inserts when no row exists and updates otherwise. As a result,
 * installation updates and command-time updates leave each other's columns alone.
 * getIosAgentInstalledDevices narrows a device list to those with INSTALLATION_STATUS 1. All three
 * public operations log exceptions instead of throwing, so callers get no failure signal.
 */
package com.adventnet.sym.server.mdm.iosnativeapp;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMDBUtil;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The MDM agent app on Apple devices (IOSNativeAppStatus, by device): whether it is installed
 * (INSTALLATION_STATUS 1) and enabled, when it last contacted the server, and when a command was
 * last queued for it.
 */
public class IosNativeAppHandler {

    private static final Logger LOGGER = Logger.getLogger("MDMLogger");
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static IosNativeAppHandler iosNativeAppHandler;

    public static IosNativeAppHandler getInstance() {
        if (iosNativeAppHandler == null) {
            iosNativeAppHandler = new IosNativeAppHandler();
        }
        return iosNativeAppHandler;
    }

    /**
     * All four columns are overwritten on every call. A null lastContactTime is stored as null.
     */
    public void addorUpdateIOSAgentInstallationStatus(Long resourceId, int installationStatus, boolean isNativeAppEnabled, Long lastContactTime) {
        try {
            DataObject statusDO = MDMUtil.getPersistence().get("IOSNativeAppStatus", resourceId);
            Row row = statusDO.isEmpty() ? new Row("IOSNativeAppStatus") : statusDO.getRow("IOSNativeAppStatus");
            row.set("RESOURCE_ID", resourceId);
            row.set("INSTALLATION_STATUS", installationStatus);
            row.set("IS_NATIVE_APP_ENABLE", isNativeAppEnabled);
            row.set("LAST_CONTACTED_TIME", lastContactTime);
            save(statusDO, row);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while updating the agent status of " + resourceId, ex);
        }
    }

    public void updateIosAgentLastCommandAddedTime(List<Long> resourceIds, long commandAddedTime) {
        // The try wraps the whole loop, so a failure on one device stops the devices after it
        // while the earlier ones stay saved. For example, with [1, 2, 3] failing at 2, device 1 is
        // updated and device 3 is not.
        try {
            for (Long resourceId : resourceIds) {
                DataObject statusDO = MDMUtil.getPersistence().get("IOSNativeAppStatus", resourceId);
                Row row = statusDO.isEmpty() ? new Row("IOSNativeAppStatus") : statusDO.getRow("IOSNativeAppStatus");
                row.set("RESOURCE_ID", resourceId);
                // A row created here holds only the device and this time. Its installation columns
                // stay unset until addorUpdateIOSAgentInstallationStatus runs.
                row.set("LAST_COMMAND_ADDED_TIME", commandAddedTime);
                save(statusDO, row);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while updating the agent command time of " + resourceIds, ex);
        }
    }

    /** The devices among these that have the agent installed. */
    public List<Long> getIosAgentInstalledDevices(List<Long> resourceIds) {
        List<Long> installed = new ArrayList<>();
        // An empty list returns early, so no IN query with no values is built.
        if (resourceIds.isEmpty()) {
            return installed;
        }
        try {
            Criteria criteria = new Criteria(Column.getColumn("IOSNativeAppStatus", "RESOURCE_ID"), resourceIds.toArray(), QueryConstants.IN)
                    .and(new Criteria(Column.getColumn("IOSNativeAppStatus", "INSTALLATION_STATUS"), 1, QueryConstants.EQUAL));
            // Devices without a status row are left out. On failure the list stays empty, because
            // addAll is never reached.
            installed.addAll(MDMDBUtil.getColumnValuesAsList(MDMUtil.getPersistence().get("IOSNativeAppStatus", criteria).getRows("IOSNativeAppStatus"), "RESOURCE_ID"));
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while getting the devices with the agent among " + resourceIds, ex);
        }
        return installed;
    }

    /**
     * The DataObject must be the one read for this device, because its emptiness decides between
     * insert and update.
     */
    private static void save(DataObject dataObject, Row row) throws Exception {
        if (dataObject.isEmpty()) {
            dataObject.addRow(row);
            MDMUtil.getPersistence().add(dataObject);
        } else {
            dataObject.updateRow(row);
            MDMUtil.getPersistence().update(dataObject);
        }
    }
}
