package com.me.dc.integration.mdm;

/**
 * MSP mobile device helpers, handed out by DCApiFactoryProvider.getMSPMDMUtilAPI().
 */
public interface MDMDeviceManagementUtil {
}
