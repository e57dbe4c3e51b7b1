/*
 * Checks that the agent status updater adds and manages registering computers while the evaluation
 * licence has room, and refuses the next one once the licence is used up. The loop fills the
 * managed count to one below the limit, so the next computer takes the last slot.
 */
package com.adventnet.sym.server.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.resource.ResourceDataProvider;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class AgentStatusUpdatorTest {

    /**
     * The domain, customer and platform set here must match the arguments of the
     * getResourceIdFromDB lookups, or those lookups would find nothing.
     */
    private static Properties computer(String name) {
        Properties props = new Properties();
        props.put("NAME", name);
        props.put("DOMAIN_NETBIOS_NAME", "WORKGROUP");
        props.put("CUSTOMER_ID", 1L);
        props.put("OS_PLATFORM", 1);
        return props;
    }

    @Test
    void registeringAgentIsManagedUntilTheLicenceIsUsedUp() throws Exception {
        // fill the evaluation's computers but one
        for (int i = SoMUtil.getInstance().getManagedComputersCount(null); i < LicenseProvider.EVALUATION_COMPUTERS - 1; i++) {
            assertNotNull(AgentStatusUpdator.getInstance().updateResourceAndManagedComputer(null, computer("pc-" + i), "DC-SYSTEM-USER"));
        }

        // For example, with a limit of 25 and 3 computers already managed, the loop adds pc-3 to
        // pc-23, which leaves 24 managed, so this computer becomes the 25th.
        Long resourceId = AgentStatusUpdator.getInstance().updateResourceAndManagedComputer(null, computer("pc-licensed"), "DC-SYSTEM-USER");
        assertNotNull(resourceId);
        assertEquals(resourceId, ResourceDataProvider.getResourceIdFromDB("pc-licensed", "WORKGROUP", 1, 1L, null));
        assertTrue(SoMUtil.getInstance().isManagedComputer(resourceId));

        // Past the limit the updater returns null, and the lookup confirms that no resource row is
        // left behind for the refused computer.
        assertNull(AgentStatusUpdator.getInstance().updateResourceAndManagedComputer(null, computer("pc-over-limit"), "DC-SYSTEM-USER"));
        assertNull(ResourceDataProvider.getResourceIdFromDB("pc-over-limit", "WORKGROUP", 1, 1L, null));
    }
}
