package com.me.mdm.googlemgmt.Model.androidmgmt;

import com.google.api.services.androidmanagement.v1.model.Policy;

import java.util.ArrayList;
import java.util.List;

/**
 * Policies to create, or the policies created: setPolicies appends.
 */
public class PolicyCreationCallbackModel {
    private List<Policy> policies = new ArrayList<>();

    public List<Policy> getPolicies() {
        return policies;
    }

    public void setPolicies(Policy policy) {
        policies.add(policy);
    }
}
