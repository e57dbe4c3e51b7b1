package com.me.ems.framework.common.factory;

import com.me.devicemanagement.framework.server.util.SyMUtil;

/**
 * Services common to the console. Actions on a computer are taken by the server that manages it:
 * a standalone or probe server, not a summary server, which only gathers its probes' data.
 */
public class CommonServiceFactoryProvider {

    private static ServerConfigurationsService serverConfigurationsService = null;

    public static synchronized ServerConfigurationsService getServerConfigurationsService() {
        if (serverConfigurationsService == null) {
            serverConfigurationsService = () -> !SyMUtil.isSummaryServer();
        }
        return serverConfigurationsService;
    }
}
