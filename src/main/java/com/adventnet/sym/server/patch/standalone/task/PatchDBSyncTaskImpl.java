package com.adventnet.sym.server.patch.standalone.task;

import com.adventnet.sym.server.patch.factory.PatchDBSyncTask;
import com.adventnet.sym.server.patch.task.CustomerDBSyncTask;
import com.adventnet.sym.server.patch.task.PatchDBSyncBean;
import com.adventnet.sym.server.patch.task.StaticDBSyncTask;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Patch-database sync of a standalone server: the static (server-wide) sync from the repository,
 * then, unless it was skipped, the per-customer post-sync.
 */
public class PatchDBSyncTaskImpl implements PatchDBSyncTask {

    private static Logger logger = Logger.getLogger("PatchManagementLogger");

    @Override
    public void syncPatchDB(Properties taskprops) {
        try {
            StaticDBSyncTask staticDBSyncTask = new StaticDBSyncTask();
            PatchDBSyncBean dbSyncProps = staticDBSyncTask.updateTaskDetailsPreDownload(taskprops);
            dbSyncProps = staticDBSyncTask.performStaticSync(dbSyncProps);
            if (dbSyncProps.getStaticSyncSkipped()) {
                logger.log(Level.INFO, "Static patch DB sync skipped, customer sync not performed");
                return;
            }
            dbSyncProps = new CustomerDBSyncTask().performCustomerSpecificSync(dbSyncProps);
            logger.log(Level.INFO, "Patch DB sync completed with status {0}", dbSyncProps.getExecutionStatus());
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while syncing the patch DB", ex);
        }
    }

    /** A sync started on the repository's request, run as the system user. */
    @Override
    public void forceSync() {
        Properties taskprops = new Properties();
        taskprops.put("userName", "DC-SYSTEM-USER");
        syncPatchDB(taskprops);
    }
}
