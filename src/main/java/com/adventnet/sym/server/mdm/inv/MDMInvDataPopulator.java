/*
 * Keeps one MdSecurityInfo row per device. addOrUpdateIOSSecurityInfo and updateJailBrokenInfo
 * each read the row, set only their own columns and pass it to save, which inserts when the read
 * was empty and updates otherwise. getIOSSecurityInfoDO reads the row back. getModelType works
 * only on the product name and touches no storage. Errors from addOrUpdateIOSSecurityInfo reach
 * the caller, while updateJailBrokenInfo only logs them.
 */
package com.adventnet.sym.server.mdm.inv;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stores what devices report about themselves: their security state (MdSecurityInfo, by device).
 */
public class MDMInvDataPopulator {

    private static final Logger LOGGER = Logger.getLogger("MDMLogger");
    private static MDMInvDataPopulator mdmInvDataPopulator;

    /** The security state a device reports, by the MdSecurityInfo column it is kept in. */
    private static final Map<String, String> SECURITY_INFO_COLUMNS = new HashMap<String, String>() {{
        // Keys are the names a device reports and values are the columns written. A reported name
        // missing from this map is skipped.
        put("PasscodeCompliant", "PASSCODE_COMPLAINT");
        put("PasscodePresent", "PASSCODE_PRESENT");
        put("PasscodeCompliantWithProfiles", "PASSCODE_COMPLAINT_PROFILES");
        put("DeviceRooted", "DEVICE_ROOTED");
        put("EFRPStatus", "EFRP_STATUS");
        put("PlayProtect", "PLAY_PROTECT");
        put("HardwareEncryptionCaps", "HARDWARE_ENCRYPTION_CAPS");
        put("StorageEncryption", "STORAGE_ENCRYPTION");
    }};

    public static MDMInvDataPopulator getInstance() {
        if (mdmInvDataPopulator == null) {
            mdmInvDataPopulator = new MDMInvDataPopulator();
        }
        return mdmInvDataPopulator;
    }

    /**
     * The model type of an Apple product name (e.g. iPhone15,2): 0 iPod, 1 phone, 2 tablet,
     * 3 laptop, 4 desktop, 5 TV; -1 for a product not known.
     */
    public static int getModelType(String productName) {
        // Null becomes "", which matches no prefix and gives -1. Lower-casing lets "iPhone15,2"
        // match "iphone" and give 1.
        String product = productName == null ? "" : productName.toLowerCase();
        if (product.startsWith("ipod")) {
            return 0;
        } else if (product.startsWith("iphone")) {
            return 1;
        } else if (product.startsWith("ipad")) {
            return 2;
        } else if (product.startsWith("macbook")) {
            return 3;
        } else if (product.startsWith("imac") || product.startsWith("mac")) {
            return 4;
        } else if (product.startsWith("appletv")) {
            return 5;
        }
        return -1;
    }

    /** The device's security state; null when it has reported none. */
    public DataObject getIOSSecurityInfoDO(Long resourceId) throws Exception {
        DataObject securityInfoDO = MDMUtil.getPersistence().get("MdSecurityInfo", resourceId);
        // An empty result becomes null, so callers test for null instead of calling isEmpty.
        return securityInfoDO.isEmpty() ? null : securityInfoDO;
    }

    /**
     * Stores the security state of the map (as the device names it, e.g. PasscodePresent, values as
     * text: "true", "3", "null" for none).
     */
    public void addOrUpdateIOSSecurityInfo(Long resourceId, HashMap securityInfo) throws Exception {
        DataObject securityInfoDO = MDMUtil.getPersistence().get("MdSecurityInfo", resourceId);
        Row row = securityInfoDO.isEmpty() ? new Row("MdSecurityInfo") : securityInfoDO.getRow("MdSecurityInfo");
        row.set("RESOURCE_ID", resourceId);
        for (Object key : securityInfo.keySet()) {
            String column = SECURITY_INFO_COLUMNS.get(key);
            Object value = securityInfo.get(key);
            if (column == null) {
                continue;
            }
            // Both a Java null and the text "null" clear the column.
            if (value == null || "null".equals(value.toString())) {
                row.set(column, null);
            } else if (column.equals("EFRP_STATUS") || column.equals("HARDWARE_ENCRYPTION_CAPS")) {
                // These two columns hold integers, so "3" is stored as 3. Text that is not a
                // number throws NumberFormatException before save runs, so nothing is stored.
                row.set(column, Integer.valueOf(value.toString()));
            } else {
                // Boolean.valueOf gives true only for "true", ignoring case, so values such as "1"
                // or "yes" are stored as false.
                row.set(column, Boolean.valueOf(value.toString()));
            }
        }
        save(securityInfoDO, row);
    }

    /** Records whether the device is jailbroken. */
    public void updateJailBrokenInfo(Long resourceId, boolean isJailBroken) {
        try {
            DataObject securityInfoDO = MDMUtil.getPersistence().get("MdSecurityInfo", resourceId);
            Row row = securityInfoDO.isEmpty() ? new Row("MdSecurityInfo") : securityInfoDO.getRow("MdSecurityInfo");
            row.set("RESOURCE_ID", resourceId);
            // Only DEVICE_ROOTED changes. The other columns keep their stored values, and a newly
            // created row holds only the device and this flag.
            row.set("DEVICE_ROOTED", isJailBroken);
            save(securityInfoDO, row);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while updating the jailbreak state of " + resourceId, ex);
        }
    }

    /**
     * The DataObject must be the one just read for this device, because its emptiness decides
     * between insert and update.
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
