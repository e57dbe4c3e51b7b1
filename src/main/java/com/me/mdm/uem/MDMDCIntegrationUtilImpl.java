package com.me.mdm.uem;

import com.me.devicemanagement.framework.server.integration.MDMDCIntegrationUtilAPI;
import com.me.mdm.server.factory.MDMApiFactoryProvider;

/**
 * The MDM side's answers to the computer management side: whether computers enroll in MDM
 * through modern management (MDMUtilAPI.isModernMgmtCapable).
 */
public class MDMDCIntegrationUtilImpl implements MDMDCIntegrationUtilAPI {

    public boolean isModernManagementCapable() {
        return MDMApiFactoryProvider.getMDMUtilAPI().isModernMgmtCapable();
    }
}
