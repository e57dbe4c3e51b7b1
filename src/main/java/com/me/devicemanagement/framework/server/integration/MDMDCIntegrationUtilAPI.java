package com.me.devicemanagement.framework.server.integration;

/**
 * What the computer management side asks of the mobile device management side
 * (ApiFactoryProvider.getMDMDCIntegrationUtilAPI()).
 */
public interface MDMDCIntegrationUtilAPI {
    boolean isModernManagementCapable();
}
