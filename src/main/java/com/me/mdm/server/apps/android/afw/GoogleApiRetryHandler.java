package com.me.mdm.server.apps.android.afw;

import com.me.devicemanagement.framework.server.util.SyMUtil;

/**
 * Settings of how the server acts on Google's answers for managed Google Play devices.
 */
public class GoogleApiRetryHandler {

    /** Whether devices' policies are updated from the app statuses they report (server parameter UpdateDevicePolicyCommonEnabled, "true"); off unless set. */
    public Boolean isUpdateDevicePolicyCommonEnabled() {
        return Boolean.valueOf(SyMUtil.getSyMParameter("UpdateDevicePolicyCommonEnabled"));
    }
}
