/*
 * Publishes the BitLocker add-on to agents as a single package through
 * MEAgentComponentUpgradeUtil. upgrade registers the given version and checksum under a fixed tag
 * and archive path, then rewrites the metadata file. getCustomerComponentDetails reads what is
 * registered and falls back to the stored details for COMPONENT. getLatestComponentDetails reports
 * the newest version with a SHA checksum of the archive. Values are single strings, with no comma
 * splitting or platform suffix.
 */
package com.adventnet.sym.server.component;

import com.adventnet.sym.server.util.MEAgentComponentUpgradeUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.components.ComponentVersionsAPI;

import java.io.File;
import java.util.HashMap;
import java.util.logging.Level;

public class BitlockerComponentUpgrade implements ComponentVersionsAPI {

    /**
     * Path under the agent folder; the latest details strip the separator-wrapped agent prefix to
     * get BitLockerMgmt.zip for the checksum lookup.
     */
    public static final String blmZipName = File.separator + "agent" + File.separator + "BitLockerMgmt.zip";
    public static final String tagName = "blm";
    public static final String COMPONENT = "Bitlocker Agent";
    

    @Override
    public Boolean upgrade(HashMap<String, String> componentDetails) {
        
        Boolean isUpgradeSuccess = Boolean.FALSE;
        try {
            
            logger.log(Level.INFO, "Component-Details to Upgrade: {0}", new Object[] {componentDetails.toString()});
                        
            HashMap<String, String> ComponentDetailsMap = new HashMap<String, String>();
            
            // Values are copied as given, so a comma-joined string would be stored whole.
            ComponentDetailsMap.put("componentVersion", componentDetails.get("componentVersion"));
            ComponentDetailsMap.put("componentChecksum", componentDetails.get("componentChecksum"));
            ComponentDetailsMap.put("componentPublishUrl", blmZipName);
            ComponentDetailsMap.put("componentTag", tagName);
            ComponentDetailsMap.put("COMPONENT_NAME", "BitLocker");
            MEAgentComponentUpgradeUtil.getInstance().addOrUpdateSecurityAddonComponentToMEAgent(ComponentDetailsMap);
    
            // Follows the registration, so the file reflects the new entry; a failure in either
            // step leaves the result FALSE.
            MEAgentComponentUpgradeUtil.getInstance().updateMetaDataFile();
            isUpgradeSuccess = Boolean.TRUE;
            logger.log(Level.INFO, "Bitlocker components regeneration completed");

            
        } catch (Exception exception) {
            logger.log(Level.SEVERE, "Exception while updating the BLM-Components", exception);
        }

        return isUpgradeSuccess;
    }

    @Override
    public HashMap<String, String> getCustomerComponentDetails() {

        HashMap<String, String> customerComponentDetails = new HashMap<String, String>();
        
        try {
            
            // Registered details for the BitLocker tag; the stored details for COMPONENT are used
            // only when this comes back empty.
            customerComponentDetails.putAll(MEAgentComponentUpgradeUtil.getInstance().getSecurityAddonComponentDetails("BitLocker", tagName));
            
            if (customerComponentDetails.isEmpty() || customerComponentDetails == null) {
                customerComponentDetails.putAll(DCApiFactoryProvider.getDCUtilAccessAPI().getComponentDetails(COMPONENT));
            }
            // Set after any fallback, overwriting the same keys if the stored details held them.
            customerComponentDetails.put("componentPublishUrl", blmZipName);
            customerComponentDetails.put("componentTag", tagName);
            customerComponentDetails.put("COMPONENT_NAME", "BitLocker");
            
        } catch (Exception exception) {
            logger.log(Level.SEVERE, "Exception while getting the customers Bit-Locker Component Details", exception);
            customerComponentDetails.clear();
        }

        // On an exception this returns an empty map.
        return customerComponentDetails;
    }

    @Override
    public HashMap<String, String> getLatestComponentDetails() {

        HashMap<String, String> latestComponentDetails = new HashMap<String, String>();
    
        try {
            
            // A plain version with no platform suffix, unlike the two-platform add-ons.
            latestComponentDetails.put("componentVersion", MEAgentComponentUpgradeUtil.getInstance().fetchComponentVersionInfo("BitLocker", tagName));
            // No MD5 is supplied; the placeholder -- fills the field.
            latestComponentDetails.put("componentChecksumMD5", "--");
            latestComponentDetails.put("componentChecksumSHA256", DCApiFactoryProvider.getDCUtilAccessAPI().getComponentChecksum(blmZipName.replace(File.separator+"agent"+File.separator, ""), "SHA"));
            latestComponentDetails.put("componentCdnUrl", DCApiFactoryProvider.getDCUtilAccessAPI().getLatestCDNURL());
			latestComponentDetails.put("componentAppVersion", SyMUtil.getProductProperty("buildnumber"));

        } catch (Exception exception) {
            logger.log(Level.SEVERE, "Exception while getting the latest Bit-Locker Component Details", exception);
            latestComponentDetails.clear();
        }
    
        return latestComponentDetails;
    }

	
}
