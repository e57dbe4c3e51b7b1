package com.me.mdm.googlemgmt.Model.androidmgmt;

import com.google.api.services.androidmanagement.v1.model.Policy;

import java.util.HashMap;
import java.util.Map;

/**
 * Outcome of a batch of policy gets or updates: the policies by id, and the error of each id that
 * failed.
 */
public class PolicyResponse {
    private Map<String, Policy> policyIDToPolicy = new HashMap<>();
    private Map<String, String> failedPolicyIDToErrorReason = new HashMap<>();

    public Map<String, Policy> getPolicyIDToPolicy() {
        return policyIDToPolicy;
    }

    public Map<String, String> getFailedPolicyIDToErrorReason() {
        return failedPolicyIDToErrorReason;
    }
}
