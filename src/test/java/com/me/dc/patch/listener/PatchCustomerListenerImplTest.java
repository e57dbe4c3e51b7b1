/*
 * Checks that customerAdded for a new customer leaves the vulnerability scope-summary flag at
 * "false", while a misconfiguration scope-summary flag already set to "true" is not reset.
 */
package com.me.dc.patch.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.me.dc.vulnerability.core.summary.MCSummaryUtil;
import com.me.dc.vulnerability.core.summary.VulSummaryUtil;
import com.me.devicemanagement.framework.server.customer.CustomerEvent;
import org.junit.jupiter.api.Test;

class PatchCustomerListenerImplTest {

    @Test
    void addedCustomerSeedsSummaryLocksWithoutResettingRunningOne() throws Exception {
        // a misconfiguration scope summary is running when the customer comes
        MCSummaryUtil.getInstance().setMCSummaryParam("IS_MC_SCOPE_SUMMARY_IN_PROGRESS", "true");

        // The assertions follow with no wait, so the flags must already be in place when
        // customerAdded returns.
        new PatchCustomerListenerImpl().customerAdded(new CustomerEvent(7L));

        assertEquals("false", VulSummaryUtil.getInstance().getVulSummaryParam("IS_VUL_SCOPE_SUMMARY_IN_PROGRESS"));
        assertEquals("true", MCSummaryUtil.getInstance().getMCSummaryParam("IS_MC_SCOPE_SUMMARY_IN_PROGRESS"));
    }
}
