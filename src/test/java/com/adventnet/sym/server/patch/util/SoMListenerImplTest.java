/*
 * Checks that managing a new computer marks its customer's patch summary scope as requested. The
 * default customer's scope id is read first. PMService.handleSystem runs and
 * DCQueueHandler.startQueues starts the queues, then addOrUpdateManagedComputer adds computer 812
 * for customer 1 with status 61. The test polls SummaryReqScopes for that scope id and stops the
 * queues in finally.
 */
package com.adventnet.sym.server.patch.util;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.service.PMService;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import java.nio.file.Files;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class SoMListenerImplTest {

    @Test
    void aNewlyManagedComputerAsksForItsCustomersPatchSummary() throws Exception {
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        // the default customer's summary scope is a starting row
        Long scopeId = PatchUtil.getInstance().getSummaryScopeIdForCustomer(CustomerInfoUtil.getInstance().getDefaultCustomer());
        // handleSystem and startQueues run before the computer is added, so any queued work from
        // the add can be processed.
        new PMService().handleSystem();
        DCQueueHandler.startQueues();
        try {
            Properties computer = new Properties();
            computer.put("RESOURCE_ID", 812L);
            computer.put("CUSTOMER_ID", 1L);
            computer.put("MANAGED_STATUS", 61);
            SoMHandler.getInstance().addOrUpdateManagedComputer(computer);
            Criteria required = new Criteria(Column.getColumn("SummaryReqScopes", "SUMMARY_SCOPE_ID"), scopeId, QueryConstants.EQUAL);
            // Polls up to about ten seconds, because the scope row can appear after
            // addOrUpdateManagedComputer returns.
            for (int i = 0; i < 100 && DataAccess.get("SummaryReqScopes", required).isEmpty(); i++) {
                Thread.sleep(100);
            }
            assertFalse(DataAccess.get("SummaryReqScopes", required).isEmpty());
        } finally {
            // The queues are stopped even when the assertion fails.
            DCQueueHandler.stopQueues();
        }
    }
}
