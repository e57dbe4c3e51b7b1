package com.adventnet.sym.server.patch.task;

import com.adventnet.sym.server.patch.factory.PatchAPIFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Scheduler task of the patch-database update: hands the task properties to the sync of the
 * server's role.
 */
public class UpdateDBTask implements SchedulerExecutionInterface {

    private static Logger logger = Logger.getLogger("PatchManagementLogger");

    @Override
    public void executeTask(Properties properties) {
        logger.log(Level.INFO, "Patch DB update task started");
        PatchAPIFactoryProvider.getPatchDBSyncAPI().syncPatchDB(properties);
    }
}
