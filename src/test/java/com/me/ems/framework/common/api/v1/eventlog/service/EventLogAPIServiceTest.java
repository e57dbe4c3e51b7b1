package com.me.ems.framework.common.api.v1.eventlog.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adventnet.db.api.RelationalAPI;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.ems.framework.common.api.utils.APIException;
import com.me.ems.framework.common.api.v1.eventlog.model.EventLogAPIModel;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EventLogAPIServiceTest {

    @BeforeAll
    static void events() throws Exception {
        try (Connection conn = RelationalAPI.getInstance().getConnection(); Statement st = conn.createStatement()) {
            st.executeUpdate("INSERT INTO EventCode VALUES (97001, 'Patch', 'Deployment'), (97002, 'Inventory', 'Scan'), (97003, 'MDM', 'Enrollment')");
        }
        DCEventLogUtil.getInstance().addEvent(97001, "admin", null, "dc.admin.server.nat.port.invalid", "natHttpPort", true, 1L);
        Thread.sleep(5);
        DCEventLogUtil.getInstance().addEvent(97002, "guest", null, "ems.user.security.user_account_policy_modified", null, true, 1L);
        Thread.sleep(5);
        DCEventLogUtil.getInstance().addEvent(97003, "admin", null, "ems.user.security.user_account_policy_modified", null, true, 1L);
    }

    @Test
    void newestEventsOfTheAskedModulesInWords() throws Exception {
        List<EventLogAPIModel> events = new EventLogAPIService().getNRecentEventLogs(5, "Patch", "Inventory");
        assertEquals(2, events.size());
        assertEquals(97002, events.get(0).getEventId());
        assertEquals("Inventory", events.get(0).getSubModule());
        assertEquals("guest", events.get(0).getUserName());
        assertEquals("Deployment", events.get(1).getSubModule());
        assertEquals("Patch", events.get(1).getModule());
        assertEquals("The port natHttpPort is not valid: give a number from 1 to 65535.", events.get(1).getRemarks());
        assertEquals(1, new EventLogAPIService().getNRecentEventLogs(1, "Patch", "Inventory,MDM").size());
    }

    @Test
    void missingLimitIsReportedAsGenericError() {
        APIException e = assertThrows(APIException.class, () -> new EventLogAPIService().getNRecentEventLogs(null, "Patch", null));
        assertEquals("GENERIC0005", e.getErrorCode());
    }
}
