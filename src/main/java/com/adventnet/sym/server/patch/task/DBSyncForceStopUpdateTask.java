/*
 * A scheduler task that starts a DB sync update through a new DBSyncUtil and logs before and
 * after. It does not read the properties passed in by the scheduler.
 */
package com.adventnet.sym.server.patch.task;

import com.me.dc.patch.core.utils.DBSyncUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DBSyncForceStopUpdateTask implements SchedulerExecutionInterface{

    static Logger logger = Logger.getLogger("PatchManagementLogger");
    
    @Override
    public void executeTask(Properties properties) {
        logger.log(Level.INFO, "File change detected. Going to see whether force stop/sync operation is required.");
        DBSyncUtil dbSyncUtil = new DBSyncUtil();
        // The completion message is logged only after initiateUpdate returns.
        dbSyncUtil.initiateUpdate(); 
        logger.log(Level.INFO, "DBSync Force Stop Update operation completed successfully.");    
    }
    
}
