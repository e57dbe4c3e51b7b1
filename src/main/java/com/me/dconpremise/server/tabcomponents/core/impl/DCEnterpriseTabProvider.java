/*
 * Selects the tabs shown in the enterprise build from three inputs: the license's product type,
 * the add-ons that are enabled and the current user's roles. getProductSpecificTabComponents gets
 * the allowed IDs from getEnabledTabIDs and keeps the matching maps from allTabList in that list's
 * order. It then strips the mspURL entry from each map it keeps. getEnabledTabIDs starts from
 * defaultTabs and adds or swaps IDs by vulnerability, OS deployment and browser security state,
 * and getBSPStatus decides browser security. License, role and add-on lookups run again on every
 * request.
 */
package com.me.dconpremise.server.tabcomponents.core.impl;

import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.me.dc.server.tabcomponents.core.DCCoreTabProvider;
import com.me.dc.vulnerability.core.handler.VMPApplicationAddOnHandler;
import com.me.dconpremise.integration.browsersecurityplus.BSPIntegUtil;
import com.me.devicemanagement.framework.addons.AddOnHandler;
import com.me.devicemanagement.framework.server.common.DMModuleHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.ems.framework.server.tabcomponents.core.ServerAPIConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class DCEnterpriseTabProvider extends DCCoreTabProvider {

    private Logger logger = Logger.getLogger(DCEnterpriseTabProvider.class.getName());
    
    /**
     * A tab is returned only if its map is listed here and its tabID is enabled, so an ID added in
     * getEnabledTabIDs with no map here is dropped.
     */
    private final List<Map<ServerAPIConstants.TabAttribute, Object>> allTabList = new ArrayList<Map<ServerAPIConstants.TabAttribute, Object>>() {{
        add(homeTabMap); add(configurationsMap); add(patchMgmtMap); add(threatsAndPatches); add(swDeploymentMap); add(inventoryMap);
        add(osdMap); add(mdmMap); add(toolsMap); add(agentMap); add(adminMap); add(bspMap); add(acpMap); add(edrMap); add(dlpMap); add(blmMap); add(dcpMap); add(reportsMap); add(supportMap);
    }};

    /**
     * Base set for the six full product types. It is copied before being changed, so the array is
     * the same on every request.
     */
    private final String[] defaultTabs = new String[]{"Home", "Configurations","PatchMgmt", "SWDeploy", "Inventory", "MDM", "Tools", "acp", "dlp", "blm", "edr", "dcp","Reports", "Agent","Admin", "Support"};
    /**
     * Arrays.asList gives a fixed-size view that rejects add and remove. That works here only
     * because the TOOLSADDON branch changes nothing.
     */
    private final String[] toolsAddonTabs = new String[]{"Home", "Tools", "Agent","Admin", "Support"};

    @Override
    public List<Map<ServerAPIConstants.TabAttribute, Object>> getProductSpecificTabComponents() {
        String productType = LicenseProvider.getInstance().getProductType();
        List<String> finalTabIDList = getEnabledTabIDs(productType);

        List<Map<ServerAPIConstants.TabAttribute, Object>> finalTabList = allTabList
                                                                            .stream()
                                                                            .filter(tabAttributeObjectMap -> finalTabIDList.contains(tabAttributeObjectMap.get(ServerAPIConstants.TabAttribute.tabID)))
                                                                            .map(DCEnterpriseTabProvider::removeMSPurl)
                                                                            .collect(Collectors.toList());

        return finalTabList;
    }

    /**
     * Six product types share the full set plus optional extras, TOOLSADDON gets a reduced set,
     * and any other type throws.
     */
    private List<String> getEnabledTabIDs(String productType) {
        List<String> finalTabIDList;
        switch (productType){
            case "Security":
            case "Enterprise":
            case "Professional":
            case "UEM":
            case "Standard":
            case "Patch":
                finalTabIDList = new ArrayList<>(Arrays.asList(defaultTabs));
                // Example: a Patch product with vulnerability management on, and a user holding
                // only NetworkDeviceMgmt_Read, gets Threats in place of PatchMgmt. A user with
                // neither role keeps PatchMgmt.
                if(VMPApplicationAddOnHandler.isVulnerabilityEnabled()){
                    try {
                        List<String> roles = ApiFactoryProvider.getAuthUtilAccessAPI().getRoles();
                        boolean vmpReadRole = roles.contains("VulnerabilityMgmt_Read");
                        boolean nwDeviceReadRole = roles.contains("NetworkDeviceMgmt_Read");
                        if (vmpReadRole||nwDeviceReadRole) { //Remove PatchMgmt tab and add Threats tab
                            finalTabIDList.add("Threats");
                            finalTabIDList.remove("PatchMgmt");
                        }
                    }
                    catch(Exception e) {
                        // If fetching the roles fails, the error is logged and the list keeps
                        // PatchMgmt without Threats.
                        logger.log(Level.SEVERE, "Exception occurred while getting login user id ", e);
                    }
                }
                if(DMModuleHandler.isOSDEnabled()) {
                    finalTabIDList.add("OSDeployer");
                }
                if(getBSPStatus()) {
                    finalTabIDList.add("BrowserSecurity");
                }
                break;
            case "TOOLSADDON":
                // This branch skips the vulnerability, OS deployment and browser security checks.
                finalTabIDList = Arrays.asList(toolsAddonTabs);
                break;
            default:
                // A null productType throws NullPointerException from the switch before reaching
                // this.
                throw new IllegalStateException("Unexpected value: " + productType);
        }

        return finalTabIDList;
    }

    /**
     * Returns the same map it received, after removing the mspURL key.
     */
    private static Map<ServerAPIConstants.TabAttribute, Object> removeMSPurl(Map<ServerAPIConstants.TabAttribute, Object> tabAttributeObjectMap){
        tabAttributeObjectMap.remove(ServerAPIConstants.TabAttribute.mspURL);
        return tabAttributeObjectMap;
    }

    /**
     * Reports browser security as enabled if the server details say so. Otherwise it scans the
     * add-on list for a BrowserSecurity entry in an accepted status, visible to a user with read
     * permission. Any exception is logged, and the method returns the value it had reached.
     */
    private boolean getBSPStatus() {
        boolean bspEnabled = false;
        try {
            JSONObject bspServerDetails = BSPIntegUtil.getInstance().getBSPServerDetails();    
            // When bsp_enable is true the add-on scan is skipped.
            bspEnabled = bspServerDetails.optBoolean("bsp_enable",false);
            // No scan is made while an add-on update is running, so the result stays false.
            if (!bspEnabled && (!AddOnHandler.getInstance().getAddOnUpdateRunningStatus())) {
                JSONArray bspaddonJSONArray = AddOnHandler.getInstance().getAddOnsDetails();
                // The loop does not stop at a match. Each qualifying entry sets the flag, and
                // nothing sets it back to false.
                for(int i = 0; i < bspaddonJSONArray.length(); i++)
                {
                    JSONObject addOnJSON = bspaddonJSONArray.getJSONObject(i);
                    // getString and getInt throw JSONException on a missing key, and the outer
                    // catch logs it, which ends the scan.
                    if("BrowserSecurity".equalsIgnoreCase(addOnJSON.getString("add_on_name")))
                    {
                        int addOnStatus = addOnJSON.getInt("add_on_status");
                        if(addOnStatus == 1 || addOnStatus == 2){
                            boolean isLoginUserHasBSPRole = DCCoreUserHandler.isUserInRole(ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID(), "BSPSettings_Read");
                            if (isLoginUserHasBSPRole) { //Only if user has read permission of BSP, mark it enabled
                                bspEnabled = true;
                            }
                        }
                    }
                } 
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception occurred while fetching add-on status ",ex);
        }
        return bspEnabled;
    }
}
