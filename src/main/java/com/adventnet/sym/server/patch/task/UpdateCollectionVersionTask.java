/*
 * Builds the set of deployment collection IDs to bump from up to three task properties: failed
 * patch IDs, failed dependency file IDs mapped to their patches, and one named collection. When
 * none of the three is present, it takes every collection linked to an APD task. It then bumps all
 * of them in a single ConfigHandler call. Each ID lookup goes through the values helper, which
 * reads one column from every matching row.
 */
package com.adventnet.sym.server.patch.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.config.ConfigHandler;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Moves the version of the deployment collections that hold patches or dependency files whose
 * download had failed, and of the collection named, so their targets fetch them again. Queued
 * with nothing named (after a DB sync), it moves the versions of all APD collections.
 */
public class UpdateCollectionVersionTask implements SchedulerExecutionInterface {
    private static Logger logger = Logger.getLogger("PatchManagementLogger");

    public void executeTask(Properties props) {
        try {
            // The LinkedHashSet drops duplicate IDs reached by several routes and keeps them in
            // discovery order.
            LinkedHashSet<Long> collections = new LinkedHashSet<Long>();
            ArrayList patchIds = new ArrayList();
            Object failedPatches = props.get("failedPatches");
            if (failedPatches instanceof List) {
                // Entries that are not maps are added as they are, taken to be patch IDs.
                for (Object patch : (List) failedPatches) {
                    // An uploaded binary names its patch as {patchId, languageId}.
                    patchIds.add(patch instanceof Map ? Long.valueOf(((Map) patch).get("patchId").toString()) : patch);
                }
            }
            Object failedFiles = props.get("failedFiles");
            if (failedFiles instanceof List && !((List) failedFiles).isEmpty()) {
                // Turns failed dependency file IDs into the IDs of the patches that need them; an
                // empty list is skipped so no IN query is built from nothing.
                patchIds.addAll(values("PatchDependencies", new Criteria(Column.getColumn("PatchDependencies", "DEPENDENCYID"), ((List) failedFiles).toArray(), QueryConstants.IN), "PATCHID"));
            }
            // This guard avoids an IN criteria with an empty value array.
            if (!patchIds.isEmpty()) {
                collections.addAll(values("CollectionToPatch", new Criteria(Column.getColumn("CollectionToPatch", "PATCHID"), patchIds.toArray(), QueryConstants.IN), "COLLECTION_ID"));
            }
            Object collectionID = props.get("collectionID");
            if (collectionID != null && !collectionID.toString().isEmpty()) {
                collections.add(Long.valueOf(collectionID.toString()));
            }
            // The fallback needs all three keys absent; an empty failedPatches list counts as
            // present, so it blocks the fallback and can leave nothing to update.
            if (failedPatches == null && failedFiles == null && collectionID == null) {
                ArrayList apdTasks = values("APDTasks", null, "TASK_ID");
                if (!apdTasks.isEmpty()) {
                    collections.addAll(values("TaskToCollection", new Criteria(Column.getColumn("TaskToCollection", "TASK_ID"), apdTasks.toArray(), QueryConstants.IN), "COLLECTION_ID"));
                }
            }
            // This drops a null that a row with an empty COLLECTION_ID may have added.
            collections.remove(null);
            logger.log(Level.INFO, "Updating the version of collections {0}", collections);
            if (!collections.isEmpty()) {
                ConfigHandler.getInstance().updateVersionsAndGenerateXml(new ArrayList(collections));
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while updating the collection version", e);
        }
    }

    /**
     * Collects one column from every row of the table that matches; a null criteria matches all
     * rows.
     */
    private static ArrayList values(String table, Criteria criteria, String column) throws Exception {
        ArrayList values = new ArrayList();
        Iterator rows = DataAccess.get(table, criteria).getRows(table);
        while (rows.hasNext()) {
            values.add(((Row) rows.next()).get(column));
        }
        return values;
    }
}
