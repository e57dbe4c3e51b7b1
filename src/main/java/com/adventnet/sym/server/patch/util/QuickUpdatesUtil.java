/*
 * Syncs the av-details module from the repository and handles the steps around it. A gate allows
 * the sync only after a successful full update. After the sync, customers get a metadata timestamp
 * bump, and newly released patches found by a query are downloaded. The quick-update frequency is
 * read and formatted. The gate reads LAST_UPDATE_STATUS, and a quick sync writes
 * LAST_QUICK_UPDATE_TIME, through the same PatchUtil parameter store. Errors in the sync, customer
 * and download steps are logged, not thrown.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.crawler.util.SyncModule;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.patch.task.UpdateDBTaskUtil;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Quick updates: antivirus definition updates synced from the repository between full patch
 * database syncs (module "av-details"), on the quick-update schedule.
 */
public class QuickUpdatesUtil {
    private static Logger logger = Logger.getLogger("PatchManagementLogger");

    /**
     * Quick updates run on top of a good full sync only.
     */
    public static boolean allowQuickUpdates() {
        // Exact match on the stored status key, so a missing parameter or any other status gives
        // false.
        return "dc.common.SUCCESS".equals(PatchUtil.getInstance().getPatchReportParameter("LAST_UPDATE_STATUS"));
    }

    /**
     * Syncs the definition module: 0 changed, 1 already in sync, other values a failure.
     */
    public int staticAVSync(boolean isQuickUpdate) {
        // Returned unchanged when anything before or inside the sync throws, so callers see this
        // value rather than an exception.
        int status = 10008;
        try {
            SyncModule.setAVTempFolder("AVDBUpdate");
            DBSyncHandler syncHandler = DBSyncHandler.getInstance();
            syncHandler.initSynchHnd("AVDBUpdate");
            // The sync reads the temp folder back from SyncModule, the same folder name the
            // handler was initialised with just above.
            status = syncHandler.synchorinizeModule("av-details", SyncModule.getAVTempFolder());
            // Recorded only for quick updates whose sync returned 0; other statuses leave the last
            // quick-update time as it was.
            if (isQuickUpdate && status == 0) {
                PatchUtil.getInstance().updatePatchReportParameter("LAST_QUICK_UPDATE_TIME", String.valueOf(System.currentTimeMillis()));
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while syncing definition updates", e);
        } finally {
            // Cleared in finally, so the temp folder setting is reset after both success and
            // failure.
            SyncModule.clearAVTempFolder();
        }
        return status;
    }

    /**
     * After the definitions changed, each customer's agents get the new scan resources.
     */
    public void customerAVSync() {
        try {
            DCMetaDataUtil dcmetautil = DCMetaDataUtil.getInstance();
            // Stores the current time in whole seconds, for example 125999 ms becomes "125", as
            // the PatchResources value.
            dcmetautil.addOrUpdateMetaDataParam("PatchResources", String.valueOf(System.currentTimeMillis() / 1000L));
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while updating customers after definition sync", e);
        }
    }

    /**
     * Downloads the Windows definition patches released after the given time.
     */
    public static void downloadAVUpdates(long windowsLastReleaseTime) {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("PatchDetails"));
            query.addJoin(new Join("PatchDetails", "PMPatchType", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("PatchDetails", "PATCHID"));
            query.addSelectColumn(Column.getColumn("PMPatchType", "PATCHID"));
            // Keeps patches released strictly after the given time whose PMPatchType row has
            // PLATFORM_ID 1 and TYPE 4; the inner join drops patches that have no PMPatchType row.
            query.setCriteria(new Criteria(Column.getColumn("PatchDetails", "RELEASEDTIME"), windowsLastReleaseTime, QueryConstants.GREATER_THAN)
                    .and(new Criteria(Column.getColumn("PMPatchType", "PLATFORM_ID"), 1, QueryConstants.EQUAL))
                    .and(new Criteria(Column.getColumn("PMPatchType", "TYPE"), 4, QueryConstants.EQUAL)));
            ArrayList patchIds = new ArrayList();
            Iterator rows = DataAccess.get(query).getRows("PatchDetails");
            while (rows.hasNext()) {
                patchIds.add(((Row) rows.next()).get("PATCHID"));
            }
            // The download task starts only when at least one patch matched, and runs as
            // DC-SYSTEM-USER.
            if (!patchIds.isEmpty()) {
                UpdateDBTaskUtil.startDloadFailedPatchDownload(patchIds, "DC-SYSTEM-USER");
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while downloading definition updates", e);
        }
    }

    /**
     * The quick-update frequency in minutes, null when none is set.
     */
    public static String getQuickSchedulerTime() {
        return PatchUtil.getInstance().getPatchDBParameter("QUICK_SCHEDULER_TIME");
    }

    /**
     * Minutes as hours and minutes: "90" gives "1 hr 30 mins", "60" gives "1 hr", "45" gives
     * "45 mins".
     */
    public static String getSchedulerHrsMinsCalc(String minutesStr) {
        // Spaces around the number are trimmed before parsing; a non-numeric string throws
        // NumberFormatException to the caller.
        int minutes = Integer.parseInt(minutesStr.trim());
        int hours = minutes / 60;
        int remaining = minutes % 60;
        StringBuilder text = new StringBuilder();
        if (hours > 0) {
            text.append(hours).append(hours == 1 ? " hr" : " hrs");
        }
        // Minutes are shown when some are left or when there are no hours, so "0" gives "0 mins"
        // and "1" gives "1 min"; the separating space is added only after an hours part.
        if (remaining > 0 || hours == 0) {
            text.append(text.length() > 0 ? " " : "").append(remaining).append(remaining == 1 ? " min" : " mins");
        }
        return text.toString();
    }
}
