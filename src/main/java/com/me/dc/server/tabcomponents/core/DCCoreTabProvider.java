/*
 * Every tab is built by one static helper and kept in its own instance field, so a subclass puts
 * its tab list together by referring to these fields. The home tab's url is also the home page
 * url. The maps are ordinary mutable EnumMaps, so a change made to one of them is what this
 * provider instance returns afterwards.
 */
package com.me.dc.server.tabcomponents.core;

import com.me.ems.framework.server.tabcomponents.core.ServerAPIConstants;
import com.me.ems.framework.server.tabcomponents.core.TabProvider;

import java.util.EnumMap;
import java.util.Map;

/**
 * The tabs of the endpoint console, each a map of its attributes: id, display name (a message
 * key), order, page (url; mspURL the page for a service provider's console, "" when the same),
 * the roles that see it (comma-separated, "" for all) and whether it can be moved. The product's
 * provider picks the tabs its licence, add-ons and the user's roles allow.
 */
public abstract class DCCoreTabProvider implements TabProvider {

    /**
     * Fills the three attributes that callers don't pass: every tab can be reordered, and the
     * tooltip and icon url are empty strings. tabOrder is kept as the string given, such as "10"
     * or "100", and is not parsed here.
     */
    protected static Map<ServerAPIConstants.TabAttribute, Object> tab(String tabID, String displayName, String tabOrder, String url, String mspURL, String roles) {
        // An EnumMap iterates its keys in the declaration order of TabAttribute, not in the order
        // they were put.
        Map<ServerAPIConstants.TabAttribute, Object> tab = new EnumMap<>(ServerAPIConstants.TabAttribute.class);
        tab.put(ServerAPIConstants.TabAttribute.tabID, tabID);
        tab.put(ServerAPIConstants.TabAttribute.displayName, displayName);
        tab.put(ServerAPIConstants.TabAttribute.canBeReordered, true);
        tab.put(ServerAPIConstants.TabAttribute.tabOrder, tabOrder);
        tab.put(ServerAPIConstants.TabAttribute.toolTip, "");
        tab.put(ServerAPIConstants.TabAttribute.url, url);
        tab.put(ServerAPIConstants.TabAttribute.mspURL, mspURL);
        tab.put(ServerAPIConstants.TabAttribute.roles, roles);
        tab.put(ServerAPIConstants.TabAttribute.iconURL, "");
        return tab;
    }

    /**
     * Order 10 puts Home first. Its mspURL differs from its url, so a service provider's console
     * opens its own home page.
     */
    protected final Map<ServerAPIConstants.TabAttribute, Object> homeTabMap = tab("Home", "dc.tab.home", "10", "/webclient#/uems/home", "/webclient#/uems/msp/home", "");
    protected final Map<ServerAPIConstants.TabAttribute, Object> configurationsMap = tab("Configurations", "dc.common.CONFIGURATIONS", "20", "/webclient#/uems/configurations", "", "Configurations_Read");
    protected final Map<ServerAPIConstants.TabAttribute, Object> patchMgmtMap = tab("PatchMgmt", "dc.common.PATCH_MGMT", "30", "/webclient#/uems/patch-mgmt", "", "PatchMgmt_Read");
    /**
     * Threats has the same order, 30, as PatchMgmt, and it lists three roles where the other tabs
     * list one or two.
     */
    protected final Map<ServerAPIConstants.TabAttribute, Object> threatsAndPatches = tab("Threats", "vmp.common.THREATS", "30", "/webclient#/uems/patch-mgmt/vulnerabilities", "", "VulnerabilityMgmt_Read,NetworkDeviceMgmt_Read,PatchMgmt_Read");
    protected final Map<ServerAPIConstants.TabAttribute, Object> swDeploymentMap = tab("SWDeploy", "dc.common.SOFTWARE_DEPLOYMENT", "40", "/webclient#/uems/software-deployment", "", "SWDeploy_Read");
    protected final Map<ServerAPIConstants.TabAttribute, Object> inventoryMap = tab("Inventory", "dc.common.INVENTORY", "50", "/webclient#/uems/inventory", "", "Inventory_Read");
    protected final Map<ServerAPIConstants.TabAttribute, Object> osdMap = tab("OSDeployer", "dc.common.OS_DEPLOYMENT", "60", "/webclient#/uems/os-deployment", "", "OSDeployer_Read");
    protected final Map<ServerAPIConstants.TabAttribute, Object> mdmMap = tab("MDM", "dc.common.MDM", "70", "/webclient#/uems/mdm", "", "MDM_Read");
    protected final Map<ServerAPIConstants.TabAttribute, Object> toolsMap = tab("Tools", "dc.common.TOOLS", "80", "/webclient#/uems/tools", "", "Tools_Read");
    protected final Map<ServerAPIConstants.TabAttribute, Object> bspMap = tab("BrowserSecurity", "dc.common.BROWSER_SECURITY", "90", "/webclient#/uems/browser-security", "", "BSPSettings_Read");
    /**
     * Its page is the root of the paths that the ACPCoreTabProvider tabs use, such as
     * /webclient#/uems/application-control/policies.
     */
    protected final Map<ServerAPIConstants.TabAttribute, Object> acpMap = tab("acp", "dc.common.APPLICATION_CONTROL", "100", "/webclient#/uems/application-control", "", "CA_Read");
    protected final Map<ServerAPIConstants.TabAttribute, Object> edrMap = tab("edr", "dc.common.EDR", "110", "/webclient#/uems/edr", "", "EDR_Read");
    protected final Map<ServerAPIConstants.TabAttribute, Object> dlpMap = tab("dlp", "dc.common.DATA_LEAKAGE_PREVENTION", "120", "/webclient#/uems/dlp", "", "DLP_Read");
    protected final Map<ServerAPIConstants.TabAttribute, Object> blmMap = tab("blm", "dc.common.BITLOCKER_MGMT", "130", "/webclient#/uems/bitlocker", "", "BLM_Read");
    protected final Map<ServerAPIConstants.TabAttribute, Object> dcpMap = tab("dcp", "dc.common.DEVICE_CONTROL", "140", "/webclient#/uems/device-control", "", "DCP_Read");
    protected final Map<ServerAPIConstants.TabAttribute, Object> reportsMap = tab("Reports", "dc.common.REPORTS", "150", "/webclient#/uems/reports", "", "Report_Read");
    /**
     * Home, Agent and Admin are the only tabs here with a separate service-provider page.
     */
    protected final Map<ServerAPIConstants.TabAttribute, Object> agentMap = tab("Agent", "dc.common.Agent", "160", "/webclient#/uems/agent", "/webclient#/uems/msp/agent", "SOM_Read");
    protected final Map<ServerAPIConstants.TabAttribute, Object> adminMap = tab("Admin", "dc.admin.common.ADMIN", "170", "/webclient#/uems/admin", "/webclient#/uems/msp/admin", "Settings_Read,Common_Write");
    /**
     * Support and Home are the two tabs with empty roles. Across this class the orders run from 10
     * to 180 in steps of 10, with 30 used twice.
     */
    protected final Map<ServerAPIConstants.TabAttribute, Object> supportMap = tab("Support", "dc.common.SUPPORT", "180", "/webclient#/uems/support", "", "");

    /**
     * Reads the url attribute of homeTabMap, so changing the home tab's url also changes the home
     * page. The cast holds because tab() stores url as the String it was given.
     */
    @Override
    public String getHomePageUrl() {
        return (String) homeTabMap.get(ServerAPIConstants.TabAttribute.url);
    }
}
