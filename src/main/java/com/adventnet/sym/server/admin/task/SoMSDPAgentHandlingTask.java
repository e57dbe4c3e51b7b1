package com.adventnet.sym.server.admin.task;

import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Run by class name when the help desk answers that its asset licence is exceeded, with the
 * computers (RESOURCES) whose data it refused. No file says what else it does: it logs them.
 */
public class SoMSDPAgentHandlingTask implements SchedulerExecutionInterface {

    private static Logger logger = Logger.getLogger("SDPIntegrationLog");

    @Override
    public void executeTask(Properties taskProps) {
        logger.log(Level.INFO, "SoMSDPAgentHandlingTask: help desk licence exceeded for resources {0}", taskProps.get("RESOURCES"));
    }
}
