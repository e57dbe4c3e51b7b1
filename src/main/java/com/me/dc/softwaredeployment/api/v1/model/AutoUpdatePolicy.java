/*
 * Plain bean with three properties, each null until it is set, and no checks of its own.
 * AutoUpdatePolicyService checks and trims the name and uses the id to find the row.
 */
package com.me.dc.softwaredeployment.api.v1.model;

/**
 * An auto-update policy of software packages as the web console sends it.
 */
public class AutoUpdatePolicy {
    /**
     * Not used when a policy is added; when one is modified, it selects the row to change.
     */
    private Long policyId;
    private String policyName;
    private String description;

    public Long getPolicyId() {
        return policyId;
    }

    public void setPolicyId(Long policyId) {
        this.policyId = policyId;
    }

    public String getPolicyName() {
        return policyName;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
