/*
 * Maps the stored work data security settings onto the cross-profile part of an Android Management
 * API policy. addPolicy copies the copy-paste and data-sharing values from the
 * AndroidWorkDataSecurityPolicy row. removePolicy and getDefaultPolicy put both back to their
 * UNSPECIFIED values. getUpdateMask names the one policy field these methods touch, so a patch
 * carries only that field.
 */
package com.me.mdm.googlemgmt.transform.android;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.google.api.services.androidmanagement.v1.model.CrossProfilePolicies;
import com.google.api.services.androidmanagement.v1.model.Policy;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The work data security configuration (568, AndroidWorkDataSecurityPolicy): what may cross
 * between the work and personal profiles.
 */
public class DO2WorkDataSecurityPolicyHandler implements DO2PolicyHandler {
    private Logger logger = Logger.getLogger("MDMConfigLogger");

    @Override
    public Policy addPolicy(Policy policy, DataObject dataObject, Properties properties) {
        try {
            Row row = dataObject.getRow("AndroidWorkDataSecurityPolicy");
            // A missing row makes row.get throw before the policy is changed; the catch logs it
            // and the policy is returned as it came.
            policy.setCrossProfilePolicies(new CrossProfilePolicies().setCrossProfileCopyPaste((String) row.get("CROSS_PROFILE_COPY_PASTE"))
                    .setCrossProfileDataSharing((String) row.get("CROSS_PROFILE_DATA_SHARING")));
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "DO2WorkDataSecurityPolicyHandler: Exception while creating work data security payload", ex);
        }
        return policy;
    }

    @Override
    public Policy removePolicy(Policy policy, DataObject dataObject, Properties properties) {
        // getDefaultPolicy does not read the update mask, so null is passed.
        return getDefaultPolicy(policy, null, properties);
    }

    @Override
    public List<String> getUpdateMask() {
        return Arrays.asList("crossProfilePolicies");
    }

    @Override
    public Policy getDefaultPolicy(Policy policy, Set<String> updateMask, Properties properties) {
        return policy.setCrossProfilePolicies(new CrossProfilePolicies().setCrossProfileCopyPaste("CROSS_PROFILE_COPY_PASTE_UNSPECIFIED")
                .setCrossProfileDataSharing("CROSS_PROFILE_DATA_SHARING_UNSPECIFIED"));
    }

    @Override
    public void updatePolicy(Map<String, Policy> policyIdToPolicyMap, Policy newPolicy, Properties properties) {
        for (Policy policy : policyIdToPolicyMap.values()) {
            // Every policy is given the same CrossProfilePolicies object rather than a copy, so a
            // later change to it shows in all of them.
            policy.setCrossProfilePolicies(newPolicy.getCrossProfilePolicies());
        }
    }
}
