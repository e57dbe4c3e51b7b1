/*
 * addPolicy builds the policy's passwordRequirements from the AndroidPasscodePolicy row. Both
 * removePolicy and getDefaultPolicy replace that field with a quality-only default. updatePolicy
 * copies the built value into each stored policy. Each method touches just passwordRequirements,
 * the one name in the mask.
 */
package com.me.mdm.googlemgmt.transform.android;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.google.api.services.androidmanagement.v1.model.PasswordRequirements;
import com.google.api.services.androidmanagement.v1.model.Policy;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The passcode configuration (185, AndroidPasscodePolicy) as the policy's passwordRequirements.
 */
public class DO2PasscodePolicyHandler implements DO2PolicyHandler {
    private Logger logger = Logger.getLogger("MDMConfigLogger");

    @Override
    public Policy addPolicy(Policy policy, DataObject dataObject, Properties properties) {
        try {
            Row row = dataObject.getRow("AndroidPasscodePolicy");
            // A column of another type makes its cast throw. The exception is logged, and the
            // policy comes back without passwordRequirements being set.
            policy.setPasswordRequirements(new PasswordRequirements()
                    .setPasswordQuality((String) row.get("PASSWORD_QUALITY"))
                    .setPasswordMinimumLength((Integer) row.get("MIN_PASSWORD_LENGTH"))
                    .setMaximumFailedPasswordsForWipe((Integer) row.get("MAX_FAILED_ATTEMPTS")));
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "DO2PasscodePolicyHandler: Exception while creating passcode payload", ex);
        }
        return policy;
    }

    @Override
    public Policy removePolicy(Policy policy, DataObject dataObject, Properties properties) {
        // The configuration's data is ignored; a removal is the default.
        return getDefaultPolicy(policy, null, properties);
    }

    @Override
    public List<String> getUpdateMask() {
        return Arrays.asList("passwordRequirements");
    }

    @Override
    public Policy getDefaultPolicy(Policy policy, Set<String> updateMask, Properties properties) {
        // A new object replaces all the requirements, so the minimum length and the failed-attempt
        // limit are left unset.
        return policy.setPasswordRequirements(new PasswordRequirements().setPasswordQuality("PASSWORD_QUALITY_UNSPECIFIED"));
    }

    @Override
    public void updatePolicy(Map<String, Policy> policyIdToPolicyMap, Policy newPolicy, Properties properties) {
        for (Policy policy : policyIdToPolicyMap.values()) {
            // Every stored policy gets the same PasswordRequirements instance, so a later edit
            // through one policy shows in all.
            policy.setPasswordRequirements(newPolicy.getPasswordRequirements());
        }
    }
}
