/*
 * Checks that summary generation counts the managed computers of a requested customer scope. Rows
 * are inserted with plain SQL through RelationalAPI, and the task runs with empty Properties. The
 * ScopePatchReports row for scope 9190 must then show TOTAL_SYSTEMS 2.
 */
package com.adventnet.sym.server.patch.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class SummaryGenerationTaskTest {

    /**
     * Runs each statement in order on one JDBC Statement; try-with-resources closes the statement
     * and connection, and the first failing statement stops the rest.
     */
    private static void sql(String... statements) throws Exception {
        try (Connection conn = RelationalAPI.getInstance().getConnection(); Statement st = conn.createStatement()) {
            for (String s : statements) {
                st.executeUpdate(s);
            }
        }
    }

    /**
     * Reads TOTAL_SYSTEMS from the first matching row, or returns -1 when scope scopeId has no
     * report row.
     */
    private static int totalSystems(long scopeId) throws Exception {
        try (Connection conn = RelationalAPI.getInstance().getConnection(); Statement st = conn.createStatement();
             ResultSet rs = st.executeQuery("SELECT TOTAL_SYSTEMS FROM ScopePatchReports WHERE SUMMARY_SCOPE_ID = " + scopeId)) {
            return rs.next() ? rs.getInt(1) : -1;
        }
    }

    /** Managed Windows computers and Linux computers of a known flavour count; others do not. */
    @Test
    void countsTheManagedComputersOfARequestedCustomerScope() throws Exception {
        // Trace of the expected 2: 9101 (status 61, platform 1) counts, and 9102 (status 61,
        // platform 3, family 9150 with flavour 2) counts. 9103 is platform 3 with no OSFAMILY_ID,
        // and 9104 has MANAGED_STATUS 62, so neither counts.
        sql("INSERT INTO Resource (RESOURCE_ID, NAME, CUSTOMER_ID) VALUES (9101, 'win', 91), (9102, 'linux', 91), (9103, 'linux-unknown', 91), (9104, 'unmanaged', 91)",
            "INSERT INTO ManagedComputer (RESOURCE_ID, MANAGED_STATUS) VALUES (9101, 61), (9102, 61), (9103, 61), (9104, 62)",
            "INSERT INTO OSFamily (OSFAMILY_ID, OSFLAVOR_ID) VALUES (9150, 2)",
            "INSERT INTO Computer (RESOURCE_ID, OS_PLATFORM) VALUES (9101, 1), (9103, 3), (9104, 1)",
            "INSERT INTO Computer (RESOURCE_ID, OS_PLATFORM, OSFAMILY_ID) VALUES (9102, 3, 9150)",
            "INSERT INTO SummaryScopeDefn (SUMMARY_SCOPE_ID, SCOPE_TYPE) VALUES (9190, 1)",
            "INSERT INTO CustomerScopeRel (CUSTOMER_ID, SUMMARY_SCOPE_ID) VALUES (91, 9190)",
            "INSERT INTO SummaryReqScopes (SUMMARY_SCOPE_ID) VALUES (9190)");

        // SummaryReqScopes lists 9190 and CustomerScopeRel links it to customer 91, which is how
        // the task reaches these computers.
        new SummaryGenerationTask().executeTask(new Properties());

        assertEquals(2, totalSystems(9190));
    }
}
