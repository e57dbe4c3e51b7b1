/*
 * Checks that the generated-reports table hides other users' reports from a technician and lists
 * rows newest first. reportsSeenBy signs in as a login, builds the "GeneratedReports" view, asks
 * its controller for the JSON table model and pulls the generation id out of every row. signOut
 * clears the signed-in user after each test so it does not carry into the next.
 */
package com.adventnet.sym.webclient.common;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.client.view.web.HttpReqWrapper;
import com.adventnet.client.view.web.ViewContext;
import com.me.devicemanagement.framework.server.authentication.AuthUtilAccessAPIImpl;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.ems.framework.uac.api.v1.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DCEmberTableControllerTest {

    /**
     * The current user set here stays in place after return, until signOut or the next call
     * replaces it.
     */
    private static List<Object> reportsSeenBy(Long loginId) throws Exception {
        AuthUtilAccessAPIImpl.setCurrentUser(new User(DMUserHandler.getUserID(loginId), loginId, "user", "-", "localAuthentication", null));
        ViewContext view = new ViewContext("GeneratedReports", new HttpReqWrapper("/"));
        JSONObject model = ((DCEmberTableController) view.getModel().getController()).getModelAsJSON(view);
        JSONArray columns = model.getJSONObject("TableModel").getJSONArray("columns");
        // Rows are arrays ordered like the columns list, so this index picks the id cell in each
        // row.
        int generationId = columns.toList().indexOf("GeneratedReports.GENERATION_ID");
        List<Object> reports = new ArrayList<>();
        for (Object row : model.getJSONObject("TableModel").getJSONArray("rows")) {
            reports.add(((JSONArray) row).getLong(generationId));
        }
        return reports;
    }

    @AfterEach
    void signOut() {
        AuthUtilAccessAPIImpl.setCurrentUser(null);
    }

    @Test
    void aTechnicianSeesOnlyTheReportsGeneratedForThemNewestFirst() throws Exception {
        Long admin = DMUserHandler.getLoginIdForUser("admin", null);
        Long technician = DMUserHandler.getLoginIdForUser("DC-SYSTEM-USER", null);
        // Checked before any rows are added, so the technician starts with nothing visible.
        assertEquals(List.of(), reportsSeenBy(technician));
        Long first = (Long) add("GeneratedReports", "USER_ID", DMUserHandler.getUserID(technician)).get("GENERATION_ID");
        // An admin report sits between the technician's two, so the lists below show both the
        // filter and the order: the technician gets [second, first] and the admin gets all three,
        // newest first.
        Long others = (Long) add("GeneratedReports", "USER_ID", DMUserHandler.getUserID(admin)).get("GENERATION_ID");
        Long second = (Long) add("GeneratedReports", "USER_ID", DMUserHandler.getUserID(technician)).get("GENERATION_ID");

        assertEquals(List.of(second, first), reportsSeenBy(technician));
        assertEquals(List.of(second, others, first), reportsSeenBy(admin));
    }
}
