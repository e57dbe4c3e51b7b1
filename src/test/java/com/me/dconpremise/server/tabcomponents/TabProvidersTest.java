/*
 * Compares, in order, the tab IDs that each console's tab provider returns, and checks the URLs on
 * the MSP console's tabs. The last step changes shared state, turning on the OSD module and adding
 * a BSP_SERVER_DETAILS integration parameter, and then asks DCEnterpriseTabProvider again. The
 * same provider then yields two more tabs, each at a fixed position.
 */
package com.me.dconpremise.server.tabcomponents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.dconpremise.server.tabcomponents.core.impl.ACPEnterpriseTabProvider;
import com.me.dconpremise.server.tabcomponents.core.impl.DCEnterpriseTabProvider;
import com.me.dconpremise.server.tabcomponents.core.impl.DCMSPTabProvider;
import com.me.devicemanagement.framework.server.common.DMModuleHandler;
import com.me.ems.framework.server.tabcomponents.core.ServerAPIConstants.TabAttribute;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

class TabProvidersTest {

    /**
     * Reduces each tab map to its tabID value, keeping the provider's order so that whole lists
     * can be compared.
     */
    private static List<Object> ids(List<Map<TabAttribute, Object>> tabs) {
        return tabs.stream().map(tab -> tab.get(TabAttribute.tabID)).collect(Collectors.toList());
    }

    @Test
    void eachConsoleShowsItsTabsAndThoseOfTheModulesInUse() throws Exception {
        List<Map<TabAttribute, Object>> tabs = new DCEnterpriseTabProvider().getProductSpecificTabComponents();
        assertEquals(List.of("Home", "Configurations", "PatchMgmt", "SWDeploy", "Inventory", "MDM", "Tools", "Agent", "Admin",
                "acp", "edr", "dlp", "blm", "dcp", "Reports", "Support"), ids(tabs));
        // The enterprise console's first tab has no mspURL key at all.
        assertFalse(tabs.get(0).containsKey(TabAttribute.mspURL));
        assertEquals(List.of("Home", "ApplicationGroups", "PolicyDeploy", "Privilege", "Systems", "Reports", "Agent", "Admin", "Support"),
                ids(new ACPEnterpriseTabProvider().getProductSpecificTabComponents()));

        // a service provider's console opens its own pages where it has them
        List<Map<TabAttribute, Object>> mspTabs = new DCMSPTabProvider().getProductSpecificTabComponents();
        // On the MSP console blm follows MDM, edr comes last, and acp, dlp and dcp are absent,
        // unlike the enterprise order.
        assertEquals(List.of("Home", "Configurations", "PatchMgmt", "SWDeploy", "Inventory", "MDM", "blm", "Tools", "Reports", "Agent", "Admin", "Support", "edr"), ids(mspTabs));
        // Home opens the msp page, while Configurations keeps the shared uems path and has no
        // mspURL.
        assertEquals("/webclient#/uems/msp/home", mspTabs.get(0).get(TabAttribute.url));
        assertEquals("/webclient#/uems/configurations", mspTabs.get(1).get(TabAttribute.url));
        assertFalse(mspTabs.get(1).containsKey(TabAttribute.mspURL));

        // OS deployment in use and the browser security server integrated add their tabs, in the console's order
        DMModuleHandler.updateDMModuleStateInDB(DMModuleHandler.OSD_MODULE, true);
        // The PARAM_VALUE is a JSON string with bsp_enable set to true.
        Row bsp = new Row("IntegrationParams");
        bsp.set("PARAM_NAME", "BSP_SERVER_DETAILS");
        bsp.set("PARAM_VALUE", "{\"bsp_enable\":true}");
        DataObject params = new WritableDataObject();
        params.addRow(bsp);
        DataAccess.add(params);
        // OSDeployer is placed after Inventory and BrowserSecurity after Admin; every other tab
        // keeps its earlier order.
        assertEquals(List.of("Home", "Configurations", "PatchMgmt", "SWDeploy", "Inventory", "OSDeployer", "MDM", "Tools", "Agent", "Admin",
                "BrowserSecurity", "acp", "edr", "dlp", "blm", "dcp", "Reports", "Support"), ids(new DCEnterpriseTabProvider().getProductSpecificTabComponents()));
    }
}
