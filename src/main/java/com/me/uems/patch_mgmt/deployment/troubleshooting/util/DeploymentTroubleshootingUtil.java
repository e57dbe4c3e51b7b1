/*
 * Decides whether deployment troubleshooting is on, compares repository parameters with stored
 * copies, and keeps per-collection rows for the troubleshooting view and report exports. The
 * on/off flag and the last seen priority time live in patch DB parameters written through
 * PatchUtil, while the limit and the repository's time are crawler parameters read through
 * EPMPatchUtil. DeploymentTSCollectionSync and DeploymentTSExportSettings rows are upserts keyed
 * by collection id, so repeated calls keep one row per collection.
 */
package com.me.uems.patch_mgmt.deployment.troubleshooting.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Deployment troubleshooting: on (patch DB parameter DEPLOYMENT_TS_ENABLED) while the managed
 * computers are no more than the repository's limit (crawler parameter tsMachineCount); the
 * collections whose troubleshooting view must be recomputed (DeploymentTSCollectionSync), how many
 * exported reports a collection keeps (DeploymentTSExportSettings) and the exports
 * (DeploymentTSExport, STATUS InProgress / Completed / Failed).
 */
public class DeploymentTroubleshootingUtil {

    private static final Logger LOGGER = Logger.getLogger("PatchMgmtLogger");
    /**
     * The two collection types that getManualOrAPDCollectionType returns.
     */
    public static final int MANUAL_COLLECTION = 1;
    public static final int APD_COLLECTION = 2;
    private static DeploymentTroubleshootingUtil instance = null;

    public static synchronized DeploymentTroubleshootingUtil getInstance() {
        if (instance == null) {
            instance = new DeploymentTroubleshootingUtil();
        }
        return instance;
    }

    public boolean isTroubleShootEnabled() {
        // parseBoolean makes a missing parameter, or any text other than true in any letter case,
        // read as off.
        return Boolean.parseBoolean(PatchUtil.getInstance().getPatchDBParameter("DEPLOYMENT_TS_ENABLED"));
    }

    /** Sets troubleshooting on or off by the managed computer count; true when the limit was known and applied. */
    public boolean enableOrDisableDeploymentTroubleShooting() {
        try {
            // A missing limit returns false and leaves the stored flag unchanged.
            String limit = EPMPatchUtil.getInstance().getPatchCrawlerParamsValue("tsMachineCount");
            if (limit == null) {
                return false;
            }
            // Counts every ManagedComputer row, since the criteria is null.
            int managed = DataAccess.get("ManagedComputer", (Criteria) null).size("ManagedComputer");
            // The limit is inclusive: with limit "500", 500 computers enable and 501 disable; a
            // non-numeric limit throws NumberFormatException, caught below, and the flag stays
            // unchanged.
            boolean enable = managed <= Integer.parseInt(limit);
            PatchUtil.getInstance().setPatchDBParam("DEPLOYMENT_TS_ENABLED", String.valueOf(enable));
            LOGGER.log(Level.INFO, "Deployment troubleshooting {0} for {1} managed computers", new Object[]{enable ? "enabled" : "disabled", managed});
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while enabling deployment troubleshooting", e);
            return false;
        }
    }

    /** Whether the repository changed the priority of the error groups since last seen. */
    public boolean checkIfPriorityChangedForTS() {
        String crawlerTime = EPMPatchUtil.getInstance().getPatchCrawlerParamsValue("EPMErrorGroupPriorityUpdatedTime");
        String knownTime = PatchUtil.getInstance().getPatchDBParameter("EPMErrorGroupPriorityUpdatedTime");
        // A missing repository time, or one equal to the stored copy, means no change.
        if (crawlerTime == null || crawlerTime.equals(knownTime)) {
            return false;
        }
        // Storing the new time makes later calls return false until the repository time changes
        // again, so each change is reported once; with no stored copy yet, the first call reports
        // a change.
        PatchUtil.getInstance().setPatchDBParam("EPMErrorGroupPriorityUpdatedTime", crawlerTime);
        return true;
    }

    /** At start, exports left running by a stop are marked failed. */
    public void reinitDeploymentTSExport() {
        try {
            // All InProgress rows are changed in memory and then written back in one update call.
            DataObject exportDO = DataAccess.get("DeploymentTSExport", new Criteria(Column.getColumn("DeploymentTSExport", "STATUS"), "InProgress", QueryConstants.EQUAL));
            Iterator rows = exportDO.getRows("DeploymentTSExport");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                row.set("STATUS", "Failed");
                exportDO.updateRow(row);
            }
            DataAccess.update(exportDO);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while resetting troubleshooting exports", e);
        }
    }

    /** 2 for a collection of an automatic deployment task, 1 for a manual one. */
    public static int getManualOrAPDCollectionType(long collectionId) {
        try {
            // Any TaskToCollection row for the collection makes it an automatic deployment
            // collection; a read failure is logged and the collection is taken as manual.
            boolean apd = !DataAccess.get("TaskToCollection", new Criteria(Column.getColumn("TaskToCollection", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL)).isEmpty();
            return apd ? APD_COLLECTION : MANUAL_COLLECTION;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while reading the type of collection " + collectionId, e);
            return MANUAL_COLLECTION;
        }
    }

    public boolean validateCollectionForCustomer(long collectionId) {
        try {
            // The collection must be related to the customer that CustomerInfoUtil reports as
            // current; a failure is logged and reads as not valid.
            Criteria crit = new Criteria(Column.getColumn("CollnToCustomerRel", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"), CustomerInfoUtil.getInstance().getCustomerId(), QueryConstants.EQUAL));
            return !DataAccess.get("CollnToCustomerRel", crit).isEmpty();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while validating collection " + collectionId, e);
            return false;
        }
    }

    /** Marks the collections for recomputing their troubleshooting view. */
    public void updatePatchDeployedForColln(int collectionType, ArrayList<Long> collections) throws Exception {
        // Each collection is read and written on its own, so an exception midway leaves the
        // earlier collections marked, the later ones not, and reaches the caller.
        for (Long collectionId : collections) {
            DataObject syncDO = DataAccess.get("DeploymentTSCollectionSync", new Criteria(Column.getColumn("DeploymentTSCollectionSync", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
            Row row = syncDO.isEmpty() ? new Row("DeploymentTSCollectionSync") : syncDO.getFirstRow("DeploymentTSCollectionSync");
            row.set("COLLECTION_ID", collectionId);
            row.set("COLLECTION_TYPE", collectionType);
            // The time is refreshed on every call, also for a row that already existed.
            row.set("UPDATED_TIME", System.currentTimeMillis());
            if (syncDO.isEmpty()) {
                syncDO.addRow(row);
                DataAccess.add(syncDO);
            } else {
                syncDO.updateRow(row);
                DataAccess.update(syncDO);
            }
        }
    }

    public void updateGeneratedReportsHistoryCount(Long collectionId, int count) throws Exception {
        DataObject settingsDO = DataAccess.get("DeploymentTSExportSettings", new Criteria(Column.getColumn("DeploymentTSExportSettings", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
        Row row = settingsDO.isEmpty() ? new Row("DeploymentTSExportSettings") : settingsDO.getFirstRow("DeploymentTSExportSettings");
        row.set("COLLECTION_ID", collectionId);
        // The count is stored as given, with no range check here.
        row.set("HISTORY_COUNT", count);
        if (settingsDO.isEmpty()) {
            settingsDO.addRow(row);
            DataAccess.add(settingsDO);
        } else {
            settingsDO.updateRow(row);
            DataAccess.update(settingsDO);
        }
    }
}
