package com.adventnet.sym.server.mdm;

import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;

/**
 * The managed device a command or an action is for, with its platform (ManagedDevice.PLATFORM_TYPE:
 * 1 iOS, 2 Android, 3 Windows, 4 Chrome; 0 when unknown).
 */
public class DeviceDetails {

    public Long resourceId;
    public int platform;

    public DeviceDetails() {
    }

    public DeviceDetails(Long resourceId) {
        this.resourceId = resourceId;
        try {
            Row row = MDMUtil.getPersistence().get("ManagedDevice", new com.adventnet.ds.query.Criteria(
                    com.adventnet.ds.query.Column.getColumn("ManagedDevice", "RESOURCE_ID"), resourceId, com.adventnet.ds.query.QueryConstants.EQUAL)).getRow("ManagedDevice");
            if (row != null && row.get("PLATFORM_TYPE") != null) {
                platform = (Integer) row.get("PLATFORM_TYPE");
            }
        } catch (Exception ex) {
            MDMUtil.logger.log(java.util.logging.Level.WARNING, "Cannot read the platform of device " + resourceId, ex);
        }
    }
}
