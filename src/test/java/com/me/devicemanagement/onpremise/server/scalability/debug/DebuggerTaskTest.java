/*
 * Checks that the connection dump task counts one more connection while the test holds one open.
 * It also checks that the task constant is written by Jackson as its JSON name.
 */
package com.me.devicemanagement.onpremise.server.scalability.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.me.devicemanagement.onpremise.server.scalability.debug.api.v1.pojo.ConnectionDumpResult;
import java.sql.Connection;
import java.util.Map;
import org.junit.jupiter.api.Test;

class DebuggerTaskTest {

    @Test
    void connectionDumpCountsTheConnectionsInUse() throws Exception {
        // A baseline is taken first because other connections may already be in use, so the
        // assertion compares against it and not against a fixed count.
        int before = ((ConnectionDumpResult) DebuggerTask.executeTask(DebuggerTask.CONNECTION_DUMP, Map.of())).dumpedConnectionsCount;
        // try-with-resources keeps this connection checked out during the second dump and returns
        // it afterwards.
        try (Connection held = RelationalAPI.getInstance().getConnection()) {
            ConnectionDumpResult result = (ConnectionDumpResult) DebuggerTask.executeTask(DebuggerTask.CONNECTION_DUMP, Map.of());
            assertEquals(before + 1, result.dumpedConnectionsCount);
            assertEquals("\"connectionDump\"", new ObjectMapper().writeValueAsString(DebuggerTask.CONNECTION_DUMP));
        }
    }
}
