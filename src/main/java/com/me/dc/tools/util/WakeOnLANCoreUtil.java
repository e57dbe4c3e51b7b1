package com.me.dc.tools.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.sym.server.tools.WolTaskExecutor;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;

import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Wake-on-LAN timing shared by the deployments that wake computers before they run, and removal
 * of a collection's WOL task when its deployment changes.
 */
public class WakeOnLANCoreUtil {

    private static final Logger LOGGER = Logger.getLogger("WakeonLanLogger");

    /** Offset of the server's time zone from UTC now, in milliseconds. */
    public static long getServerOffsetTime() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis());
    }

    /** Deletes the collection's WOL task (CollnToWOLTaskRel, its schedule and TaskDetails row). */
    public static void deleteWOLTasks(Long collectionId) throws Exception {
        Long taskId = WolTaskExecutor.gettaskID(collectionId);
        if (taskId != null) {
            SchedulerInfo.getInstance().removeScheduleForTask(taskId);
            DataAccess.delete(new Criteria(Column.getColumn("CollnToWOLTaskRel", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
            DataAccess.delete(new Criteria(Column.getColumn("TaskDetails", "TASK_ID"), taskId, QueryConstants.EQUAL));
            LOGGER.log(Level.INFO, "WOL task {0} of collection {1} deleted", new Object[]{taskId, collectionId});
        }
    }
}
