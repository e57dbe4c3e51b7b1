package com.me.mdm.googlemgmt.transform.android;

import com.adventnet.persistence.DataObject;
import com.google.api.services.androidmanagement.v1.model.Policy;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Turns one kind of profile configuration into the fields of an Android Management policy.
 */
public interface DO2PolicyHandler {

    /** Sets the policy's fields from the configuration. */
    Policy addPolicy(Policy policy, DataObject dataObject, Properties properties);

    Policy removePolicy(Policy policy, DataObject dataObject, Properties properties);

    /** The policy fields this handler sets. */
    List<String> getUpdateMask();

    /** Sets the policy's fields to their values without the configuration. */
    Policy getDefaultPolicy(Policy policy, Set<String> updateMask, Properties properties);

    /** Copies this handler's fields of the new policy into each stored policy. */
    void updatePolicy(Map<String, Policy> policyIdToPolicyMap, Policy newPolicy, Properties properties);
}
