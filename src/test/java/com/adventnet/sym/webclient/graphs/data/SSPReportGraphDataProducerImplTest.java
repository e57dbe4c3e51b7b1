/*
 * Seeds one customer's offices, computers, users, packages and self-service install rows once,
 * signs in as technician login 70 before each test, and asks the graph producer for several graph
 * types. The expected JSON shows that only rows with action type 1 on computers in the
 * technician's remote office are counted, grouped by month, user, office or package.
 */
package com.adventnet.sym.webclient.graphs.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.authentication.AuthUtilAccessAPIImpl;
import com.me.ems.framework.uac.api.v1.model.User;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import org.json.simple.JSONArray;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SSPReportGraphDataProducerImplTest {

    /**
     * Epoch milliseconds for ACTION_LAUNCH_TIME, one in each month, so monthly graphs split the
     * rows into two buckets.
     */
    private static final long JAN_2026 = 1767571200000L; // 5 Jan 2026
    private static final long FEB_2026 = 1770249600000L; // 5 Feb 2026

    /**
     * Runs once for the class, so both tests read the same rows.
     */
    @BeforeAll
    static void technicianOfOneRemoteOfficeAndPortalInstalls() throws Exception {
        WritableDataObject data = new WritableDataObject();
        data.addRow(row("BranchOfficeDetails", "BRANCH_OFFICE_ID", 71L, "BRANCH_OFFICE_NAME", "Chennai", "CUSTOMER_ID", 7L));
        data.addRow(row("BranchOfficeDetails", "BRANCH_OFFICE_ID", 72L, "BRANCH_OFFICE_NAME", "Austin", "CUSTOMER_ID", 7L));
        // Login 70 is mapped only to office 71, so office 72 and computer 703 lie outside its
        // scope.
        data.addRow(row("UserRemoteOfficeMapping", "LOGIN_ID", 70L, "BRANCH_OFFICE_ID", 71L));
        // computers 701 and 702 in the technician's office, 703 in another office
        for (long computer : new long[]{701L, 702L, 703L}) {
            data.addRow(row("Resource", "RESOURCE_ID", computer, "NAME", "pc" + computer, "CUSTOMER_ID", 7L));
            data.addRow(row("BranchMemberResourceRel", "RESOURCE_ID", computer, "BRANCH_OFFICE_ID", computer == 703L ? 72L : 71L));
        }
        // User resources carry a domain; the user graph labels them as NAME###DOMAIN_NETBIOS_NAME.
        data.addRow(row("Resource", "RESOURCE_ID", 711L, "NAME", "asha", "DOMAIN_NETBIOS_NAME", "CORP", "CUSTOMER_ID", 7L));
        data.addRow(row("Resource", "RESOURCE_ID", 712L, "NAME", "ravi", "DOMAIN_NETBIOS_NAME", "CORP", "CUSTOMER_ID", 7L));
        data.addRow(row("SWPackage", "PACKAGE_ID", 7001L, "PACKAGE_NAME", "7-Zip"));
        data.addRow(row("SWPackage", "PACKAGE_ID", 7002L, "PACKAGE_NAME", "Firefox"));
        data.addRow(usage(7001L, 701L, 711L, 1L, JAN_2026));
        data.addRow(usage(7002L, 701L, 711L, 1L, FEB_2026));
        data.addRow(usage(7001L, 702L, 712L, 1L, FEB_2026));
        data.addRow(usage(7002L, 702L, 712L, 2L, FEB_2026)); // not an install
        data.addRow(usage(7002L, 703L, 712L, 1L, FEB_2026)); // outside the technician's offices
        DataAccess.add(data);
    }

    @BeforeEach
    void signIn() {
        // User and login id 70 match the UserRemoteOfficeMapping row, which ties the signed-in
        // technician to office 71.
        AuthUtilAccessAPIImpl.setCurrentUser(new User(70L, 70L, "tech", "-", "localAuthentication", Collections.emptySet()));
    }

    @AfterEach
    void signOut() {
        AuthUtilAccessAPIImpl.setCurrentUser(null);
    }

    @Test
    void graphsCountTheInstallsOnComputersTheTechnicianManages() throws Exception {
        SSPReportGraphDataProducerImpl producer = new SSPReportGraphDataProducerImpl();
        HashMap parameters = new HashMap();
        parameters.put("customerID", "7");

        // Counted rows are 7-Zip on 701 in January, and Firefox on 701 and 7-Zip on 702 in
        // February, giving Jan 1 and Feb 2.
        assertEquals("[[\"Jan 2026\",1],[\"Feb 2026\",2]]", producer.getGraphData("monthly_trend_package", parameters).toJSONString());
        assertEquals("[[\"Jan 2026\",1],[\"Feb 2026\",2]]", producer.getGraphData("monthly_trend_user", parameters).toJSONString());
        JSONArray users = producer.getGraphData("most_installed_users", parameters);
        // asha has two counted installs on 701 and ravi one on 702; ravi's other two rows are left
        // out.
        assertEquals("[[\"asha###CORP\",2],[\"ravi###CORP\",1]]", users.toJSONString());
        assertEquals("[[\"Chennai\",2,100,100.0]]", producer.getGraphData("user_installation_count", parameters).toJSONString());

        // Narrowing to package 7001 leaves the January install on 701 and the February one on 702.
        parameters.put("packageID", "7001");
        assertEquals("[[\"Jan 2026\",1],[\"Feb 2026\",1]]", producer.getGraphData("monthly_trend_user_packagewise", parameters).toJSONString());
    }

    @Test
    void remoteOfficeOutsideTheTechniciansScopeGivesNoRows() throws Exception {
        HashMap parameters = new HashMap();
        parameters.put("customerID", "7");
        // Spaces and empty entries in the filter are accepted; office 72 holds only the
        // out-of-scope computer 703, so nothing comes back.
        parameters.put("roFilter", " ,72, ");
        assertEquals(0, new SSPReportGraphDataProducerImpl().getGraphData("most_installed_packages", parameters).size());
        parameters.put("roFilter", "71");
        // Shares of three counted installs: 2/3 × 100 ≈ 66.67 for 7-Zip and 1/3 × 100 ≈ 33.33 for
        // Firefox.
        assertEquals("[[\"7-Zip\",2,100,66.66666666666667],[\"Firefox\",1,100,33.333333333333336]]",
                new SSPReportGraphDataProducerImpl().getGraphData("most_installed_packages", parameters).toJSONString());
    }

    /**
     * Install rows use ACTION_TYPE 1; the row with the other action value is left out of every
     * count.
     */
    private static Row usage(long packageId, long computer, long user, long action, long time) {
        return row("SSPUsageReport", "PACKAGE_ID", packageId, "COMPUTER_RESOURCE_ID", computer, "USER_RESOURCE_ID", user,
                "ACTION_TYPE", action, "ACTION_LAUNCH_TIME", new Timestamp(time));
    }

    /**
     * Arguments are column-name and value pairs; an odd count makes the read of the last pair's
     * value throw ArrayIndexOutOfBoundsException.
     */
    private static Row row(String table, Object... columnsAndValues) {
        Row row = new Row(table);
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.set((String) columnsAndValues[i], columnsAndValues[i + 1]);
        }
        return row;
    }
}
