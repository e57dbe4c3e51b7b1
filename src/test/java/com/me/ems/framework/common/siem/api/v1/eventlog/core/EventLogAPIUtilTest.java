/*
 * Registers an ActionLogView over the EventLog table ordered by event id, adds two events and
 * pages through them with EventLogAPIUtil. Entries come back with remarks in words and the user
 * name, and the metadata holds the total record count. A second page of the same size is empty,
 * and an unsupported page limit gives the error code IAM0023 in the model instead of an exception.
 */
package com.me.ems.framework.common.siem.api.v1.eventlog.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.adventnet.client.view.web.HttpReqWrapper;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.ems.framework.common.siem.api.v1.eventlog.model.ActionLogAPIModel;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EventLogAPIUtilTest {

    @BeforeAll
    static void actionLogView() throws Exception {
        try (Connection conn = RelationalAPI.getInstance().getConnection(); Statement st = conn.createStatement()) {
            // The view's SQL orders by EVENT_ID, which fixes the entry order the tests rely on:
            // 731 before 5000.
            st.executeUpdate("INSERT INTO ViewConfiguration (VIEWNAME, CONTROLLER_CLASS, SQL_STRING) VALUES ('ActionLogView',"
                    + " 'com.adventnet.client.components.table.CSRSqlTableController',"
                    + " 'SELECT EVENT_ID, EVENT_TYPE, LOGON_USER_NAME, EVENT_REMARKS, EVENT_REMARKS_ARGS, EVENT_TIMESTAMP FROM EventLog ORDER BY EVENT_ID')");
        }
        DCEventLogUtil.getInstance().addEvent(731, "admin", null, "ems.user.security.user_account_policy_modified", null, true, 1L);
        DCEventLogUtil.getInstance().addEvent(5000, "admin", null, "dc.admin.server.nat.port.invalid", "natHttpsPort", true, 1L);
    }

    /**
     * Puts page and pageLimit on one request and passes that request both inside the view context
     * and on its own, since getEventLog takes both.
     */
    private static ActionLogAPIModel eventLog(String page, String pageLimit) {
        HttpReqWrapper request = new HttpReqWrapper("/");
        request.setParameter("page", page);
        request.setParameter("pageLimit", pageLimit);
        return EventLogAPIUtil.getEventLog(new ViewContext("ActionLogView", request), request);
    }

    @Test
    void pagedActionLogGivesEntriesInWordsWithPagingFacts() {
        ActionLogAPIModel model = eventLog("1", "100");
        List<HashMap<String, Object>> entries = model.getMessageResponse();
        assertEquals(2, entries.size());
        assertEquals(731, entries.get(0).get("eventId"));
        assertEquals("The user account policy was modified.", entries.get(0).get("remarks"));
        assertEquals("The port natHttpsPort is not valid: give a number from 1 to 65535.", entries.get(1).get("remarks"));
        assertEquals("admin", entries.get(1).get("username"));
        // totalRecords counts every matching row, not only the page, and is a Long, so 2L is
        // compared.
        assertEquals(2L, ((Map<?, ?>) model.getMetadata()).get("totalRecords"));
        assertEquals("success", model.getStatus());
    }

    @Test
    void secondPageStartsAfterTheFirst() {
        // With 2 rows and 100 per page, page 2 starts past the end and holds nothing.
        assertEquals(0, eventLog("2", "100").getMessageResponse().size());
    }

    @Test
    void pageLimitOutsideItsRangeIsReportedNotThrown() {
        // A limit of 50 is refused while 100 is accepted; the error comes back in the model with
        // no entries.
        ActionLogAPIModel model = eventLog("1", "50");
        assertEquals("IAM0023", model.getErrorcode());
        assertNull(model.getMessageResponse());
    }
}
