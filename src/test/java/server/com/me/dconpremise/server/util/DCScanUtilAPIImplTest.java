/*
 * Checks the scan utility's queue and timeout answers for each scan type. It gets the utility from
 * the factory, without a running HTTP server, and checks it first with nothing stored, then after
 * raw SQL inserts of parameters.
 */
package server.com.me.dconpremise.server.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.sym.server.factory.DCScanUtilAPI;
import com.me.dc.server.factory.DCApiFactoryProvider;
import java.sql.Connection;
import java.sql.Statement;
import org.junit.jupiter.api.Test;

class DCScanUtilAPIImplTest {

    @Test
    void inventoryAndPatchScansAreTunedFromTheirStoredParameters() throws Exception {
        DCScanUtilAPI scanUtil = DCApiFactoryProvider.getScanUtilAPI();
        assertInstanceOf(DCScanUtilAPIImpl.class, scanUtil);
        // nothing stored: patch queueing off with the default timeouts, no client interval
        assertFalse(scanUtil.isQueueEventEnabled(2));
        assertEquals(60L, scanUtil.getQueueTimeout(2));
        assertEquals(30L, scanUtil.getEventTimeout(2));
        assertFalse(scanUtil.isTimeoutBlockEnabled(2));

        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            // Type 1 follows InvParams and type 2 follows PatchDBDetails, so scan type 3 still
            // reports queueing off below.
            statement.executeUpdate("INSERT INTO InvParams (PARAM_NAME, PARAM_VALUE) VALUES ('inv.queue.enabled', 'TRUE'), ('inv.queue.timeout', '45')");
            statement.executeUpdate("INSERT INTO PatchDBDetails (PARAM_NAME, PARAM_VALUE) VALUES ('patch.queue.timeout', '15'),"
                    + " ('patch.max.clients', '5'), ('patch.time.interval', '10')");
        }
        assertTrue(scanUtil.isQueueEventEnabled(1));
        assertEquals(45L, scanUtil.getQueueTimeout(1));
        assertEquals(15L, scanUtil.getQueueTimeout(2));
        // Once the patch parameters are stored, the timeout block reports enabled for type 2.
        assertTrue(scanUtil.isTimeoutBlockEnabled(2));
        assertFalse(scanUtil.isMaxClientsReached(2, 5));
        // Four clients are added for type 2 with its own client timeout. A limit of 5 was not
        // reached before the add, and a limit of 2 is reached after it.
        scanUtil.addCacheEntry(2, 4, scanUtil.getClientTimeout(2));
        assertTrue(scanUtil.isMaxClientsReached(2, 2));
        assertFalse(scanUtil.isQueueEventEnabled(3));
    }
}
