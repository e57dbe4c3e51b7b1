/*
 * addPolicy reads the package and lockdown flag of the AndroidVPNPolicy row into the policy's
 * alwaysOnVpnPackage. removePolicy and getDefaultPolicy clear that field to null. updatePolicy
 * copies the new value into each stored policy under the mask "alwaysOnVpnPackage".
 */
package com.me.mdm.googlemgmt.transform.android;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.google.api.services.androidmanagement.v1.model.AlwaysOnVpnPackage;
import com.google.api.services.androidmanagement.v1.model.Policy;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The VPN configuration (564, AndroidVPNPolicy) as the policy's always-on VPN app.
 */
public class DO2VPNPolicyHandler implements DO2PolicyHandler {
    private Logger logger = Logger.getLogger("MDMConfigLogger");

    @Override
    public Policy addPolicy(Policy policy, DataObject dataObject, Properties properties) {
        try {
            Row row = dataObject.getRow("AndroidVPNPolicy");
            // A column of another type makes its cast throw. The exception is logged, and
            // alwaysOnVpnPackage keeps its earlier value.
            policy.setAlwaysOnVpnPackage(new AlwaysOnVpnPackage().setPackageName((String) row.get("VPN_PACKAGE"))
                    .setLockdownEnabled((Boolean) row.get("LOCKDOWN_ENABLED")));
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "DO2VPNPolicyHandler: Exception while creating VPN payload", ex);
        }
        return policy;
    }

    @Override
    public Policy removePolicy(Policy policy, DataObject dataObject, Properties properties) {
        return getDefaultPolicy(policy, null, properties);
    }

    @Override
    public List<String> getUpdateMask() {
        return Arrays.asList("alwaysOnVpnPackage");
    }

    @Override
    public Policy getDefaultPolicy(Policy policy, Set<String> updateMask, Properties properties) {
        // With null, a patch of "alwaysOnVpnPackage" carries no value for the field.
        return policy.setAlwaysOnVpnPackage(null);
    }

    @Override
    public void updatePolicy(Map<String, Policy> policyIdToPolicyMap, Policy newPolicy, Properties properties) {
        for (Policy policy : policyIdToPolicyMap.values()) {
            // Every stored policy gets the same AlwaysOnVpnPackage instance.
            policy.setAlwaysOnVpnPackage(newPolicy.getAlwaysOnVpnPackage());
        }
    }
}
