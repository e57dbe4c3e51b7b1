/*
 * Connects the device control agent package to the component-version framework through three
 * operations. upgrade records a new version and checksum, getCustomerComponentDetails reports what
 * is currently registered, and getLatestComponentDetails reports what the server build ships.
 * upgrade and getCustomerComponentDetails both stamp the same publish path, tag dcp and component
 * name DeviceControl, so the entry that upgrade writes is the one the customer lookup reads back.
 * Each method catches exceptions, logs them as severe and returns FALSE or an empty map.
 */
package com.adventnet.sym.server.component;

import com.adventnet.sym.server.util.MEAgentComponentUpgradeUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.components.ComponentVersionsAPI;

import java.io.File;
import java.util.HashMap;
import java.util.logging.Level;

/**
 * The device control add-on's agent package under tag dcp, one version and checksum each.
 */
public class DeviceControlComponentUpgrade implements ComponentVersionsAPI {

    /**
     * Built with the platform separator, e.g. /agent/dcp_component.zip where the separator is /.
     * getLatestComponentDetails strips the agent segment to get the bare file name.
     */
    public static final String dcpZipName = File.separator + "agent" + File.separator + "dcp_component.zip";
    public static final String tagName = "dcp";
    public static final String COMPONENT = "Device Control Agent";

    @Override
    public Boolean upgrade(HashMap<String, String> componentDetails) {
        Boolean isUpgradeSuccess = Boolean.FALSE;
        try {
            logger.log(Level.INFO, "Component-Details to Upgrade: {0}", new Object[] {componentDetails.toString()});
            // Only the version and checksum come from the caller's map. The path, tag and name are
            // always the fixed values of this class.
            HashMap<String, String> componentDetailsMap = new HashMap<String, String>();
            componentDetailsMap.put("componentVersion", componentDetails.get("componentVersion"));
            componentDetailsMap.put("componentChecksum", componentDetails.get("componentChecksum"));
            componentDetailsMap.put("componentPublishUrl", dcpZipName);
            componentDetailsMap.put("componentTag", tagName);
            componentDetailsMap.put("COMPONENT_NAME", "DeviceControl");
            // The component entry is added or updated before the metadata file is rewritten. TRUE
            // is set only after both calls return without an exception.
            MEAgentComponentUpgradeUtil.getInstance().addOrUpdateSecurityAddonComponentToMEAgent(componentDetailsMap);
            MEAgentComponentUpgradeUtil.getInstance().updateMetaDataFile();
            isUpgradeSuccess = Boolean.TRUE;
            logger.log(Level.INFO, "Device control components regeneration completed");
        } catch (Exception exception) {
            logger.log(Level.SEVERE, "Exception while updating the DCP-Components", exception);
        }
        return isUpgradeSuccess;
    }

    @Override
    public HashMap<String, String> getCustomerComponentDetails() {
        HashMap<String, String> customerComponentDetails = new HashMap<String, String>();
        try {
            // Stored security add-on details take priority. Only when there are none does it fall
            // back to the details registered under the name Device Control Agent.
            customerComponentDetails.putAll(MEAgentComponentUpgradeUtil.getInstance().getSecurityAddonComponentDetails("DeviceControl", tagName));
            if (customerComponentDetails.isEmpty()) {
                customerComponentDetails.putAll(DCApiFactoryProvider.getDCUtilAccessAPI().getComponentDetails(COMPONENT));
            }
            // These fixed fields overwrite any values the lookup returned for the same keys.
            customerComponentDetails.put("componentPublishUrl", dcpZipName);
            customerComponentDetails.put("componentTag", tagName);
            customerComponentDetails.put("COMPONENT_NAME", "DeviceControl");
        } catch (Exception exception) {
            logger.log(Level.SEVERE, "Exception while getting the customers Device Control Component Details", exception);
            // Clearing the map drops any partly filled values, so callers get either the complete
            // map or an empty one.
            customerComponentDetails.clear();
        }
        return customerComponentDetails;
    }

    @Override
    public HashMap<String, String> getLatestComponentDetails() {
        HashMap<String, String> latestComponentDetails = new HashMap<String, String>();
        try {
            latestComponentDetails.put("componentVersion", MEAgentComponentUpgradeUtil.getInstance().fetchComponentVersionInfo("DeviceControl", tagName));
            // Only the SHA checksum is computed; the MD5 entry is always "--".
            latestComponentDetails.put("componentChecksumMD5", "--");
            // The checksum is taken on the bare file name. Replacing the separator-agent-separator
            // prefix turns /agent/dcp_component.zip into dcp_component.zip.
            latestComponentDetails.put("componentChecksumSHA256", DCApiFactoryProvider.getDCUtilAccessAPI().getComponentChecksum(dcpZipName.replace(File.separator + "agent" + File.separator, ""), "SHA"));
            latestComponentDetails.put("componentCdnUrl", DCApiFactoryProvider.getDCUtilAccessAPI().getLatestCDNURL());
            latestComponentDetails.put("componentAppVersion", SyMUtil.getProductProperty("buildnumber"));
        } catch (Exception exception) {
            logger.log(Level.SEVERE, "Exception while getting the latest Device Control Component Details", exception);
            // As in the customer lookup, a failure returns an empty map, not a partial one.
            latestComponentDetails.clear();
        }
        return latestComponentDetails;
    }
}
