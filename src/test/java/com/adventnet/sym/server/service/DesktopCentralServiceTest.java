package com.adventnet.sym.server.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.me.dc.common.core.DCProvider;
import com.me.dc.inventory.api.v1.controller.InvBlockExecutableController;
import com.me.dc.softwaredeployment.api.v1.controller.AutoUpdatePolicyController;
import com.me.dc.tools.systemmanager.api.v1.controller.CommandPromptController;
import com.me.dc.uac.api.v1.controller.RoleManagementController;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.ems.framework.common.core.JerseyControllerLoader;
import java.util.Set;
import org.junit.jupiter.api.Test;

class DesktopCentralServiceTest {

    @Test
    void startingTheServiceRegistersItsResourcesAndGivesTheDefaultCustomerAgentProtection() throws Exception {
        DesktopCentralService service = new DesktopCentralService();
        service.synchronousCreate(null);
        service.synchronousStart();

        Set<Class<?>> controllers = JerseyControllerLoader.getInstance().getAllControllersForProvider(DCProvider.DCAPI);
        assertTrue(controllers.contains(RoleManagementController.class));
        assertTrue(controllers.contains(AutoUpdatePolicyController.class));
        assertTrue(controllers.contains(InvBlockExecutableController.class));
        assertTrue(controllers.contains(CommandPromptController.class));

        Long customerId = CustomerInfoUtil.getInstance().getDefaultCustomer();
        Row protection = DataAccess.get("AgentProtectionSettings", new Criteria(Column.getColumn("AgentProtectionSettings", "CUSTOMER_ID"), customerId, 0)).getFirstRow("AgentProtectionSettings");
        assertEquals(0, protection.get("AGENT_UNINSTALL_RESTRICT"));
        assertFalse(String.valueOf(protection.get("SECRET_KEY")).isEmpty());
        service.synchronousStop();
    }
}
