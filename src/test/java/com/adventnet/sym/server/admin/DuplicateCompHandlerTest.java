/*
 * Seeds Resource, ManagedComputer and AgentContact rows with raw SQL, runs
 * DuplicateCompHandler.removeDuplicateComputer, and then checks which rows remain and which are
 * marked inactive. The two tests use separate id ranges, 9001 to 9004 and 9011 to 9013.
 * resources() reads only 9001 to 9010, so either test can run first.
 */
package com.adventnet.sym.server.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.jupiter.api.Test;

class DuplicateCompHandlerTest {

    /**
     * All statements run on one connection and one statement, and both are closed afterwards.
     */
    private static void sql(String... statements) throws Exception {
        try (Connection conn = RelationalAPI.getInstance().getConnection(); Statement st = conn.createStatement()) {
            for (String s : statements) {
                st.executeUpdate(s);
            }
        }
    }

    private static String resources() throws Exception {
        StringBuilder out = new StringBuilder();
        try (Connection conn = RelationalAPI.getInstance().getConnection(); Statement st = conn.createStatement();
             ResultSet rs = st.executeQuery("SELECT RESOURCE_ID, IS_INACTIVE FROM Resource WHERE RESOURCE_ID BETWEEN 9001 AND 9010 ORDER BY RESOURCE_ID")) {
            while (rs.next()) {
                // Each id is followed by "i" when inactive and by a space otherwise, and the
                // result is trimmed: 9002 active and 9004 inactive give "9002 9004i".
                out.append(rs.getLong(1)).append(rs.getBoolean(2) ? "i " : " ");
            }
        }
        return out.toString().trim();
    }

    @Test
    void keepsLatestContactedDuplicateMarksUnmanagedInactiveAndDropsLongInactive() throws Exception {
        long now = System.currentTimeMillis();
        // 61 days before now: 61 × 86,400,000 = 5,270,400,000 ms, used as the last update time of
        // the long-inactive computer 9003.
        long old = now - 61L * 24 * 60 * 60 * 1000;
        // Uses the first customer id the MSP filter returns, so the rows belong to an existing
        // customer.
        Long customerId = com.me.devicemanagement.framework.server.customer.CustomerInfoUtil.getInstance().getCxIdsWithMspFilter(0)[0];
        sql("INSERT INTO Resource (RESOURCE_ID, NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID, IS_INACTIVE, DB_UPDATED_TIME) VALUES"
                + " (9001, 'pc1', 'WG', 1, " + customerId + ", FALSE, " + now + "),"
                + " (9002, 'pc1', 'WG', 1, " + customerId + ", FALSE, " + now + "),"
                + " (9003, 'gone', 'WG', 1, " + customerId + ", TRUE, " + old + "),"
                + " (9004, 'bare', 'WG', 1, " + customerId + ", FALSE, " + now + ")",
            "INSERT INTO ManagedComputer (RESOURCE_ID) VALUES (9001), (9002)",
            "INSERT INTO AgentContact (RESOURCE_ID, LAST_CONTACT_TIME) VALUES (9001, 100), (9002, 200)");

        // 9001 and 9002 share name and domain and are both managed, so their LAST_CONTACT_TIME
        // values, 100 and 200, decide which one stays.
        DuplicateCompHandler.getInstance().removeDuplicateComputer();

        // 9001 was contacted before its twin; 9003 was inactive for 61 days; 9004 has no agent
        assertEquals("9002 9004i", resources());
    }

    @Test
    void keepsTheOnlyComputerOfItsNameInAnotherDomain() throws Exception {
        Long customerId = com.me.devicemanagement.framework.server.customer.CustomerInfoUtil.getInstance().getCxIdsWithMspFilter(0)[0];
        long now = System.currentTimeMillis();
        // 9011 differs only in domain. 9012 and 9013 are identical apart from the id and have no
        // agent contact.
        sql("INSERT INTO Resource (RESOURCE_ID, NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID, IS_INACTIVE, DB_UPDATED_TIME) VALUES"
                + " (9011, 'twin', 'OTHER', 1, " + customerId + ", FALSE, " + now + "),"
                + " (9012, 'twin', 'WG', 1, " + customerId + ", FALSE, " + now + "),"
                + " (9013, 'twin', 'WG', 1, " + customerId + ", FALSE, " + now + ")");

        DuplicateCompHandler.getInstance().removeDuplicateComputer();

        try (Connection conn = RelationalAPI.getInstance().getConnection(); Statement st = conn.createStatement();
             ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM Resource WHERE RESOURCE_ID IN (9011, 9012, 9013)")) {
            rs.next();
            // 9012 is the older twin in WG; 9011 is alone in its domain
            assertEquals(2, rs.getInt(1));
        }
    }
}
