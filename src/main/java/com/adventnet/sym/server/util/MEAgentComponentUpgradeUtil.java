package com.adventnet.sym.server.util;

import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The security add-ons' agent components (package, version, checksum by tag) kept in the agents'
 * global meta data parameters (MetaDataParams), which meta-data.xml hands to the agents.
 */
public class MEAgentComponentUpgradeUtil {

    private static final Logger LOGGER = Logger.getLogger("ComponentUpgradeLogger");
    private static final String[] KEYS = {"componentVersion", "componentChecksum", "componentPublishUrl"};
    private static MEAgentComponentUpgradeUtil instance = null;

    public static synchronized MEAgentComponentUpgradeUtil getInstance() {
        if (instance == null) {
            instance = new MEAgentComponentUpgradeUtil();
        }
        return instance;
    }

    private String paramName(String componentName, String tag, String key) {
        return componentName + "." + tag + "." + key;
    }

    /** Strips the platform suffixes (".W", ".M") that the latest details add to each version. */
    public HashMap<String, String> removeOsHandling(HashMap<String, String> componentDetails) {
        String versions = componentDetails.get("componentVersion");
        if (versions != null) {
            componentDetails.put("componentVersion", versions.replaceAll("\\.[WM](?=,|$)", ""));
        }
        return componentDetails;
    }

    /** Registers the package of COMPONENT_NAME under componentTag for the agents. */
    public void addOrUpdateSecurityAddonComponentToMEAgent(HashMap<String, String> componentDetails) throws Exception {
        String componentName = componentDetails.get("COMPONENT_NAME");
        String tag = componentDetails.get("componentTag");
        for (String key : KEYS) {
            DCMetaDataUtil.getInstance().addOrUpdateMetaDataParam(paramName(componentName, tag, key), componentDetails.get(key));
        }
        LOGGER.log(Level.INFO, "Agent component {0} ({1}) registered: {2}", new Object[]{componentName, tag, componentDetails});
    }

    /** Writes the agents' meta data file with the registered components. */
    public void updateMetaDataFile() throws Exception {
        DCMetaDataUtil.getInstance().generateMetaData();
    }

    /** The registered version and checksum of the component's tag; empty when none is registered. */
    public HashMap<String, String> getSecurityAddonComponentDetails(String componentName, String tag) throws Exception {
        HashMap<String, String> details = new HashMap<String, String>();
        for (String key : KEYS) {
            Object value = DBUtil.getValueFromDB("MetaDataParams", "PARAM_NAME", paramName(componentName, tag, key), "PARAM_VALUE");
            if (value != null) {
                details.put(key, value.toString());
            }
        }
        return details;
    }

    /** The version of the component's package that this server holds. */
    public String fetchComponentVersionInfo(String componentName, String tag) throws Exception {
        return getSecurityAddonComponentDetails(componentName, tag).get("componentVersion");
    }
}
