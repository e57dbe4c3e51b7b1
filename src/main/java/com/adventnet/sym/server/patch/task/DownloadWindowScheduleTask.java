/*
 * Starts one download task for the patches whose store location is in the download-requested state
 * and that are not superseded, then asks PatchDownloadUtil to schedule the next window. On each
 * call the query, the task start and the rescheduling run in that order.
 */
package com.adventnet.sym.server.patch.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.patch.util.PatchConstants;
import com.adventnet.sym.server.patch.util.PatchDownloadUtil;
import com.adventnet.sym.server.taskengine.DCTaskExecutor;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs when a download window opens (the one-time patchDownloadSchedule of PatchDownloadUtil):
 * starts the download of the patches waiting for the window (status 246) and schedules the next
 * window.
 */
public class DownloadWindowScheduleTask implements SchedulerExecutionInterface {

    private static Logger logger = Logger.getLogger("PatchManagementLogger");

    @Override
    public void executeTask(Properties properties) {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("PatchStoreLocation"));
            query.addJoin(new Join("PatchStoreLocation", "Patch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN));
            // Superseded patches (ISSUPERCEDED not 0) stay in the requested state and this window
            // does not download them.
            query.setCriteria(new Criteria(Column.getColumn("PatchStoreLocation", "STATUS_ID"), PatchConstants.PATCH_DOWNLOAD_REQUESTED, QueryConstants.EQUAL).and(new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), 0, QueryConstants.EQUAL)));
            // Only PATCHID is needed; the ids are read from the Patch rows of the result.
            query.addSelectColumn(Column.getColumn("Patch", "PATCHID"));
            DataObject dataObject = DataAccess.get(query);
            ArrayList patchList = new ArrayList();
            for (Iterator rows = dataObject.getRows("Patch"); rows.hasNext(); ) {
                patchList.add(((Row) rows.next()).get("PATCHID"));
            }
            // When no patch is waiting, no task is started, but the next window is still
            // scheduled.
            if (!patchList.isEmpty()) {
                Properties prop = new Properties();
                // operationType, downloadAgain and userName match the properties of the
                // missing-patch download task, so both start the same kind of download.
                prop.put("operationType", 3);
                prop.put("downloadAgain", "false");
                prop.put("patches", patchList);
                prop.put("userName", "DC-SYSTEM-USER");
                Long taskId = new DCTaskExecutor().executeNow(prop);
                logger.log(Level.INFO, "Download of patches waiting for the window " + patchList + " started as task " + taskId);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while starting the downloads of the window", ex);
        }
        // Kept outside the try so that a failed query or task start still schedules the next
        // window; without it the chain of one-time schedules would end here.
        PatchDownloadUtil.getInstance().createPatchDownloadTaskBasedOnWindow(false);
    }
}
