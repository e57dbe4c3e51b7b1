/*
 * Each AndroidWifiPolicy row becomes one network entry, appended to the NetworkConfigurations list
 * of the policy's openNetworkConfiguration. The map's other keys are kept. removePolicy and
 * getDefaultPolicy return the policy unchanged, so a removal adds no Wi-Fi change of its own.
 * updatePolicy then replaces each stored policy's whole map with the new one.
 */
package com.me.mdm.googlemgmt.transform.android;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.google.api.client.json.GenericJson;
import com.google.api.services.androidmanagement.v1.model.Policy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The Wi-Fi configuration (556, AndroidWifiPolicy rows) as "NetworkConfigurations" of the policy's
 * openNetworkConfiguration, next to the certificates that share that map.
 */
public class DO2WifiPolicyHandler implements DO2PolicyHandler {
    private Logger logger = Logger.getLogger("MDMConfigLogger");

    @Override
    public Policy addPolicy(Policy policy, DataObject dataObject, Properties properties) {
        try {
            // Reusing the existing map keeps keys other than NetworkConfigurations.
            Map<String, Object> openNetworkConfiguration = policy.getOpenNetworkConfiguration() == null ? new HashMap<>() : policy.getOpenNetworkConfiguration();
            // Rows are appended to any existing list, so running twice on one policy lists the
            // same networks twice. A value that is not a List throws here, and the exception is
            // logged.
            List networks = openNetworkConfiguration.containsKey("NetworkConfigurations") ? (List) openNetworkConfiguration.get("NetworkConfigurations") : new ArrayList();
            Iterator rows = dataObject.getRows("AndroidWifiPolicy");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                GenericJson wifi = new GenericJson();
                wifi.set("SSID", row.get("SSID"));
                wifi.set("Security", row.get("SECURITY_TYPE"));
                // Every network is set to connect automatically.
                wifi.set("AutoConnect", true);
                // For a row with a null PASSPHRASE, the WiFi object gets no Passphrase key at all.
                if (row.get("PASSPHRASE") != null) {
                    wifi.set("Passphrase", row.get("PASSPHRASE"));
                }
                GenericJson network = new GenericJson();
                // The GUID comes from the item id, e.g. item 42 gives "wifi-42", so each
                // configuration item has a distinct GUID.
                network.set("GUID", "wifi-" + row.get("CONFIG_DATA_ITEM_ID"));
                network.set("Name", row.get("SSID"));
                network.set("Type", "WiFi");
                network.set("WiFi", wifi);
                networks.add(network);
            }
            // Putting the list back is needed when it was newly created above.
            openNetworkConfiguration.put("NetworkConfigurations", networks);
            policy.setOpenNetworkConfiguration(openNetworkConfiguration);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "DO2WifiPolicyHandler: Exception while creating Wi-Fi payload", ex);
        }
        return policy;
    }

    @Override
    public Policy removePolicy(Policy policy, DataObject dataObject, Properties properties) {
        // The policy is returned unchanged, so openNetworkConfiguration keeps whatever other
        // handlers put there.
        return policy;
    }

    @Override
    public List<String> getUpdateMask() {
        return Arrays.asList("openNetworkConfiguration");
    }

    @Override
    public Policy getDefaultPolicy(Policy policy, Set<String> updateMask, Properties properties) {
        return policy;
    }

    @Override
    public void updatePolicy(Map<String, Policy> policyIdToPolicyMap, Policy newPolicy, Properties properties) {
        for (Policy policy : policyIdToPolicyMap.values()) {
            // The whole map is replaced, not merged. Keys a stored policy had outside newPolicy's
            // map are dropped, and a null map clears the field.
            policy.setOpenNetworkConfiguration(newPolicy.getOpenNetworkConfiguration());
        }
    }
}
