/*
 * Selects the tabs shown in the MSP build from the license's product type, the vulnerability and
 * browser security add-ons and the current user's roles. getProductSpecificTabComponents gets the
 * allowed IDs from getEnabledTabIDs and keeps the matching maps from allTabList in that list's
 * order. updateURLforMSP then rewrites each kept map so that its url holds the MSP address when
 * one is set. Only Professional, UEM and Enterprise are accepted, and getBSPStatus decides whether
 * BrowserSecurity is added.
 */
package com.me.dconpremise.server.tabcomponents.core.impl;

import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.me.dc.server.tabcomponents.core.DCCoreTabProvider;
import com.me.dc.vulnerability.core.handler.VMPApplicationAddOnHandler;
import com.me.dconpremise.integration.browsersecurityplus.BSPIntegUtil;
import com.me.devicemanagement.framework.addons.AddOnHandler;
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

public class DCMSPTabProvider extends DCCoreTabProvider {

    /**
     * The logger is package-private and not final, unlike the private logger of the enterprise
     * provider.
     */
    Logger logger = Logger.getLogger(DCMSPTabProvider.class.getName());

    /**
     * acpMap, dlpMap and dcpMap are not listed, so this build returns only the tabs whose maps
     * appear here.
     */
    private final List<Map<ServerAPIConstants.TabAttribute, Object>> allTabList = new ArrayList<Map<ServerAPIConstants.TabAttribute, Object>>() {{
        add(homeTabMap); add(configurationsMap); add(patchMgmtMap); add(threatsAndPatches); add(swDeploymentMap); add(inventoryMap);
        add(osdMap); add(mdmMap); add(bspMap); add(blmMap); add(toolsMap); add(reportsMap); add(agentMap); add(adminMap); add(supportMap); add(edrMap);
    }};

    /**
     * Neither Threats nor BrowserSecurity is in the base set; both are added only by
     * getEnabledTabIDs.
     */
    private final String[] defaultTabs = new String[]{"Home", "Configurations","PatchMgmt", "SWDeploy", "Inventory", "MDM", "Tools", "blm" , "Reports", "Agent","Admin", "Support", "edr"};

    @Override
    public List<Map<ServerAPIConstants.TabAttribute, Object>> getProductSpecificTabComponents() {
        String productType = LicenseProvider.getInstance().getProductType();
        // The defaultTabs parameter of getEnabledTabIDs shadows this field, so a caller of that
        // public method can supply its own base set.
        List<String> finalTabIDList = getEnabledTabIDs(productType, defaultTabs);

        List<Map<ServerAPIConstants.TabAttribute, Object>> finalTabList = allTabList
                .stream()
                .filter(tabAttributeObjectMap -> finalTabIDList.contains(tabAttributeObjectMap.get(ServerAPIConstants.TabAttribute.tabID)))
                .map(DCMSPTabProvider::updateURLforMSP)
                .collect(Collectors.toList());

        return finalTabList;
    }

    /**
     * The Professional branch and the UEM/Enterprise branch take the same steps. Neither checks
     * the network-device role, and neither adds OSDeployer.
     */
    public List<String> getEnabledTabIDs(String productType,String[] defaultTabs) {
        List<String> finalTabIDList;
        switch (productType){
            case "Professional":
                finalTabIDList = new ArrayList<>(Arrays.asList(defaultTabs));
                // Example: an Enterprise product with vulnerability management on, and a user
                // holding VulnerabilityMgmt_Read, gets Threats and loses PatchMgmt. A user with
                // only NetworkDeviceMgmt_Read keeps PatchMgmt in this build.
                if(VMPApplicationAddOnHandler.isVulnerabilityEnabled()){
                    try {
                        List<String> roles = ApiFactoryProvider.getAuthUtilAccessAPI().getRoles();
                        boolean vmpReadRole = roles.contains("VulnerabilityMgmt_Read");
                        if (vmpReadRole) {
                            finalTabIDList.add("Threats");
                            finalTabIDList.remove("PatchMgmt");
                        }
                    }
                    catch(Exception e) {
                        // If fetching the roles fails, the error is logged and PatchMgmt stays
                        // without Threats.
                        logger.log(Level.SEVERE, "Exception occurred while getting login user id ", e);
                    }
                }
                if(getBSPStatus()) {
                    finalTabIDList.add("BrowserSecurity");
                }
                break;
            case "UEM":
            case "Enterprise":
                // A mutable copy is needed because Threats and BrowserSecurity may be added and
                // PatchMgmt removed below.
                finalTabIDList = new ArrayList<>(Arrays.asList(defaultTabs));
                if(VMPApplicationAddOnHandler.isVulnerabilityEnabled()){
                    try {
                        List<String> roles = ApiFactoryProvider.getAuthUtilAccessAPI().getRoles();
                        boolean vmpReadRole = roles.contains("VulnerabilityMgmt_Read");
                        if (vmpReadRole) { //Remove PatchMgmt tab and add Threats tab
                            finalTabIDList.add("Threats");
                            finalTabIDList.remove("PatchMgmt");
                        }
                    }
                    catch(Exception e) {
                        logger.log(Level.SEVERE, "Exception occurred while getting login user id ", e);
                    }
                }
                if(getBSPStatus()) {
                    finalTabIDList.add("BrowserSecurity");
                }
                break;
            default:
                // A null productType throws NullPointerException from the switch, and TOOLSADDON,
                // Standard, Patch and Security land here.
                throw new IllegalStateException("Unexpected value: " + productType);
        }

        return finalTabIDList;
    }

    /**
     * Copies mspURL into url when mspURL is non-blank, otherwise keeps url, and then drops the
     * mspURL key. Example: mspURL "/msp/home" replaces url, while mspURL "  " trims to empty and
     * leaves url unchanged.
     */
    public static Map<ServerAPIConstants.TabAttribute, Object> updateURLforMSP(Map<ServerAPIConstants.TabAttribute, Object> tabAttributeObjectMap){
        if(tabAttributeObjectMap.containsKey(ServerAPIConstants.TabAttribute.mspURL)){
            // Calls toString on the mspURL value, so a null mapped to mspURL throws
            // NullPointerException here.
            Object url = tabAttributeObjectMap.get(ServerAPIConstants.TabAttribute.mspURL).toString().trim().isEmpty()?
                    tabAttributeObjectMap.get(ServerAPIConstants.TabAttribute.url): tabAttributeObjectMap.get(ServerAPIConstants.TabAttribute.mspURL);
            tabAttributeObjectMap.put(ServerAPIConstants.TabAttribute.url, url);
            // The inherited map is changed in place. On later calls the mspURL key is gone, the
            // block is skipped, and url keeps the value written here.
            tabAttributeObjectMap.remove(ServerAPIConstants.TabAttribute.mspURL);
        }
        return tabAttributeObjectMap;
    }

    /**
     * Follows the same steps as the enterprise provider's version, but is package-private so the
     * class's own package can reach it.
     */
    boolean getBSPStatus() {
        boolean bspEnabled = false;
        try {
            JSONObject bspServerDetails = BSPIntegUtil.getInstance().getBSPServerDetails();    
            bspEnabled = bspServerDetails.optBoolean("bsp_enable",false);
            // A true bsp_enable flag, or an add-on update in progress, skips the add-on scan.
            if (!bspEnabled && (!AddOnHandler.getInstance().getAddOnUpdateRunningStatus())) {
                JSONArray bspaddonJSONArray = AddOnHandler.getInstance().getAddOnsDetails();
                for(int i = 0; i < bspaddonJSONArray.length(); i++)
                {
                    JSONObject addOnJSON = bspaddonJSONArray.getJSONObject(i);
                    if("BrowserSecurity".equalsIgnoreCase(addOnJSON.getString("add_on_name")))
                    {
                        int addOnStatus = addOnJSON.getInt("add_on_status");
                        // Only statuses 1 and 2 count, and even then only for a login user holding
                        // BSPSettings_Read. Any other status leaves the flag unchanged.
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
            // A missing add_on_name or add_on_status key throws JSONException, which is caught
            // here. The method then returns whatever value was reached before the exception.
            logger.log(Level.SEVERE, "Exception occurred while fetching add-on status ",ex);
        }
        return bspEnabled;
    }
}
