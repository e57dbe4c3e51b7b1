/*
 * Checks the row filter that the user administration view adds to its query. Five users are built
 * across the login, account, contact and help-desk tables. The listed method rebuilds the view's
 * joins, lets UserAdministrationController.setCriteria add its criteria, runs the query and
 * returns the login names in sorted order. With no parameters, the user whose help-desk row has
 * STATUS 1 is left out and the last logon times are put on the request. With invalidEmail, only
 * users whose address is empty or shared, ignoring case, are kept, and status narrows the list by
 * account status.
 */
package com.me.dconpremise.webclient.common;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.client.view.web.HttpReqWrapper;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.me.dconpremise.webclient.common.renderer.UserAdministrationController;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import org.junit.jupiter.api.Test;

class UserAdministrationControllerTest {

    /** A console user with an e-mail address, an account status and, when given, a help-desk status. */
    private static void user(String name, String email, int accountStatus, Integer integrationStatus, Long lastLogon) throws Exception {
        // Each add returns its row with the generated id, and that id links the next table: user
        // to login, login to account, and user to contact info.
        Long userId = (Long) add("AaaUser", "FIRST_NAME", name).get("USER_ID");
        Long loginId = (Long) add("AaaLogin", "USER_ID", userId, "NAME", name).get("LOGIN_ID");
        Long accountId = (Long) add("AaaAccount", "LOGIN_ID", loginId).get("ACCOUNT_ID");
        Long contactId = (Long) add("AaaContactInfo", "EMAILID", email).get("CONTACTINFO_ID");
        add("AaaUserContactInfo", "USER_ID", userId, "CONTACTINFO_ID", contactId);
        // A null lastLogon is stored as given, so only alice has a logon time.
        add("AaaAccountStatusExtn", "ACCOUNT_ID", accountId, "STATUS", accountStatus, "LAST_LOGON_TIME", lastLogon);
        if (integrationStatus != null) {
            // The help-desk row is optional. Application 1 with STATUS 1 is the case expected to
            // be hidden, while STATUS 2 is still listed.
            add("IntegratedApplicationUsers", "LOGIN_ID", loginId, "APPLICATION_ID", 1L, "STATUS", integrationStatus);
        }
    }

    /** The user list's query as the view builds it, filtered by the controller. */
    private static TreeSet<String> listed(HttpReqWrapper request) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("AaaLogin"));
        // The inner joins keep only users that have a contact row and an account status row. The
        // help-desk table is left-joined so that users without a row there stay in the result.
        query.addJoin(new Join("AaaLogin", "AaaUserContactInfo", new String[]{"USER_ID"}, new String[]{"USER_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("AaaUserContactInfo", "AaaContactInfo", new String[]{"CONTACTINFO_ID"}, new String[]{"CONTACTINFO_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("AaaLogin", "AaaAccount", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("AaaAccount", "AaaAccountStatusExtn", new String[]{"ACCOUNT_ID"}, new String[]{"ACCOUNT_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("AaaLogin", "IntegratedApplicationUsers", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, Join.LEFT_JOIN));
        query.addSelectColumn(Column.getColumn("AaaLogin", "*"));
        // The request goes in through the ViewContext, and the assertions later read both its
        // filter parameters and UserLastLogon from that same request object.
        new UserAdministrationController().setCriteria(query, new ViewContext("UserAdministration", request));
        TreeSet<String> names = new TreeSet<>();
        Iterator rows = DataAccess.get(query).getRows("AaaLogin");
        while (rows.hasNext()) {
            names.add((String) ((Row) rows.next()).get("NAME"));
        }
        return names;
    }

    @Test
    void theUserListHidesHelpDeskUsersAndFiltersByMailAndStatus() throws Exception {
        user("alice", "alice@example.com", 1, null, 1700000000000L);
        // Bob's and carol's addresses differ only in case, so both count as shared, and dave's
        // address is empty.
        user("bob", "shared@example.com", 1, 2, null);
        user("carol", "SHARED@example.com", 0, null, null);
        user("dave", "", 1, null, null);
        user("sdp-hidden", "hidden@example.com", 1, 1, null);

        HttpReqWrapper all = new HttpReqWrapper("/");
        assertEquals(new TreeSet<>(List.of("alice", "bob", "carol", "dave")), listed(all));
        // Only alice has a logon time, so the first value in the map is expected to be hers.
        assertEquals(1700000000000L, ((Map) all.getAttribute("UserLastLogon")).values().iterator().next());

        // invalid addresses: empty, or used by another user too
        HttpReqWrapper invalidMail = new HttpReqWrapper("/");
        invalidMail.setParameter("invalidEmail", "true");
        assertEquals(new TreeSet<>(List.of("bob", "carol", "dave")), listed(invalidMail));
        // Adding status 1 on top of invalidEmail drops carol, whose account status is 0.
        invalidMail.setParameter("status", "1");
        assertEquals(new TreeSet<>(List.of("bob", "dave")), listed(invalidMail));
    }
}
