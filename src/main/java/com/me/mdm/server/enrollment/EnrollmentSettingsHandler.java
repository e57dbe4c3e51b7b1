package com.me.mdm.server.enrollment;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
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
        Criteria criteria = new Criteria(Column.getColumn("DeprovisionSettings", "CUSTOMER_ID"), customerId, 0)
                .and(new Criteria(Column.getColumn("DeprovisionSettings", "SETTING_TYPE"), settingType, 0));
        Row row = DataAccess.get("DeprovisionSettings", criteria).getRow("DeprovisionSettings");
        return row != null && Boolean.TRUE.equals(row.get("STATUS"));
    }
}
