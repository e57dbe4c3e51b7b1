/*
 * Turns an add-on operation into a background scheduler job: the operation goes into the task
 * properties, and the task name and current time go into the task map. Both are handed to the
 * scheduler API, so addonsOperation returns without waiting for the job.
 */
package com.me.smp.dcm.core.addon;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The device control module's post operation: runs DCMAddonAgentStatusUpdateTask in the
 * background with the operation as OPERATION_TYPE.
 */
public class DCMAddonPostOperationTask extends AddonsPostOperationTask {
    private static Logger logger = Logger.getLogger("DCMLogger");

    @Override
    public void addonsOperation(String operationType) {
        Properties taskProps = new Properties();
        // Properties rejects null values, so a null operationType throws NullPointerException
        // here, before anything is queued.
        taskProps.setProperty("OPERATION_TYPE", operationType);
        HashMap taskInfoMap = new HashMap();
        taskInfoMap.put("taskName", "DCMAddonAgentStatusUpdateTask");
        taskInfoMap.put("schedulerTime", System.currentTimeMillis());
        logger.log(Level.INFO, "DCMAddonPostOperationTask : queuing {0}", operationType);
        ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.me.dc.server.addons.task.DCMAddonAgentStatusUpdateTask", taskInfoMap, taskProps);
    }
}
