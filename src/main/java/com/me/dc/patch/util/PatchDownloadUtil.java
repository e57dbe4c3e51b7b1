/*
 * Looks up patch and dependency-file data for downloads and hands download jobs to the scheduler.
 * fetchDownloadedPatchIdsForDepFiles uses an inner join to keep only patches that have a
 * PatchStoreLocation row. scheduleNow packs its arguments into a task map and properties for the
 * scheduler's patchPool. getFileDownloadDetailsForColln follows a collection's patches to their
 * dependency files and counts distinct files. The two lookups throw persistence exceptions to the
 * caller, while scheduleNow logs and swallows them.
 */
package com.me.dc.patch.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Downloads of patches and their dependency files (PatchToDepFiles) from the API: starting a
 * download now as an asynchronous task, the patches in the store that use given files
 * (PatchStoreLocation), and the failed file downloads of a collection's patches
 * (DeploymentFileDetails with an error code).
 */
public class PatchDownloadUtil {

    private static final Logger LOGGER = Logger.getLogger("PatchDownloadLogger");
    /**
     * The class name passed to executeAsynchronously as the task to run.
     */
    public static final String DOWNLOAD_TASK_CLASS = "com.adventnet.sym.server.patch.task.PatchDownloadTask";
    private static PatchDownloadUtil instance = null;

    public static synchronized PatchDownloadUtil getInstance() {
        if (instance == null) {
            instance = new PatchDownloadUtil();
        }
        return instance;
    }

    /**
     * Returns the distinct ids of patches that use any of the given files and have a store
     * location. For example, files 7 and 8 both used by patch 100 give {100}.
     */
    public Set<Long> fetchDownloadedPatchIdsForDepFiles(List<Long> fileIds) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("PatchToDepFiles"));
        query.addJoin(new Join("PatchToDepFiles", "PatchStoreLocation", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN));
        // Only PatchToDepFiles columns are selected; the join to PatchStoreLocation only filters
        // rows.
        query.addSelectColumn(Column.getColumn("PatchToDepFiles", "*"));
        query.setCriteria(new Criteria(Column.getColumn("PatchToDepFiles", "FILE_ID"), fileIds.toArray(), QueryConstants.IN));
        Set<Long> patchIds = new HashSet<>();
        Iterator rows = DataAccess.get(query).getRows("PatchToDepFiles");
        while (rows.hasNext()) {
            // PATCHID must come back as a Long, or this cast throws ClassCastException.
            patchIds.add((Long) ((Row) rows.next()).get("PATCHID"));
        }
        return patchIds;
    }

    /** Starts downloading the patches now; operationType 3 is a download, isForce downloads again. */
    public void scheduleNow(ArrayList<Long> patchIds, String operationType, String isForce, Long customerId, Long userId) {
        try {
            // taskInfo holds the scheduling data (task name and a start time of now); taskProps
            // holds the arguments passed to the task.
            HashMap taskInfo = new HashMap();
            taskInfo.put("taskName", "PatchDownloadTask");
            taskInfo.put("schedulerTime", System.currentTimeMillis());
            Properties taskProps = new Properties();
            taskProps.put("patchIDs", patchIds);
            taskProps.put("OPERATION_TYPE", operationType);
            taskProps.put("isForce", isForce);
            // Properties is a Hashtable, which rejects null values, so customer and user are put
            // only when present.
            if (customerId != null) {
                taskProps.put("customerID", customerId);
            }
            if (userId != null) {
                taskProps.put("userID", userId);
            }
            // Queued on the scheduler's patchPool. The call does not wait for the download, and a
            // failure to queue is only logged, so the caller gets no signal.
            ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(DOWNLOAD_TASK_CLASS, taskInfo, taskProps, "patchPool");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while starting the download of " + patchIds, e);
        }
    }

    /** FILE_DLOAD_FAIL: the dependency files of the collection's patches whose download failed. */
    public JSONObject getFileDownloadDetailsForColln(long collectionId, boolean onlyFailed) throws Exception {
        // Joins collection to patches, patches to dependency files, and files to download details.
        // A file shared by several patches of the collection therefore yields several rows.
        SelectQuery query = new SelectQueryImpl(Table.getTable("CollectionToPatch"));
        query.addJoin(new Join("CollectionToPatch", "PatchToDepFiles", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN));
        query.addJoin(new Join("PatchToDepFiles", "DeploymentFileDetails", new String[]{"FILE_ID"}, new String[]{"FILE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("DeploymentFileDetails", "*"));
        query.addSelectColumn(Column.getColumn("PatchToDepFiles", "*"));
        query.addSelectColumn(Column.getColumn("CollectionToPatch", "*"));
        query.setCriteria(new Criteria(Column.getColumn("CollectionToPatch", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
        // The sets count each FILE_ID once, however many rows repeat it.
        Set<Object> failed = new HashSet<>();
        Set<Object> all = new HashSet<>();
        Iterator rows = DataAccess.get(query).getRows("DeploymentFileDetails");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            all.add(row.get("FILE_ID"));
            Object errorCode = row.get("ERROR_CODE");
            // A file counts as failed when ERROR_CODE is present and non-zero; null or 0 means no
            // failure. A file that fails in any of its rows is counted as failed.
            if (errorCode != null && ((Number) errorCode).intValue() != 0) {
                failed.add(row.get("FILE_ID"));
            }
        }
        // For example, file 7 with error 0, file 8 with error 5, and file 8 again from a second
        // patch give FILE_DLOAD_FAIL 1 and, when onlyFailed is false, FILE_COUNT 2.
        JSONObject details = new JSONObject().put("FILE_DLOAD_FAIL", failed.size());
        if (!onlyFailed) {
            details.put("FILE_COUNT", all.size());
        }
        return details;
    }
}
