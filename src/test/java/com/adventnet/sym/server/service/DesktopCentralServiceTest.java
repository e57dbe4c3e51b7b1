/*
 * Starts DesktopCentralService on a database prepared like an upgraded server. It checks both the
 * API registration and a one-time migration of agent protection settings. synchronousCreate is
 * called before synchronousStart, and synchronousStop ends the test. The migration reads the
 * AGENT_PROT_SETTING flag in SoMParams and the customer's AgentPostInstSettings. It writes an
 * AgentProtectionSettings row for the default customer and removes the flag, so a later start does
 * not repeat the migration.
 */
package com.adventnet.sym.server.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SoMApprovalUtil;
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
        // an upgraded server: the agents' post-install flags become the default customer's protection once
        DBUtil.addRow("SoMParams", new String[]{"PARAM_NAME", "PARAM_VALUE"}, new Object[]{"AGENT_PROT_SETTING", "true"});
        // HIDE_UNINSTALL true and SERVICE_PROTECT false are expected to come out as
        // AGENT_UNINSTALL_RESTRICT 1 and AGENT_STOP_RESTRICT 0.
        DBUtil.addRow("AgentPostInstSettings", new String[]{"CUSTOMER_ID", "HIDE_UNINSTALL", "SERVICE_PROTECT"}, new Object[]{1L, true, false});
        DesktopCentralService service = new DesktopCentralService();
        service.synchronousCreate(null);
        service.synchronousStart();

        // The four controllers are spot checks that the start registered resources from separate
        // modules under the DCAPI provider.
        Set<Class<?>> controllers = JerseyControllerLoader.getInstance().getAllControllersForProvider(DCProvider.DCAPI);
        assertTrue(controllers.contains(RoleManagementController.class));
        assertTrue(controllers.contains(AutoUpdatePolicyController.class));
        assertTrue(controllers.contains(InvBlockExecutableController.class));
        assertTrue(controllers.contains(CommandPromptController.class));

        Long customerId = CustomerInfoUtil.getInstance().getDefaultCustomer();
        Row protection = DataAccess.get("AgentProtectionSettings", new Criteria(Column.getColumn("AgentProtectionSettings", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL)).getFirstRow("AgentProtectionSettings");
        assertEquals(1, protection.get("AGENT_UNINSTALL_RESTRICT"));
        assertEquals(0, protection.get("AGENT_STOP_RESTRICT"));
        // The migration generates a secret key; only its presence is checked.
        assertFalse(String.valueOf(protection.get("SECRET_KEY")).isEmpty());
        assertTrue(DataAccess.get("SoMParams", new Criteria(Column.getColumn("SoMParams", "PARAM_NAME"), "AGENT_PROT_SETTING", QueryConstants.EQUAL)).isEmpty());
        // The start also leaves approval settings for the default customer.
        assertFalse(SoMApprovalUtil.getInstance().getApprovalSettingsDO(customerId).isEmpty());
        service.synchronousStop();
    }
}
