package com.me.mdm.server.enrollment;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

/**
 * A customer's enrollment settings: what deprovisioning a device also does (table
 * DeprovisionSettings, one row per customer and setting type; 2: sign the device's user out of
 * Google Workspace).
 */
public class EnrollmentSettingsHandler {

    private static EnrollmentSettingsHandler enrollmentSettingsHandler;

    public static EnrollmentSettingsHandler getInstance() {
        if (enrollmentSettingsHandler == null) {
            enrollmentSettingsHandler = new EnrollmentSettingsHandler();
        }
        return enrollmentSettingsHandler;
    }

    /** Whether the customer turned the deprovision setting on; a setting without a row is off. */
    public boolean deprovisionSettingsStatus(Long customerId, int settingType) throws DataAccessException {
        Criteria criteria = new Criteria(Column.getColumn("DeprovisionSettings", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("DeprovisionSettings", "SETTING_TYPE"), settingType, QueryConstants.EQUAL));
        Row row = DataAccess.get("DeprovisionSettings", criteria).getRow("DeprovisionSettings");
        return row != null && Boolean.TRUE.equals(row.get("STATUS"));
    }

    private static java.util.List<Row> deviceRows(java.util.List<Long> deviceIds) throws DataAccessException {
        java.util.List<Row> rows = new java.util.ArrayList<>();
        if (deviceIds == null || deviceIds.isEmpty()) {
            return rows;
        }
        java.util.Iterator iterator = DataAccess.get("ManagedDevice", new Criteria(Column.getColumn("ManagedDevice", "RESOURCE_ID"), deviceIds.toArray(), QueryConstants.IN)).getRows("ManagedDevice");
        while (iterator.hasNext()) {
            rows.add((Row) iterator.next());
        }
        return rows;
    }

    /** The devices that are managed (2) or whose wipe is pending (DeprovisionHistory.WIPE_PENDING). */
    public java.util.List<Long> getListOfManagedOrWipePendingDevices(java.util.List<Long> deviceIds) throws DataAccessException {
        java.util.List<Long> devices = new java.util.ArrayList<>();
        for (Row row : deviceRows(deviceIds)) {
            Long resourceId = (Long) row.get("RESOURCE_ID");
            Row history = DataAccess.get("DeprovisionHistory", new Criteria(Column.getColumn("DeprovisionHistory", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL)).getRow("DeprovisionHistory");
            if (Integer.valueOf(2).equals(row.get("MANAGED_STATUS")) || (history != null && Boolean.TRUE.equals(history.get("WIPE_PENDING")))) {
                devices.add(resourceId);
            }
        }
        return devices;
    }

    /** The devices of the list that are neither managed nor waiting for their wipe. */
    public java.util.List<Long> getListOfUnManagedDevices(java.util.List<Long> deviceIds) throws DataAccessException {
        java.util.List<Long> devices = new java.util.ArrayList<>(deviceIds);
        devices.removeAll(getListOfManagedOrWipePendingDevices(deviceIds));
        return devices;
    }

    /** How many of the devices each ownership (OWNED_BY: 1 company, 2 employee) has. */
    public java.util.Map<Integer, Integer> getCountOfPersonalAndCorporateDevices(java.util.List<Long> deviceIds) throws DataAccessException {
        java.util.Map<Integer, Integer> counts = new java.util.HashMap<>();
        for (Row row : deviceRows(deviceIds)) {
            counts.merge((Integer) row.get("OWNED_BY"), 1, Integer::sum);
        }
        return counts;
    }

    public boolean checkIfAndroidDeviceExist(java.util.List<Long> deviceIds) throws DataAccessException {
        return deviceRows(deviceIds).stream().anyMatch(row -> Integer.valueOf(2).equals(row.get("PLATFORM_TYPE")));
    }

    /** Whether a Windows device of the list enrolled through an Azure AD request (DeviceEnrollmentRequest.IS_AZURE, by UDID). */
    public boolean checkIfWindowsAzureDeviceExist(java.util.List<Long> deviceIds) throws DataAccessException {
        for (Row row : deviceRows(deviceIds)) {
            if (Integer.valueOf(3).equals(row.get("PLATFORM_TYPE")) && !DataAccess.get("DeviceEnrollmentRequest", new Criteria(Column.getColumn("DeviceEnrollmentRequest", "UDID"), row.get("UDID"), QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("DeviceEnrollmentRequest", "IS_AZURE"), true, QueryConstants.EQUAL))).isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
