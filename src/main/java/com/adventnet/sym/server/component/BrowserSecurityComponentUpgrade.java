/*
 * Publishes the browser security add-on to agents as two packages, Windows and Mac, through
 * MEAgentComponentUpgradeUtil. Versions and checksums travel as comma-joined strings, Windows
 * first and Mac second. upgrade splits these strings and registers each package under its own tag
 * and archive, then rewrites the metadata file. The getters rebuild the same joined shape from
 * registered or newest values. Exceptions are logged and turn into FALSE or an empty map.
 */
package com.adventnet.sym.server.component;

import com.adventnet.sym.server.util.MEAgentComponentUpgradeUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.components.ComponentVersionsAPI;

import java.io.File;
import java.util.HashMap;
import java.util.logging.Level;

public class BrowserSecurityComponentUpgrade implements ComponentVersionsAPI {

    /**
     * Windows ships as a 7z archive and Mac as a zip, both under the agent folder. The latest
     * details strip the separator-wrapped agent prefix to get each bare name for the checksum
     * lookup.
     */
    public static final String bspWindowsZipName = File.separator + "agent" + File.separator + "bsp_component.7z";
    public static final String bspMacZipName = File.separator + "agent" + File.separator + "bspMac_Component.zip";
    /**
     * Tags that keep the two packages separate when registering them and reading them back.
     */
    public static final String tagName = "bsp-native";
    public static final String tagNameMac = "bsp-mac";
    private static final String BSP_AGENT_ZIP_NAME = "bsp_component.7z";
    private static final String BSP_MAC_AGENT_ZIP_NAME = "bspMac_Component.zip";
    public static final String COMPONENT = "Browser Security Plus Agent";
    /**
     * Indexes into the comma-joined version and checksum strings.
     */
    public static final Integer WINDOWS = 0;
    public static final Integer MAC = 1;

    @Override
    public Boolean upgrade(HashMap<String, String> componentDetails) {
        
        Boolean isUpgradeSuccess = Boolean.FALSE;
        try {
            
            logger.log(Level.INFO, "Component-Details to Upgrade: {0}", new Object[] {componentDetails.toString()});
            HashMap<String, String> ComponentDetailsMap = new HashMap<String, String>();
            // Runs on the caller's own map before the split, so the split reads values as this
            // call leaves them.
            MEAgentComponentUpgradeUtil.getInstance().removeOsHandling(componentDetails);
            
            // With fewer than two values, the MAC index below throws after the Windows package is
            // already registered; the metadata rewrite is then skipped and FALSE returned.
            ComponentDetailsMap.put("componentVersion", componentDetails.get("componentVersion").split(",")[WINDOWS]);
            ComponentDetailsMap.put("componentChecksum", componentDetails.get("componentChecksum").split(",")[WINDOWS]);
            ComponentDetailsMap.put("componentPublishUrl", bspWindowsZipName);
            ComponentDetailsMap.put("componentTag", tagName);
            ComponentDetailsMap.put("COMPONENT_NAME", "BrowserSecurity");
            MEAgentComponentUpgradeUtil.getInstance().addOrUpdateSecurityAddonComponentToMEAgent(ComponentDetailsMap);
            
            HashMap<String, String> ComponentDetailsMapMac = new HashMap<String, String>();
            
            ComponentDetailsMapMac.put("componentVersion", componentDetails.get("componentVersion").split(",")[MAC]);
            ComponentDetailsMapMac.put("componentChecksum", componentDetails.get("componentChecksum").split(",")[MAC]);
            ComponentDetailsMapMac.put("componentPublishUrl", bspMacZipName);
            ComponentDetailsMapMac.put("componentTag", tagNameMac);
            ComponentDetailsMapMac.put("COMPONENT_NAME", "BrowserSecurity");
            MEAgentComponentUpgradeUtil.getInstance().addOrUpdateSecurityAddonComponentToMEAgent(ComponentDetailsMapMac);

            // Runs once, after both packages are registered.
            MEAgentComponentUpgradeUtil.getInstance().updateMetaDataFile();
            logger.log(Level.INFO, "Browser Security components regeneration completed");
            isUpgradeSuccess = Boolean.TRUE;
            
        } catch (Exception exception) {
            logger.log(Level.SEVERE, "Exception while updating the BSP-Components", exception);
        }

        return isUpgradeSuccess;
    }

    @Override
    public HashMap<String, String> getCustomerComponentDetails() {

        HashMap<String, String> customerComponentDetails = new HashMap<String, String>();
        HashMap<String, String> componentDetailsMac = new HashMap<String, String>();
        HashMap<String, String> componentDetailsWin = new HashMap<String, String>();
        
        try {
            
            componentDetailsWin.putAll(MEAgentComponentUpgradeUtil.getInstance().getSecurityAddonComponentDetails("BrowserSecurity", tagName));
            componentDetailsMac.putAll(MEAgentComponentUpgradeUtil.getInstance().getSecurityAddonComponentDetails("BrowserSecurity", tagNameMac));
            
            // Windows first, then Mac; a missing value appears as the text null in its slot.
            customerComponentDetails.put("componentVersion", componentDetailsWin.get("componentVersion")+","+componentDetailsMac.get("componentVersion"));
            customerComponentDetails.put("componentChecksum", componentDetailsWin.get("componentChecksum")+","+componentDetailsMac.get("componentChecksum"));
            
            // Two entries were just put, so only an empty Mac lookup triggers the fallback. It
            // overwrites version and checksum with the stored details for COMPONENT and passes
            // them through removeOsHandling.
            if (customerComponentDetails.isEmpty() || customerComponentDetails == null ||componentDetailsMac.isEmpty() || componentDetailsMac == null) {
                
                customerComponentDetails.putAll(DCApiFactoryProvider.getDCUtilAccessAPI().getComponentDetails(COMPONENT));
                MEAgentComponentUpgradeUtil.getInstance().removeOsHandling(customerComponentDetails);
                
            }
            
            // Set after any fallback, so each field pairs Windows with Mac in the same order as
            // the versions.
            customerComponentDetails.put("componentPublishUrl", bspWindowsZipName+","+bspMacZipName);
            customerComponentDetails.put("componentTag", tagName+","+tagNameMac);
            customerComponentDetails.put("COMPONENT_NAME", "BrowserSecurity");
        
        } catch (Exception exception) {
            logger.log(Level.SEVERE, "Exception while getting the customers BSP Component Details", exception);
            // Drops any partial entries, so the caller sees an empty map on failure.
            customerComponentDetails.clear();
        }

        return customerComponentDetails;
    }

    @Override
    public HashMap<String, String> getLatestComponentDetails() {

        HashMap<String, String> latestComponentDetails = new HashMap<String, String>();
    
        try {
            
            // Suffixes mark each platform, e.g. 3.0 and 3.1 become 3.0.W,3.1.M.
            String bspComponentVersion = MEAgentComponentUpgradeUtil.getInstance().fetchComponentVersionInfo("BrowserSecurity", tagName)+".W,"+MEAgentComponentUpgradeUtil.getInstance().fetchComponentVersionInfo("BrowserSecurity", tagNameMac)+".M";
            latestComponentDetails.put("componentVersion", bspComponentVersion);
            latestComponentDetails.put("componentChecksumMD5", "--");
            // SHA checksums of bsp_component.7z and bspMac_Component.zip, joined Windows then Mac.
            latestComponentDetails.put("componentChecksumSHA256", DCApiFactoryProvider.getDCUtilAccessAPI().getComponentChecksum(bspWindowsZipName.replace(File.separator+"agent"+File.separator, ""), "SHA")+","+DCApiFactoryProvider.getDCUtilAccessAPI().getComponentChecksum(bspMacZipName.replace(File.separator+"agent"+File.separator, ""), "SHA"));
            latestComponentDetails.put("componentCdnUrl", DCApiFactoryProvider.getDCUtilAccessAPI().getLatestCDNURL());
			latestComponentDetails.put("componentAppVersion", SyMUtil.getProductProperty("buildnumber"));
            

        } catch (Exception exception) {
            logger.log(Level.SEVERE, "Exception while getting the latest BSP Component Details", exception);
            latestComponentDetails.clear();
        }
    
        return latestComponentDetails;
    }

	
}
