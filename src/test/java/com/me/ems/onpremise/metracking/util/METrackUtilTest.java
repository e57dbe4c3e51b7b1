/*
 * Checks the failover figures that METrackUtil.addFosDetails puts into its Properties as JSON
 * strings. Source rows are inserted directly over JDBC, then a server parameter and SyM parameters
 * are changed to move the result from unconfigured to configured and trialed.
 */
package com.me.ems.onpremise.metracking.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Properties;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class METrackUtilTest {

    @Test
    void failoverDetailsCountTakeoversAndReplicationErrors() throws Exception {
        try (Connection conn = RelationalAPI.getInstance().getConnection(); Statement st = conn.createStatement()) {
            // Two takeover rows: the counts 2 and 3 are summed to 5, and the latest takeover time
            // is the larger value, 5000.
            st.executeUpdate("INSERT INTO FosParams (TAKEOVER_COUNT, LAST_TAKEOVER_TIME) VALUES (2, 1000), (3, 5000)");
            // Error code 17 with frequency 4 appears in the REPLICATION_ERRORS JSON as key "17"
            // with value 4.
            st.executeUpdate("INSERT INTO FosReplicationErrorCodes (ERROR_CODE, ERROR_FREQUENCY) VALUES (17, 4)");
        }
        Properties tracked = METrackUtil.addFosDetails();
        JSONObject fos = new JSONObject(tracked.getProperty(METrackUtil.FOS_DETAILS));
        assertEquals("Disabled", fos.get("FosStatus"));
        assertEquals(5L, fos.getLong("TakeOverCount"));
        assertEquals(5000L, fos.getLong("LatestFosTakeOverTime"));
        assertEquals("False", fos.get("IsFosConfigured"));
        assertEquals("false", fos.get("IsFosTrialed"));
        assertEquals(4, new JSONObject(tracked.getProperty(METrackUtil.REPLICATION_ERRORS)).getInt("17"));

        // a secondary server makes the failover configured; a trial reports its days left
        SyMUtil.updateServerParameter("SECONDARY_SERVER_IP", "10.0.0.2");
        SyMUtil.updateSyMParameter("FOS_TRIAL_ENABLED", "true");
        // The expiry is three days plus one minute ahead. The extra minute keeps the whole days
        // left at 3 despite the milliseconds that pass before the read.
        SyMUtil.updateSyMParameter("FOS_TRIAL_EXPIRY_TIME", String.valueOf(System.currentTimeMillis() + 3 * 86400000L + 60000L));
        fos = new JSONObject(METrackUtil.addFosDetails().getProperty(METrackUtil.FOS_DETAILS));
        assertEquals("True", fos.get("IsFosConfigured"));
        assertEquals(3, fos.getInt("FosTrialValidity"));
    }
}
