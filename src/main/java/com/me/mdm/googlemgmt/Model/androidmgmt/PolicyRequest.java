package com.me.mdm.googlemgmt.Model.androidmgmt;

import com.google.api.services.androidmanagement.v1.model.Policy;
import com.me.mdm.googlemgmt.Model.GoogleMgmtRequestModel;

import java.util.List;
import java.util.Map;

/**
 * A get or update of policies by id (AMDPC_<udid>): for an update, the policy of each id and the
 * update mask of the changed fields.
 */
public class PolicyRequest extends GoogleMgmtRequestModel {
    private List<String> policyIDs;
    private Map<String, Policy> policyIDToPolicy;
    private String updateMask;

    public List<String> getPolicyIDs() {
        return policyIDs;
    }

    public void setPolicyIDs(List<String> policyIDs) {
        this.policyIDs = policyIDs;
    }

    public Map<String, Policy> getPolicyIDToPolicy() {
        return policyIDToPolicy;
    }

    public void setPolicyIDToPolicy(Map<String, Policy> policyIDToPolicy) {
        this.policyIDToPolicy = policyIDToPolicy;
    }

    public String getUpdateMask() {
        return updateMask;
    }

    public void setUpdateMask(String updateMask) {
        this.updateMask = updateMask;
    }
}
