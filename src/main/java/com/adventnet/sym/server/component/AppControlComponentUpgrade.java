/*
 * Publishes the application control add-on to agents as two packages, Windows and Mac, through
 * MEAgentComponentUpgradeUtil. Each getter returns version and checksum as one comma-joined
 * string, Windows value first and Mac value second. upgrade splits such strings back by that index
 * and registers each package under its own tag and archive path. It rewrites the metadata file
 * once, after both packages. Every method logs and swallows exceptions, returning FALSE or an
 * empty map.
 */
package com.adventnet.sym.server.component;

import com.adventnet.sym.server.util.MEAgentComponentUpgradeUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.components.ComponentVersionsAPI;

import java.io.File;
import java.util.HashMap;
import java.util.logging.Level;

public class AppControlComponentUpgrade implements ComponentVersionsAPI {

    /**
     * Archive paths under the agent folder, built with the platform separator. The latest details
     * strip the separator-wrapped agent prefix again to get the bare name, e.g. acp_component.zip.
     */
    public static final String acpZipName = File.separator+"agent" +File.separator+ "acp_component.zip";
    public static final String acpMacZipName = File.separator+"agent" +File.separator+ "acp_mac_component.zip";
    public static final String tagName = "acp";
    public static final String tagNameMac = "acp-mac";
    public static final String COMPONENT = "AppCtrl Agent";
    /**
     * Positions of the Windows and Mac values in each comma-joined string.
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
            
            // Needs at least two comma-separated values. With only one, the MAC index below throws
            // and the catch returns FALSE; by then the Windows package is registered, but the
            // metadata file is not rewritten.
            ComponentDetailsMap.put("componentVersion", componentDetails.get("componentVersion").split(",")[WINDOWS]);
            ComponentDetailsMap.put("componentChecksum", componentDetails.get("componentChecksum").split(",")[WINDOWS]);
            ComponentDetailsMap.put("componentPublishUrl", acpZipName);
            ComponentDetailsMap.put("componentTag", tagName);
            ComponentDetailsMap.put("COMPONENT_NAME", "ApplicationControl");
            MEAgentComponentUpgradeUtil.getInstance().addOrUpdateSecurityAddonComponentToMEAgent(ComponentDetailsMap);
            
            HashMap<String, String> ComponentDetailsMapMac = new HashMap<String, String>();
            
            ComponentDetailsMapMac.put("componentVersion", componentDetails.get("componentVersion").split(",")[MAC]);
            ComponentDetailsMapMac.put("componentChecksum", componentDetails.get("componentChecksum").split(",")[MAC]);
            ComponentDetailsMapMac.put("componentPublishUrl", acpMacZipName);
            ComponentDetailsMapMac.put("componentTag", tagNameMac);
            ComponentDetailsMapMac.put("COMPONENT_NAME", "ApplicationControl");
            MEAgentComponentUpgradeUtil.getInstance().addOrUpdateSecurityAddonComponentToMEAgent(ComponentDetailsMapMac);

            // Written once, after both packages are registered.
            MEAgentComponentUpgradeUtil.getInstance().updateMetaDataFile();
            isUpgradeSuccess = Boolean.TRUE;
            logger.log(Level.INFO, "AppCtrl components regeneration completed");
            
        } catch (Exception exception) {
            logger.log(Level.SEVERE, "Exception while updating the ACP-Components", exception);
        }

        return isUpgradeSuccess;
    }

    @Override
    public HashMap<String, String> getCustomerComponentDetails() {

        HashMap<String, String> customerComponentDetails = new HashMap<String, String>();
        HashMap<String, String> componentDetailsMac = new HashMap<String, String>();
        HashMap<String, String> componentDetailsWin = new HashMap<String, String>();
        
        try {
            
            componentDetailsWin.putAll(MEAgentComponentUpgradeUtil.getInstance().getSecurityAddonComponentDetails("ApplicationControl", tagName));
            componentDetailsMac.putAll(MEAgentComponentUpgradeUtil.getInstance().getSecurityAddonComponentDetails("ApplicationControl", tagNameMac));
            
            // Joins Windows then Mac; an absent value becomes the text null, e.g. null,2.0 when
            // only Mac is registered.
            customerComponentDetails.put("componentVersion", componentDetailsWin.get("componentVersion")+","+componentDetailsMac.get("componentVersion"));
            customerComponentDetails.put("componentChecksum", componentDetailsWin.get("componentChecksum")+","+componentDetailsMac.get("componentChecksum"));
            
            // Two entries were just put, so this map is never empty here, and the fallback runs
            // only when the Mac lookup returned nothing. The fallback then overwrites version and
            // checksum with the stored details for COMPONENT and passes them through
            // removeOsHandling.
            if (customerComponentDetails.isEmpty() || customerComponentDetails == null ||componentDetailsMac.isEmpty() || componentDetailsMac == null) {
                
                customerComponentDetails.putAll(DCApiFactoryProvider.getDCUtilAccessAPI().getComponentDetails(COMPONENT));
                MEAgentComponentUpgradeUtil.getInstance().removeOsHandling(customerComponentDetails);
                
            }
            
            // Set after any fallback, so paths, tags and name pair Windows with Mac in the same
            // order as the versions.
            customerComponentDetails.put("componentPublishUrl", acpZipName+","+acpMacZipName);
            customerComponentDetails.put("componentTag", tagName+","+tagNameMac);
            customerComponentDetails.put("COMPONENT_NAME", "ApplicationControl");
        
        } catch (Exception exception) {
            logger.log(Level.SEVERE, "Exception while getting the customers ACP Component Details", exception);
            // Drops any partial entries, so callers get either a full map or an empty one.
            customerComponentDetails.clear();
        }

        return customerComponentDetails;
    }

    @Override
    public HashMap<String, String> getLatestComponentDetails() {

        HashMap<String, String> latestComponentDetails = new HashMap<String, String>();
    
        try {
            
            // Each version gets a platform suffix, e.g. 5.1 and 5.2 become 5.1.W,5.2.M.
            String acpComponentVersion = MEAgentComponentUpgradeUtil.getInstance().fetchComponentVersionInfo("ApplicationControl", tagName)+".W,"+MEAgentComponentUpgradeUtil.getInstance().fetchComponentVersionInfo("ApplicationControl", tagNameMac)+".M";
            latestComponentDetails.put("componentVersion", acpComponentVersion);
            // No MD5 is supplied; the placeholder -- fills the field.
            latestComponentDetails.put("componentChecksumMD5", "--");
            // SHA checksums of each archive's bare file name, Windows then Mac, joined by a comma.
            latestComponentDetails.put("componentChecksumSHA256", DCApiFactoryProvider.getDCUtilAccessAPI().getComponentChecksum(acpZipName.replace(File.separator+"agent"+File.separator, ""), "SHA")+","+DCApiFactoryProvider.getDCUtilAccessAPI().getComponentChecksum(acpMacZipName.replace(File.separator+"agent"+File.separator, ""), "SHA"));
            latestComponentDetails.put("componentCdnUrl", DCApiFactoryProvider.getDCUtilAccessAPI().getLatestCDNURL());
			latestComponentDetails.put("componentAppVersion", SyMUtil.getProductProperty("buildnumber"));

        } catch (Exception exception) {
            logger.log(Level.SEVERE, "Exception while getting the latest ACP Component Details", exception);
            latestComponentDetails.clear();
        }
    
        return latestComponentDetails;
    
    }

	
}
