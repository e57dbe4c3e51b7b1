/*
 * Walks nginx debug mode through its life. Enabling it by API for three days stores the day count,
 * creates the disable schedule and records the API enable mode for tracking. A second enable
 * reports it as already on. After the disable task runs, the mode is off and a new enable is
 * refused as recently disabled. A second test parses a sample stub status page.
 */
package com.me.devicemanagement.onpremise.server.webserver.nginx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.server.webserver.nginx.metrack.NginxDebugMETrackHandler;
import org.junit.jupiter.api.Test;

class NginxDebugUtilTest {

    @Test
    void debugModeIsSwitchedOnForItsDaysAndNotAgainSoonAfterItEnds() throws Exception {
        // The last disable time is cleared first, so an earlier run cannot make the first enable
        // come back as recently disabled.
        SyMUtil.deleteSyMParameter("NGINX_DEBUG_DISABLE_TIME");
        assertEquals(NginxDebugStatus.DEBUG_ENABLED, NginxDebugUtil.enableNginxDebugMode(NginxDebugEnableMode.API, 3));
        assertEquals("3", SyMUtil.getSyMParameter("NGINX_DEBUG_DAYS"));
        assertTrue(ApiFactoryProvider.getSchedulerAPI().isScheduleCreated("NginxDebugDisableTask"));
        assertEquals(NginxDebugEnableMode.API.code, NginxDebugMETrackHandler.getNginxDebugMETrackData().getEnableMode());
        // MONITOR calls the overload without a day count.
        assertEquals(NginxDebugStatus.DEBUG_ENABLED_ALREADY, NginxDebugUtil.enableNginxDebugMode(NginxDebugEnableMode.MONITOR));

        new NginxDebugDisableTask().executeTask(null);
        assertEquals("false", SyMUtil.getSyMParameter("NGINX_DEBUG_MODE_ENABLE"));
        assertEquals(NginxDebugStatus.DEBUG_DISABLED_RECENTLY, NginxDebugUtil.enableNginxDebugMode(NginxDebugEnableMode.MONITOR));
    }

    @Test
    void stubStatusPageIsRead() {
        // In nginx stub status the three numbers on the third line are accepted, handled and
        // requests. 16630948 is read as accepted connections and 31070465 as total requests;
        // handled (16630947) is not checked.
        NginxStubStatus status = NginxStubStatus.parseNginxStatusResult("Active connections: 291 \nserver accepts handled requests\n 16630948 16630947 31070465 \nReading: 6 Writing: 179 Waiting: 106 \n");
        assertEquals(291, status.getActiveConnections());
        assertEquals(16630948, status.getAcceptConnections());
        assertEquals(31070465, status.getTotalRequests());
    }
}
