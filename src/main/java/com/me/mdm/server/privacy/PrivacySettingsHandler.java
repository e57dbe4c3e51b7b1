/*
 * Reads a customer's privacy settings, one MDMPrivacySettings row keyed by customer id and
 * ownership, for a given ownership, for an enrollment request or for a managed device. Each lookup
 * first finds the customer and ownership, then reads that single row. privacyRow resolves a device
 * to its row and feeds getPrivacySettingsJSON. findWipePrivacyAndLostModeEnabledDevices calls
 * getPrivacySettingsJSON and the lost mode handler once per device and sorts the devices into
 * named lists. Apart from the logger, no state is kept between calls.
 */
package com.me.mdm.server.privacy;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * What the server may collect from the devices of a customer, by device ownership
 * (MDMPrivacySettings: FETCH_LOCATION, FETCH_INSTALLED_APP; 2 means it must not).
 */
public class PrivacySettingsHandler {

    /**
     * Used only by the enrollment request lookup, to record the exceptions it catches instead of
     * throwing.
     */
    private static final Logger LOGGER = Logger.getLogger("MDMLogger");

    /**
     * The privacy settings (fetch_location, fetch_installed_app) of the customer's devices of the
     * ownership; empty when the customer set none.
     */
    public JSONObject getPrivacyDetails(int ownedBy, long customerId) throws Exception {
        // Keys are added only when a settings row matches, so callers must read a missing key as
        // "no settings", not as a default value.
        JSONObject privacyJSON = new JSONObject();
        // Both customer id and ownership must match, so customer 5 asking for ownership 2 never
        // gets the row that customer stored for ownership 1.
        Criteria criteria = new Criteria(Column.getColumn("MDMPrivacySettings", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("MDMPrivacySettings", "OWNED_BY"), ownedBy, QueryConstants.EQUAL));
        // The null check below covers the case where no row matched.
        Row row = MDMUtil.getPersistence().get("MDMPrivacySettings", criteria).getRow("MDMPrivacySettings");
        if (row != null) {
            privacyJSON.put("fetch_location", row.get("FETCH_LOCATION"));
            privacyJSON.put("fetch_installed_app", row.get("FETCH_INSTALLED_APP"));
        }
        return privacyJSON;
    }

    /**
     * The privacy settings (fetch_location, fetch_installed_app) for the customer and ownership of
     * the enrollment request; empty when the customer set none.
     */
    public JSONObject getPrivacySettingsJSONForEnrollmentRequest(Long enrollmentRequestId) {
        JSONObject privacyJSON = new JSONObject();
        try {
            // The request row supplies the ownership, but the customer id comes from the managed
            // user's Resource row, reached by joining MANAGED_USER_ID to RESOURCE_ID.
            SelectQuery query = new SelectQueryImpl(Table.getTable("DeviceEnrollmentRequest"));
            query.addJoin(new Join("DeviceEnrollmentRequest", "Resource", new String[]{"MANAGED_USER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("DeviceEnrollmentRequest", "*"));
            query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("Resource", "CUSTOMER_ID"));
            query.setCriteria(new Criteria(Column.getColumn("DeviceEnrollmentRequest", "ENROLLMENT_REQUEST_ID"), enrollmentRequestId, QueryConstants.EQUAL));
            DataObject requestDO = MDMUtil.getPersistence().get(query);
            // An unknown request id gives empty JSON rather than an error.
            if (requestDO.isEmpty()) {
                return privacyJSON;
            }
            Object ownedBy = requestDO.getFirstValue("DeviceEnrollmentRequest", "OWNED_BY");
            // A null OWNED_BY is looked up as ownership 0, so such a request matches only settings
            // stored with ownership 0.
            Criteria criteria = new Criteria(Column.getColumn("MDMPrivacySettings", "CUSTOMER_ID"), requestDO.getFirstValue("Resource", "CUSTOMER_ID"), QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("MDMPrivacySettings", "OWNED_BY"), ownedBy == null ? 0 : ownedBy, QueryConstants.EQUAL));
            Row row = MDMUtil.getPersistence().get("MDMPrivacySettings", criteria).getRow("MDMPrivacySettings");
            if (row != null) {
                privacyJSON.put("fetch_location", row.get("FETCH_LOCATION"));
                privacyJSON.put("fetch_installed_app", row.get("FETCH_INSTALLED_APP"));
            }
        } catch (Exception ex) {
            // Any exception is logged and whatever JSON was built so far is returned, so unlike
            // getPrivacyDetails this method never throws.
            LOGGER.log(Level.WARNING, "Exception while getting privacy settings of enrollment request " + enrollmentRequestId, ex);
        }
        return privacyJSON;
    }

    /**
     * The device's privacy settings by its customer and ownership: disable_wipe (2 complete wipe
     * is not allowed; 0 when the customer set nothing).
     */
    public JSONObject getPrivacySettingsJSON(Long resourceId) throws Exception {
        JSONObject privacyJSON = new JSONObject();
        Row row = privacyRow(resourceId);
        Object disableWipe = row == null ? null : row.get("DISABLE_WIPE");
        // An unknown device, a customer with no row and a null column all give 0, so disable_wipe
        // is always present; a device whose customer set nothing yields {"disable_wipe":0}.
        privacyJSON.put("disable_wipe", disableWipe == null ? 0 : disableWipe);
        return privacyJSON;
    }

    /**
     * The settings row of the device's customer and ownership, or null when the device is not a
     * ManagedDevice or no row matches; the customer id comes through the Resource join and the
     * ownership from ManagedDevice.
     */
    private Row privacyRow(Long resourceId) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedDevice"));
        query.addJoin(new Join("ManagedDevice", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("ManagedDevice", "*"));
        query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
        query.addSelectColumn(Column.getColumn("Resource", "CUSTOMER_ID"));
        query.setCriteria(new Criteria(Column.getColumn("ManagedDevice", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
        DataObject deviceDO = MDMUtil.getPersistence().get(query);
        if (deviceDO.isEmpty()) {
            return null;
        }
        Object ownedBy = deviceDO.getFirstValue("ManagedDevice", "OWNED_BY");
        // As for enrollment requests, a null OWNED_BY is matched as ownership 0.
        return MDMUtil.getPersistence().get("MDMPrivacySettings", new Criteria(Column.getColumn("MDMPrivacySettings", "CUSTOMER_ID"), deviceDO.getFirstValue("Resource", "CUSTOMER_ID"), QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("MDMPrivacySettings", "OWNED_BY"), ownedBy == null ? 0 : ownedBy, QueryConstants.EQUAL))).getRow("MDMPrivacySettings");
    }

    /**
     * The devices whose complete wipe the privacy settings allow (disable_wipe not 2), by
     * ownership (OWNED_BY 2 personal, 1 corporate) and platform (1 iOS, 2 Android, 3 Windows, 4
     * Chrome; Android devices only when not a profile owner), and those in lost mode
     * (LostModeTrackInfo.TRACKING_STATUS 2) by platform.
     */
    public java.util.HashMap<String, java.util.List<Long>> findWipePrivacyAndLostModeEnabledDevices(java.util.List<Long> resourceIds) throws Exception {
        // All ten lists are created up front, so every key is in the result even when its list
        // stays empty.
        String[] keys = {"personal_device_wipe_enabled_ios_list", "personal_device_wipe_enabled_windows_list", "personal_device_wipe_enabled_android_device_owner_list",
                "personal_device_wipe_enabled_chrome_list", "corporate_device_wipe_enabled_ios_list", "corporate_device_wipe_enabled_non_ios_list",
                "lost_mode_enabled_ios_list", "lost_mode_enabled_android_list", "lost_mode_enabled_windows_list", "lost_mode_enabled_chrome_list"};
        java.util.HashMap<String, java.util.List<Long>> devices = new java.util.HashMap<>();
        for (String key : keys) {
            devices.put(key, new java.util.ArrayList<>());
        }
        // Indexed by PLATFORM_TYPE; slot 0 is null because types start at 1, e.g. platform 3 gives
        // "windows".
        String[] platforms = {null, "ios", "android", "windows", "chrome"};
        for (Long resourceId : resourceIds) {
            Row device = MDMUtil.getPersistence().get("ManagedDevice", new Criteria(Column.getColumn("ManagedDevice", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL)).getRow("ManagedDevice");
            Integer platform = device == null ? null : (Integer) device.get("PLATFORM_TYPE");
            // Devices that are not found or whose platform is outside 1 to 4 appear in no list,
            // which also keeps platforms[platform] in bounds.
            if (platform == null || platform < 1 || platform > 4) {
                continue;
            }
            // Wipe counts as allowed unless disable_wipe equals Integer 2; since a missing setting
            // reads as 0, a device without settings is allowed.
            boolean wipeAllowed = !Integer.valueOf(2).equals(getPrivacySettingsJSON(resourceId).get("disable_wipe"));
            Object ownedBy = device.get("OWNED_BY");
            // A personal Android device that is a profile owner goes into no wipe list; other
            // personal devices go to their platform's list, Android ones to the
            // android_device_owner list, e.g. a personal iOS device lands in
            // personal_device_wipe_enabled_ios_list.
            if (wipeAllowed && Integer.valueOf(2).equals(ownedBy) && !(platform == 2 && Boolean.TRUE.equals(device.get("IS_PROFILE_OWNER")))) {
                devices.get("personal_device_wipe_enabled_" + (platform == 2 ? "android_device_owner" : platforms[platform]) + "_list").add(resourceId);
            } else if (wipeAllowed && Integer.valueOf(1).equals(ownedBy)) {
                // Corporate devices are split only into iOS and everything else; an ownership
                // other than 1 or 2 puts the device in no wipe list.
                devices.get(platform == 1 ? "corporate_device_wipe_enabled_ios_list" : "corporate_device_wipe_enabled_non_ios_list").add(resourceId);
            }
            // Checked apart from the wipe lists, so one device can be in a wipe list and a lost
            // mode list at once.
            if (new com.me.mdm.server.location.lostmode.LostModeDataHandler().getLostModeStatus(resourceId) == 2) {
                devices.get("lost_mode_enabled_" + platforms[platform] + "_list").add(resourceId);
            }
        }
        return devices;
    }
}
