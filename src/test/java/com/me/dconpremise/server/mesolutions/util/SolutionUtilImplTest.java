/*
 * Shows that the HelpDesk server settings saved through SolutionUtil decide which help-desk
 * products IntegrationUtilImpl reports as integrated. It also shows that a later partial update
 * flips only the enabled flag. The steps share one set of saved settings and must run in order:
 * nothing saved, then saved and enabled, then disabled.
 */
package com.me.dconpremise.server.mesolutions.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.me.dconpremise.server.integration.IntegrationUtilImpl;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class SolutionUtilImplTest {

    @Test
    void savedHelpDeskSettingsDecideWhichProductIsIntegrated() throws Exception {
        IntegrationUtilImpl integration = new IntegrationUtilImpl();
        assertNull(SolutionUtil.getInstance().getServerSettings("HelpDesk"));
        assertFalse(integration.isProductIntegrated("any"));

        // as the help desk's plugin call saves its server (host, port, protocol, key, enabled, action, product)
        SolutionUtil.getInstance().updateServerDetails("desk.local", "8080", "http", "a2V5", true, null, "SDP");
        // The Zendesk plugin is switched on through its own integration parameter, apart from the
        // HelpDesk server settings.
        SolutionUtil.getInstance().updateIntegrationParameter(SolutionUtil.ZENDESK_PLUGIN_ENABLED, "true");
        assertTrue(integration.isProductIntegrated("ServiceDeskPlus"));
        assertTrue(integration.isProductIntegrated("Zendesk"));
        // The server was saved with product SDP, so AssetExplorer is not reported as integrated
        // even though a server is saved.
        assertFalse(integration.isProductIntegrated("AssetExplorer"));

        // turning it off, as the initial sync does, keeps the saved server
        Properties disable = new Properties();
        // Only sdpEnabled is given. The update keeps SERVER and the other saved values, which the
        // assertions below read back.
        disable.put("sdpEnabled", "false");
        SolutionUtil.getInstance().addOrUpdateServerSettings("HelpDesk", disable);
        assertFalse(integration.isProductIntegrated("ServiceDeskPlus"));
        Properties saved = SolutionUtil.getInstance().getServerSettings("HelpDesk");
        assertEquals("desk.local", saved.getProperty("SERVER"));
        // IS_ENABLED comes back as a Boolean object, not as the string "false" that was put in.
        assertEquals(Boolean.FALSE, saved.get("IS_ENABLED"));
    }
}
