package com.me.dc.server.metracker;

import com.me.dc.server.metracker.factory.METrackerInterface;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.Properties;

/**
 * Server details of the installation for tracking: Server_Type is the role this server runs in.
 */
public class METrackerImpl implements METrackerInterface {

    @Override
    public Properties addServerDetails(Properties installationDetails) {
        String serverType = SyMUtil.isProbeServer() ? "Probe" : (SyMUtil.isSummaryServer() ? "Summary" : "Standalone");
        installationDetails.setProperty("Server_Type", serverType);
        return installationDetails;
    }
}
