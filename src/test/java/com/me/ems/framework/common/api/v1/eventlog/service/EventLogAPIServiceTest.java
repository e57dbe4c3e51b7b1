/*
 * Adds three events with short pauses between them, then asks the event log service for the newest
 * events of named modules and sub-modules. It checks the order, the module and sub-module each
 * event is filed under, the user, and remarks filled in from the message key and its argument. A
 * missing limit must fail with GENERIC0005.
 */
package com.me.ems.framework.common.api.v1.eventlog.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.ems.framework.common.api.utils.APIException;
import com.me.ems.framework.common.api.v1.eventlog.model.EventLogAPIModel;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EventLogAPIServiceTest {

    @BeforeAll
    static void events() throws Exception {
        DCEventLogUtil.getInstance().addEvent(123, "admin", null, "dc.admin.server.nat.port.invalid", "natHttpPort", true, 1L);
        // The pauses give each event a later timestamp, so newest first the order is 731, 2201,
        // 123.
        Thread.sleep(5);
        DCEventLogUtil.getInstance().addEvent(2201, "guest", null, "ems.user.security.user_account_policy_modified", null, true, 1L);
        Thread.sleep(5);
        DCEventLogUtil.getInstance().addEvent(731, "admin", null, "ems.user.security.user_account_policy_modified", null, true, 1L);
    }

    @Test
    void newestEventsOfTheAskedModulesInWords() throws Exception {
        // Only 2201 (Inventory) and 123 (Patch Management, General) match these filters; 731 is
        // filed under Admin. With newest first, 2201 comes before 123.
        List<EventLogAPIModel> events = new EventLogAPIService().getNRecentEventLogs(5, "Patch Management", "Inventory");
        assertEquals(2, events.size());
        assertEquals(2201, events.get(0).getEventId());
        assertEquals("Inventory", events.get(0).getSubModule());
        assertEquals("guest", events.get(0).getUserName());
        assertEquals("General", events.get(1).getSubModule());
        assertEquals("Patch Management", events.get(1).getModule());
        assertEquals("The port natHttpPort is not valid: give a number from 1 to 65535.", events.get(1).getRemarks());
        // A limit of 1 keeps only the newest match, even with MDM added to the sub-module list.
        assertEquals(1, new EventLogAPIService().getNRecentEventLogs(1, "Patch Management", "Inventory,MDM").size());
        // With module Admin and no sub-module filter, the first result is filed under User
        // Administration.
        assertEquals("User Administration", new EventLogAPIService().getNRecentEventLogs(5, "Admin", null).get(0).getSubModule());
    }

    @Test
    void missingLimitIsReportedAsGenericError() {
        APIException e = assertThrows(APIException.class, () -> new EventLogAPIService().getNRecentEventLogs(null, "Patch", null));
        assertEquals("GENERIC0005", e.getErrorCode());
    }
}
