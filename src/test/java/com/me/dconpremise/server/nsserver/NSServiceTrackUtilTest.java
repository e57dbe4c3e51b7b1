/*
 * Drives NSMonitorTask one run at a time, with a NotificationServiceAPI placed directly in
 * ApiFactoryProvider's INSTANCES map, and counts how often that server is killed. The task and
 * NSServiceTrackUtil are singletons that share the live-update flag. The order of the runs and the
 * flag set between them therefore decide the expected kill counts, ending with NS_ENABLED set to
 * "false" and the monitor's scheduler disabled.
 */
package com.me.dconpremise.server.nsserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.dc.server.factory.NotificationServiceAPI;
import com.me.dconpremise.server.nsserver.task.NSMonitorTask;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class NSServiceTrackUtilTest {

    /** A notification server that runs and is killed on request. */
    static class RunningNotificationServer implements NotificationServiceAPI {
        /**
         * Counts calls to killNSExeIfRunning; every other method returns a fixed value or does
         * nothing.
         */
        int kills;
        public boolean isNSEnabled() { return true; }
        public boolean isNSComponentEnabled() { return true; }
        /**
         * Always reports no live status.
         */
        public boolean getLiveStatusFromNS(long resourceId) { return false; }
        public void initiatePatchScan(Long resourceId, Properties userProps, HashMap taskInfoMap) { }
        public void killNSExeIfRunning() { kills++; }
    }

    @Test
    void missedLiveUpdatesKillTheServerAndTooManyKillsDisableIt() throws Exception {
        RunningNotificationServer server = new RunningNotificationServer();
        // Writes this object into the private static INSTANCES map under
        // DC_NOTIFICATION_SERVICE_API_CLASS, so that lookups through that key get it instead of
        // the registered service.
        Field instances = ApiFactoryProvider.class.getDeclaredField("INSTANCES");
        instances.setAccessible(true);
        ((Map<String, Object>) instances.get(null)).put("DC_NOTIFICATION_SERVICE_API_CLASS", server);
        NSMonitorTask monitor = NSMonitorTask.getInstance();
        NSServiceTrackUtil tracker = NSServiceTrackUtil.getInstance();

        // a live update in between starts the count again
        monitor.executeTask(new Properties());
        monitor.executeTask(new Properties());
        // Setting the flag between the second and third runs counts as a live update, so the count
        // restarts and no kill has happened after the third run.
        tracker.isPreviousLiveUpdateSuccess = true;
        monitor.executeTask(new Properties());
        assertEquals(0, server.kills);
        // three runs in a row without one kill the server
        monitor.executeTask(new Properties());
        monitor.executeTask(new Properties());
        assertEquals(1, server.kills);
        // Six more runs add two kills, one for every three runs, for 3 in all; the scheduler is
        // still enabled at that point.
        for (int run = 0; run < 6; run++) {
            monitor.executeTask(new Properties());
        }
        assertEquals(3, server.kills);
        assertFalse(ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled(NSMonitorTask.SCHEDULER_NAME));

        // the next time within the day it is stopped and disabled, and no longer watched
        for (int run = 0; run < 3; run++) {
            monitor.executeTask(new Properties());
        }
        // Three more runs bring the fourth kill, and with it NS_ENABLED is stored as the string
        // "false".
        assertEquals(4, server.kills);
        assertEquals("false", SyMUtil.getSyMParameter("NS_ENABLED"));
        assertTrue(ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled(NSMonitorTask.SCHEDULER_NAME));
    }
}
