package com.adventnet.sym.server.util;

import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.agent.request.AgentRequestHandler;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Starts patch executables on managed computers and tracks whether a scan of all computers is
 * running.
 */
public class RemoteResourceUtil {
    private static Logger logger = Logger.getLogger(RemoteResourceUtil.class.getName());
    private static RemoteResourceUtil remoteResourceUtil = null;
    /** Request number of the agent's patch executable. */
    private static final int PATCH_EXE_REQUEST = 1;
    private boolean patchScanStatus = false;

    public static synchronized RemoteResourceUtil getInstance() {
        if (remoteResourceUtil == null) {
            remoteResourceUtil = new RemoteResourceUtil();
        }
        return remoteResourceUtil;
    }

    public boolean getPatchScanStatus() {
        return patchScanStatus;
    }

    public void setPatchScanStatus(boolean patchScanStatus) {
        this.patchScanStatus = patchScanStatus;
    }

    /**
     * Asks the agent to run the patch executable for the action (PATCH_SCAN ...). A computer of a
     * remote office also gets the operation kept until its agent contacts the server.
     */
    public void executePatchExe(Long resourceId, String action, Long taskId, Integer scanType) throws Exception {
        Properties commandProps = new Properties();
        commandProps.setProperty("ACTION", action);
        commandProps.setProperty("TASK_ID", String.valueOf(taskId));
        if (scanType != null) {
            commandProps.setProperty("SCAN_TYPE", String.valueOf(scanType));
        }
        if (WANHandler.getInstance().isWANResource(resourceId)) {
            WANHandler.getInstance().addResourceOperation(resourceId, 1);
        }
        AgentRequestHandler.getInstance().sendRequest(resourceId, PATCH_EXE_REQUEST, commandProps);
        logger.log(Level.INFO, "{0} requested for resource {1}", new Object[]{action, resourceId});
    }
}
