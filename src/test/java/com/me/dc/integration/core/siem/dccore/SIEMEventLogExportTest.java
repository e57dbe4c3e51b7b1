/*
 * Checks the SIEM event-log export end to end against an ELA server on a free local port. Saving
 * the integration settings must create the ActionLogSender schedule. Each export run must send the
 * new event-log rows and move the stored ELA_lastEventId cursor to the last one sent. A run with
 * nothing new must leave the cursor alone. The server is shared by the class, started once in
 * start and stopped in stop.
 */
package com.me.dc.integration.core.siem.dccore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.authentication.AuthUtilAccessAPIImpl;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import javax.servlet.http.HttpServletRequest;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.ela.EventLogAnalyzerStandIn;

class SIEMEventLogExportTest {

    /**
     * The test saves this same key as authKey when it updates the settings.
     */
    private static final EventLogAnalyzerStandIn ELA = new EventLogAnalyzerStandIn("ela-auth-key");
    private static final DCUser ADMIN = new DCUser(1L, 1L, "admin", "-", "local", "Administrator", null);
    private static int port;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the server pick a free port, and the returned port is what settings sends as
        // serverPort.
        port = ELA.start(0);
        ELA.trustIt();
    }

    @AfterAll
    static void stop() {
        ELA.stop();
    }

    /**
     * The port goes in as a string while the transfer interval stays an Integer.
     */
    private static Map<String, Object> settings(String authKey) {
        Map<String, Object> settings = new HashMap<>();
        settings.put("serverName", "localhost");
        settings.put("serverPort", String.valueOf(port));
        settings.put("authKey", authKey);
        settings.put("dataTransferInterval", 15);
        return settings;
    }

    @Test
    void theActionLogGoesToTheAnalyzerOnceIntegratedAndResumesAfterTheLastSentEvent() throws Exception {
        AuthUtilAccessAPIImpl.setCurrentUser(ADMIN);
        // The proxy answers getServerName with a fixed host name and returns null from every other
        // method.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
                new Class<?>[]{HttpServletRequest.class}, (proxy, method, args) -> method.getName().equals("getServerName") ? "dc-server" : null);
        assertEquals(200, SIEMIntegrationCoreService.updateSIEMApplicationSettings(ADMIN, settings("ela-auth-key"), 1L, "ELA", request).get("status"));
        assertTrue(ApiFactoryProvider.getSchedulerAPI().isScheduleCreated("ActionLogSender"));

        // This is the baseline, so the check below counts only what this run adds.
        int before = ELA.getLogEntries().size();
        // addEvent returns the new event's id, which the cursor check below builds on.
        Long first = DCEventLogUtil.getInstance().addEvent(121, "admin", null, "dc.admin.uac.role_in_use", null, true);
        DCEventLogUtil.getInstance().addEvent(121, "admin", null, "dc.admin.uac.role_name_exists", null, true);
        new SIEMEventLogExport().executeTask(new Properties());

        // The check is at least two rather than exactly two, so other rows sent in the same run
        // don't fail it.
        assertTrue(ELA.getLogEntries().size() >= before + 2);
        // The newest entry carries the message text of the second event's key, not the key itself.
        assertEquals("A user role with this name already exists.", ELA.getLogEntries().get(ELA.getLogEntries().size() - 1).getString("remarks"));
        String lastSent = SolutionUtil.getInstance().getIntegrationParamsValue("ELA_lastEventId");
        // The two events get consecutive ids, so with a first id of 500 the cursor must read 501,
        // the second event.
        assertEquals(String.valueOf(first + 1), lastSent);

        // With no new events, a second run sends nothing and must not move the cursor.
        new SIEMEventLogExport().executeTask(new Properties());
        assertEquals(lastSent, SolutionUtil.getInstance().getIntegrationParamsValue("ELA_lastEventId"));

        // the analyzer can't be reached: the cursor stays and the failure is alerted once
        ELA.stop();
        DCEventLogUtil.getInstance().addEvent(121, "admin", null, "dc.admin.uac.role_in_use", null, true);
        new SIEMEventLogExport().executeTask(new Properties());
        assertEquals(lastSent, SolutionUtil.getInstance().getIntegrationParamsValue("ELA_lastEventId"));
        assertEquals("true", SolutionUtil.getInstance().getIntegrationParamsValue("ELA_mailRetry"));
    }
}
