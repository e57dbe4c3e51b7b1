package com.adventnet.sym.server.inventory;

import com.adventnet.persistence.Row;

/**
 * Property ids of an inventory class, as InvTableColumn keeps them: the hardware name (InvHW
 * HW_NAME), the device id (InvHWComponent DEVICE_ID) and the manufacturer (InvManufacturer
 * MANUFACTURER_NAME). -1 when the class has no such property.
 */
public class InvObject {

    public static int getHWNamePropID(int classId) {
        return getPropertyID(classId, "InvHW", "HW_NAME");
    }

    public static int getDeviceIDPropID(int classId) {
        return getPropertyID(classId, "InvHWComponent", "DEVICE_ID");
    }

    public static int getManufacturerPropertyID(int classId) {
        return getPropertyID(classId, "InvManufacturer", "MANUFACTURER_NAME");
    }

    private static int getPropertyID(int classId, String tableName, String columnName) {
        for (Object column : InvDBUtil.getInstance().getInvTableColumnList(classId)) {
            Row row = (Row) column;
            if (tableName.equals(row.get("TABLE_NAME")) && columnName.equals(row.get("COLUMN_NAME"))) {
                return (Integer) row.get("PROPERTY_ID");
            }
        }
        return -1;
    }
}
