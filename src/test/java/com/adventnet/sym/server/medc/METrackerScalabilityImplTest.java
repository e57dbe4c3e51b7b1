/*
 * Checks that the scalability tracker reports stored records together with the server's current
 * state. Records saved through storeMETrackData and a support-type parameter are read back by
 * getTrackerProperties. Where the two differ, the current state takes the place of the stored
 * value.
 */
package com.adventnet.sym.server.medc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.sym.server.util.DBUtil;
import com.me.devicemanagement.onpremise.server.scalability.ScalabilityOnPremiseUtil;
import java.util.Properties;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class METrackerScalabilityImplTest {

    @Test
    void reportsStoredRecordsWithTheCurrentStateOfTheServer() throws Exception {
        // The stored maintenanceEnabled true comes back false while runs 4 is kept, so the current
        // setting replaces the stored one.
        ScalabilityOnPremiseUtil.storeMETrackData("ServerMaintenance", new JSONObject().put("maintenanceEnabled", true).put("runs", 4));
        ScalabilityOnPremiseUtil.storeMETrackData("UpgradeTypeDetails", new JSONObject().put("type", "ppm"));
        // The support type comes from this parameter row, and isFeatureEnabled is reported as
        // false alongside it.
        DBUtil.addRow("SupportTypeParams", new String[]{"PARAM_NAME", "PARAM_VALUE"}, new Object[]{"supportType", "premium"});

        Properties usage = new METrackerScalabilityImpl().getTrackerProperties();

        JSONObject maintenance = new JSONObject(usage.getProperty("ServerMaintenance"));
        assertEquals(4, maintenance.getInt("runs"));
        assertFalse(maintenance.getBoolean("maintenanceEnabled"));
        JSONObject supportType = new JSONObject(usage.getProperty("SupportTypeDetails"));
        assertEquals("premium", supportType.getString("supportType"));
        assertFalse(supportType.getBoolean("isFeatureEnabled"));
        assertEquals("ppm", new JSONObject(usage.getProperty("UpgradeTypeDetails")).getString("type"));
        // The license details are filled without any setup here, and include an endpoint machine
        // count.
        assertTrue(new JSONObject(usage.getProperty("PurchasedLicenseDetails")).has("NumberOfEndpointMachines"));
        assertTrue(usage.containsKey("Features_field"));
        // No SQL Server details are reported in this setup.
        assertFalse(usage.containsKey("SQLServerDetails"));
    }
}
