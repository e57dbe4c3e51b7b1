package com.me.mdm.server.device.api.model.apps;

/**
 * An app update policy as the event log names it: its name, the customer and the user acting.
 */
public class AppUpdatePolicyModel {

    private String policyName;
    private String userName;
    private Long customerId;

    public String getPolicyName() {
        return policyName;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }
}
