/*
 * Runs the monitoring task twice in a row and reads the database connection monitor's tracking
 * JSON after each run. The monitor runs on the first tick only, because its interval has not
 * passed by the second.
 */
package com.me.devicemanagement.onpremise.server.scalability.monitoring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.persistence.PersistenceInitializer;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class MonitoringTaskTest {

    @Test
    void eachTickRunsTheDueMonitorsOnce() throws Exception {
        // Initialization comes before either task run.
        PersistenceInitializer.initialize(null);
        MonitoringTask task = new MonitoringTask();
        task.executeTask(new Properties());
        // After one tick the counter is 1 and exactly one entry is recorded in
        // topConnectionCounts.
        assertEquals(1, DBConnectionMonitor.getInstance().metrack.getJson().getInt("counter"));
        assertTrue(DBConnectionMonitor.getInstance().metrack.getJson().getJSONArray("topConnectionCounts").length() == 1);
        // the database monitor is not due again within its interval
        task.executeTask(new Properties());
        assertEquals(1, DBConnectionMonitor.getInstance().metrack.getJson().getInt("counter"));
    }
}
