/*
 * Runs the Linux offline metadata download from the scheduler, but only when three conditions
 * hold: no database sync is flagged as running, no earlier offline download is flagged as running,
 * and the util reports the download applicable. Otherwise it logs which flag blocked the run. Any
 * exception resets the offline_task_inprogress crawler param to "false" and is logged.
 */
package com.me.uems.patch_mgmt.downloads.onpremises.offlinemeta.task;

import com.adventnet.sym.server.crawler.DBCrawlerSyncUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.uems.patch_mgmt.downloads.onpremises.offlinemeta.utils.LinuxOfflineMetaUtil;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LinuxOfflineMetaTask implements SchedulerExecutionInterface{
    private static final Logger logger = Logger.getLogger("OfflineMetaDownloadLogger");
    @Override
    public void executeTask(Properties taskProps) {
        try {
            logger.log(Level.INFO, "LinuxOfflineMetaTask Invoked");
            String syncInProgress = DBCrawlerSyncUtil.getStaticCrawlerParam("sql_sync_inprogress");
            String offlineTaskInProgress = PatchUtil.getCrawlerParam("offline_task_inprogress");
            boolean isApplicable = LinuxOfflineMetaUtil.getInstance().isOfflineMetaDownloadApplicable();
            // A null offline_task_inprogress counts as idle, the same as "false". Any other value
            // blocks the download, not only "true".
            if (!("true".equals(syncInProgress)) && (offlineTaskInProgress == null || offlineTaskInProgress.equals("false")) && isApplicable) {
                LinuxOfflineMetaUtil.getInstance().downloadOfflineMeta(taskProps);
            } else {
                // When the only blocker is isApplicable being false, neither message below is
                // logged.
                if("true".equals(syncInProgress)){logger.log(Level.INFO,"DBSync in progress");}
                if("true".equals(offlineTaskInProgress)){logger.log(Level.INFO,"Offline meta download is in-progress");}
            }
            logger.log(Level.INFO, "LinuxOfflineMetaTask Completed");
        } catch (Exception e) {
            // Clearing the flag here keeps a failed run from blocking every later scheduled run.
            PatchUtil.updateCrawlerParam("offline_task_inprogress", "false");
            logger.log(Level.SEVERE, "Exception in LinuxOfflineMetaTask.executeTask", e);
        }
    }
}
