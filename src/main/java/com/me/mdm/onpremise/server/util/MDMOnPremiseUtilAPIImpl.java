package com.me.mdm.onpremise.server.util;

import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.mdm.server.factory.MDMUtilAPI;

/**
 * The MDM helpers of an on-premise server, where a feature is switched on for the users by the
 * server parameter (SyMParameter) of its name set to true.
 */
public class MDMOnPremiseUtilAPIImpl implements MDMUtilAPI {

    @Override
    public boolean isFeatureAllowedForUser(String featureName) {
        return Boolean.parseBoolean(SyMUtil.getSyMParameter(featureName));
    }
}
