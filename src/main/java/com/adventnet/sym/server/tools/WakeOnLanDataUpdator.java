/*
 * Both methods look the task up by TASK_ID in TaskDetails and let persistence errors propagate to
 * the caller. The first method turns a task that is not SCHEDULED into the resource ids of its
 * collection. The second takes such a list and writes STATUS back to SCHEDULED, and does nothing
 * when the list is null or empty.
 */
package com.adventnet.sym.server.tools;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The computers a collection's Wake-on-LAN task (WolTaskExecutor) has still to wake: while the
 * task is no longer SCHEDULED, the computers of its collection (CollnToResources) are not covered,
 * and rescheduling sets it SCHEDULED again for them.
 */
public class WakeOnLanDataUpdator {
    private static Logger logger = Logger.getLogger("WakeonLanLogger");
    private static WakeOnLanDataUpdator wakeOnLanDataUpdator = null;

    public static synchronized WakeOnLanDataUpdator getInstance() {
        if (wakeOnLanDataUpdator == null) {
            wakeOnLanDataUpdator = new WakeOnLanDataUpdator();
        }
        return wakeOnLanDataUpdator;
    }

    /**
     * Returns an empty list when the task is missing, is still SCHEDULED, or has no linked
     * collection. Otherwise it returns every RESOURCE_ID of the linked collection, so a task that
     * is not SCHEDULED, for a collection of three computers, yields three ids.
     */
    public ArrayList getWOLNotScheduledComputers(long taskId) throws Exception {
        ArrayList resourceList = new ArrayList();
        DataObject taskDO = DataAccess.get("TaskDetails", new Criteria(Column.getColumn("TaskDetails", "TASK_ID"), taskId, QueryConstants.EQUAL));
        if (taskDO.isEmpty() || "SCHEDULED".equals(taskDO.getFirstValue("TaskDetails", "STATUS"))) {
            return resourceList;
        }
        DataObject relDO = DataAccess.get("CollnToWOLTaskRel", new Criteria(Column.getColumn("CollnToWOLTaskRel", "TASK_ID"), taskId, QueryConstants.EQUAL));
        if (!relDO.isEmpty()) {
            // If several relation rows link the task to collections, only the first one is used.
            Object collectionId = relDO.getFirstValue("CollnToWOLTaskRel", "COLLECTION_ID");
            Iterator rows = DataAccess.get("CollnToResources", new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL)).getRows("CollnToResources");
            while (rows.hasNext()) {
                resourceList.add(((Row) rows.next()).get("RESOURCE_ID"));
            }
        }
        return resourceList;
    }

    /**
     * The resource list only gates the update and sizes the log line, and collectionId appears
     * only in the log; a missing task is skipped without a message.
     */
    public void reConfigureScheduleForNextTZ(ArrayList resourceList, long collectionId, long taskId) throws Exception {
        if (resourceList == null || resourceList.isEmpty()) {
            return;
        }
        DataObject taskDO = DataAccess.get("TaskDetails", new Criteria(Column.getColumn("TaskDetails", "TASK_ID"), taskId, QueryConstants.EQUAL));
        if (!taskDO.isEmpty()) {
            Row row = taskDO.getFirstRow("TaskDetails");
            row.set("STATUS", "SCHEDULED");
            taskDO.updateRow(row);
            DataAccess.update(taskDO);
            logger.log(Level.INFO, "WOL task {0} of collection {1} rescheduled for {2} computers", new Object[]{taskId, collectionId, resourceList.size()});
        }
    }
}
