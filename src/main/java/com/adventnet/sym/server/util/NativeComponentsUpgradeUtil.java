package com.adventnet.sym.server.util;

import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The native components: the Windows, macOS and Linux agents, the distribution server (DS) master
 * agent and the DS's Nginx and custom Nginx. The agents are given theirs in the global meta data
 * parameters (MetaDataParams), the distribution servers in each customer's master meta data
 * (MasterMetaDataParams); the latest details this server knows are kept in ComponentDetails
 * (components "Agent", "DS", "Nginx").
 */
public class NativeComponentsUpgradeUtil {

    private static final Logger LOGGER = Logger.getLogger("ComponentUpgradeLogger");
    private static final String[] AGENT_KEYS = {"agentVersion", "macAgentVersion", "linuxAgentVersion", "agentChecksum", "macAgentChecksum", "agentChecksumMD5", "macAgentChecksumMD5"};
    private static final String[] DS_KEYS = {"masterAgentVersion", "masterAgentChecksum"};
    private static final String[] NGINX_KEYS = {"dsNginxVersion", "dsNginxCustomVersion", "dsNginxChecksum", "dsNginxCustomChecksum"};
    /** The entries of each comma-separated list, in their order. */
    private static final HashMap<String, String[]> LIST_KEYS = new HashMap<>();
    static {
        LIST_KEYS.put("componentVersion", new String[]{"agentVersion", "macAgentVersion", "linuxAgentVersion", "masterAgentVersion", "dsNginxVersion", "dsNginxCustomVersion"});
        LIST_KEYS.put("componentChecksum", new String[]{"agentChecksum", "macAgentChecksum", "masterAgentChecksum", "dsNginxChecksum", "dsNginxCustomChecksum"});
        LIST_KEYS.put("componentChecksumMD5", new String[]{"agentChecksumMD5", "macAgentChecksumMD5"});
    }
    private static NativeComponentsUpgradeUtil instance = null;

    public static synchronized NativeComponentsUpgradeUtil getInstance() {
        if (instance == null) {
            instance = new NativeComponentsUpgradeUtil();
        }
        return instance;
    }

    /** The comma-separated list of the field (componentVersion, componentChecksum, componentChecksumMD5) by entry name. */
    public HashMap<String, String> getAgentDSComponentAsMap(String list, String field) {
        HashMap<String, String> map = new HashMap<>();
        String[] keys = LIST_KEYS.get(field);
        if (list != null && keys != null) {
            String[] values = list.split(",");
            for (int i = 0; i < Math.min(keys.length, values.length); i++) {
                map.put(keys[i], values[i].trim());
            }
        }
        return map;
    }

    /** Gives the agents their versions and checksums and keeps the download site (SoM parameter COMPONENT_CDN_URL). */
    public void updateAgentComponent(HashMap<String, String> versions, HashMap<String, String> checksums, HashMap<String, String> checksumsMD5, String cdnUrl) throws Exception {
        HashMap<String, String> details = new HashMap<>(versions);
        details.putAll(checksums);
        details.putAll(checksumsMD5);
        for (String key : AGENT_KEYS) {
            if (details.get(key) != null) {
                DCMetaDataUtil.getInstance().addOrUpdateMetaDataParam(key, details.get(key));
            }
        }
        DCMetaDataUtil.getInstance().generateMetaData();
        if (cdnUrl != null) {
            com.me.devicemanagement.framework.server.util.SyMUtil.updateParameter("SoMParams", "COMPONENT_CDN_URL", cdnUrl);
        }
        LOGGER.log(Level.INFO, "Agent components updated: {0}", details);
    }

    /** Gives every customer's distribution servers the master agent and Nginx versions and checksums. */
    public void updateDSComponent(HashMap<String, String> versions, HashMap<String, String> checksums) throws Exception {
        HashMap<String, String> details = new HashMap<>(versions);
        details.putAll(checksums);
        for (String[] keys : new String[][]{DS_KEYS, NGINX_KEYS}) {
            for (String key : keys) {
                if (details.get(key) != null) {
                    DCMetaDataUtil.getInstance().addOrUpdateMasterMetaDataParamForAllCustomers(key, details.get(key));
                }
            }
        }
        LOGGER.log(Level.INFO, "DS components updated: {0}", details);
    }

    public HashMap<String, String> getAgentComponentDetails(Boolean isLatest) throws Exception {
        if (isLatest) {
            return DCApiFactoryProvider.getDCUtilAccessAPI().getComponentDetails("Agent");
        }
        HashMap<String, String> details = new HashMap<>();
        for (String key : AGENT_KEYS) {
            Object value = DBUtil.getValueFromDB("MetaDataParams", "PARAM_NAME", key, "PARAM_VALUE");
            if (value != null) {
                details.put(key, value.toString());
            }
        }
        return details;
    }

    public HashMap<String, String> getDSComponentDetails(Boolean isLatest) throws Exception {
        return isLatest ? DCApiFactoryProvider.getDCUtilAccessAPI().getComponentDetails("DS") : getMasterDetails(DS_KEYS);
    }

    public HashMap<String, String> getNginxComponentDetails(Boolean isLatest) throws Exception {
        return isLatest ? DCApiFactoryProvider.getDCUtilAccessAPI().getComponentDetails("Nginx") : getMasterDetails(NGINX_KEYS);
    }

    /** The master meta data of the current customer. */
    private HashMap<String, String> getMasterDetails(String[] keys) throws Exception {
        HashMap<String, String> details = new HashMap<>();
        Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
        for (String key : keys) {
            String value = DCMetaDataUtil.getInstance().getMasterMetaDataParam(key, customerId);
            if (value != null) {
                details.put(key, value);
            }
        }
        return details;
    }
}
