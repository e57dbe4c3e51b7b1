/*
 * Checks how mobile-app API calls are counted per app and how app users and push-notification
 * modules are reported. Calls are fed through METrackParamManager.incrementMETrackParams with this
 * tracker's class name, so they land in the tracker's own counters. MEDCAPIParamsUtil then reads
 * those counters by event name and platform. Login and notification rows are inserted before
 * getTrackerProperties, which reads the database when it is called.
 */
package com.adventnet.sym.server.medc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.me.devicemanagement.framework.server.metracker.METrackParamManager;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Properties;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class MEDCTrackerMobileAppImplTest {

    /**
     * Builds the property set that incrementMETrackParams reads: the class whose counters get the
     * call, the parameter to count, and the user agent that tells Android from iOS.
     */
    private static Properties apiCall(String className, String paramName, String userAgent) {
        // as the API layer hands a call to the usage counters
        Properties meTrackProps = new Properties();
        meTrackProps.put("meTrackClassName", className);
        meTrackProps.put("meTrackParamName", paramName);
        // No integration is named, so each call counts as a direct app call.
        meTrackProps.put("integrationName", "");
        meTrackProps.put("userAgent", userAgent);
        return meTrackProps;
    }

    @Test
    void countsMobileAppCallsByAppAndReportsAppUsers() throws Exception {
        // Passing this class name routes the counts into the mobile app tracker's counters.
        String tracker = "com.adventnet.sym.server.medc.MEDCTrackerMobileAppImpl";
        METrackParamManager.incrementMETrackParams(apiCall(tracker, "inventory.scan", "DCMobileAppAndroid"));
        METrackParamManager.incrementMETrackParams(apiCall(tracker, "inventory.scan", "DCMobileAppAndroid"));
        METrackParamManager.incrementMETrackParams(apiCall(tracker, "inventory.scan", "DCMobileAppiOS"));
        // A parameter with no matching event; no count is checked for it.
        METrackParamManager.incrementMETrackParams(apiCall(tracker, "patch.unknown", "DCMobileAppiOS"));

        // The two Android scan calls are read back under the Android scan-completion event as the
        // string "2".
        assertEquals("2", MEDCAPIParamsUtil.getAPIMETrackCount("Android_InvScanCompEvent", "Android"));
        assertEquals("1", MEDCAPIParamsUtil.getAPIMETrackCount("IOS_InvScanCompEvent", "iOS"));

        try (Connection conn = RelationalAPI.getInstance().getConnection(); Statement st = conn.createStatement()) {
            // Login 1 has both apps and login 2 only Android, which gives iOS 1 and Android 2.
            st.executeUpdate("INSERT INTO MobileAppAPILoginExtn (LOGIN_ID, IOS_APP, ANDROID_APP) VALUES (1, TRUE, TRUE), (2, FALSE, TRUE)");
            // Two Patch rows and one Inventory row, so the Patch module count is 2.
            st.executeUpdate("INSERT INTO PushNotificationDetails (MODULE_NAME) VALUES ('Patch'), ('Patch'), ('Inventory')");
        }
        Properties tracked = new MEDCTrackerMobileAppImpl().getTrackerProperties();
        // push notifications set up per module (NotificationMETracking)
        assertEquals(2, new JSONObject(tracked.getProperty("NotificationModuleUsage")).getInt("Patch"));
        JSONObject usage = new JSONObject(tracked.getProperty("Usage_Summary"));
        assertEquals("1", usage.get("iOS"));
        assertEquals("2", usage.get("Android"));
        // The expected 3 is the iOS count 1 plus the Android count 2, not the two distinct logins.
        assertEquals("3", usage.get("AppUsingUserCount"));
    }
}
