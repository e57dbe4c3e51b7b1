package com.me.mdm.server.device.api.model.apps;

import com.me.dmj.core.BaseAPIModel;

/**
 * An app update policy as the event log names it: its name, the customer and the user acting
 * (those two kept by BaseAPIModel).
 */
public class AppUpdatePolicyModel extends BaseAPIModel {

    private String policyName;

    public String getPolicyName() {
        return policyName;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }
}
