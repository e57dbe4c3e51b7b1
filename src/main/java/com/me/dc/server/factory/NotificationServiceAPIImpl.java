package com.me.dc.server.factory;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This install runs no notification server beside the server: nothing is pushed to the agents
 * live, so their live status is unknown, and a patch scan is run as the scan task (ScanTask),
 * which leaves the request for the agent to take when it next contacts the server.
 */
public class NotificationServiceAPIImpl implements NotificationServiceAPI {
    private static Logger logger = Logger.getLogger("PatchManagementLogger");

    @Override
    public boolean isNSEnabled() {
        return false;
    }

    @Override
    public boolean isNSComponentEnabled() {
        return false;
    }

    @Override
    public boolean getLiveStatusFromNS(long resourceId) {
        return false;
    }

    @Override
    public void initiatePatchScan(Long resourceId, Properties userProps, HashMap taskInfoMap) {
        logger.log(Level.INFO, "Patch scan of resource {0} runs as a scan task", resourceId);
        ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.patch.task.ScanTask", taskInfoMap, userProps);
    }

    @Override
    public void killNSExeIfRunning() {
        logger.log(Level.INFO, "No notification server runs here; nothing to stop");
    }
}
