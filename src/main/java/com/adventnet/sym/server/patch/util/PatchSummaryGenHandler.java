/*
 * Picks which managed resources need their patch summaries regenerated and drives that work,
 * either for everything changed since the last run or for one resource, collection, custom group
 * or set of patches. Each entry point builds a list of two-element long arrays, resource ID then
 * customer ID, and hands it to initiateResourceAndDeploymentSummaryGen. That method batches the
 * list per customer for PatchSummaryUtil, then may run the deployment summary and a per-customer
 * patch status update. On the scheduled path, initiateSummaryGen has fetchValidResourceId read the
 * stored last generation time before setResourceSummaryGenInterval overwrites it, so the two calls
 * must stay in that order. State carried between runs lives in the report details read and written
 * through PatchResourceSummaryUtil, and each initiate method logs and swallows its own exceptions.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.patch.report.PatchReportHandler;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PatchSummaryGenHandler {
    /**
     * Shared by all methods; failures are logged at SEVERE with the name held in sourceClass.
     */
    private static Logger logger;
    private static String sourceClass;
    /**
     * Lazily created single instance; the constructor is private, so getInstance is the only way
     * to obtain one.
     */
    private static PatchSummaryGenHandler patchSummaryGenHandler;
    
    static {
        logger = Logger.getLogger("PatchSummaryLogger");
        sourceClass = "PatchSummaryGenHandler";
        patchSummaryGenHandler = null;
    }
    
    private PatchSummaryGenHandler() {
    }
    
    /**
     * Creates the instance on the first call and returns that same instance on later calls.
     */
    public static PatchSummaryGenHandler getInstance() {
        if (PatchSummaryGenHandler.patchSummaryGenHandler == null) {
            PatchSummaryGenHandler.patchSummaryGenHandler = new PatchSummaryGenHandler();
        }
        return PatchSummaryGenHandler.patchSummaryGenHandler;
    }
    
    public void initiateSummaryGen(final Boolean isOnlySummaryGen, final Properties props) {
        final String methodName = "initiateSummaryGen";
        try {
            // Works on a copy, so adding SCHEDULER_START_TIME leaves the props passed to
            // initiateResourceAndDeploymentSummaryGen unchanged; a start time already supplied by
            // the caller is kept.
            final Properties intervalProps = new Properties();
            intervalProps.putAll(props);
            intervalProps.putIfAbsent("SCHEDULER_START_TIME", System.currentTimeMillis());
            // Must run before setResourceSummaryGenInterval, which overwrites the
            // LastSummaryGenTime this call reads. If it throws, control jumps to the catch below
            // and the new time is never stored.
            final List<long[]> resourceList = this.fetchValidResourceId();
            // Stored even when no resource qualifies, so the next run compares against this run's
            // start time.
            this.setResourceSummaryGenInterval(intervalProps);
            // An empty list skips generation here, while the other entry points always call
            // through, even with an empty list.
            if (resourceList.size() > 0) {
                this.initiateResourceAndDeploymentSummaryGen(resourceList, isOnlySummaryGen, props);
            }
        }
        catch (Exception e) {
            PatchSummaryGenHandler.logger.log(Level.SEVERE, "Exception in: " + PatchSummaryGenHandler.sourceClass + " : " + "initiateSummaryGen" + " : ", e);
        }
    }
    
    /**
     * Flags in properties: isScan and triggerDeploymentSummary default to true and must be Boolean
     * objects, isOnlyDeploymentSummary may be a Boolean or its text, and noUpdatePatchReport must
     * be text. A value of another type raises a ClassCastException that the catch logs, ending the
     * run; a null isOnlySummaryGen fails the same way when it is unboxed.
     */
    public void initiateResourceAndDeploymentSummaryGen(final List<long[]> resourceList, final Boolean isOnlySummaryGen, final Properties properties) {
        final String methodName = "initiateResourceAndDeploymentSummaryGen";
        try {
            PatchSummaryGenHandler.logger.log(Level.INFO, "{0}, Properties: {1}", new Object[] { methodName, properties.toString() });
            Boolean isScan = (Boolean)properties.getOrDefault("isScan", true);
            final Boolean isDeploymentSummary = (Boolean)properties.getOrDefault("triggerDeploymentSummary", true);
            final Boolean isOnlyDeploymentSummary = Boolean.valueOf(String.valueOf(properties.getOrDefault("isOnlyDeploymentSummary", false)));
            final Long startTime = System.currentTimeMillis();
            // Forcing isScan skips the batch summary below and also keeps the status update branch
            // from running, so only the deployment summary can run. Example:
            // isOnlyDeploymentSummary true, isOnlySummaryGen false, triggerDeploymentSummary true
            // gives just the resourceDeploymentSummaryInitiator call.
            if (isOnlyDeploymentSummary) {
                isScan = true;
            }
            if (isScan && !isOnlyDeploymentSummary) {
                // Each customer's resources go out in batches of at most 500 IDs, each batch to a
                // new PatchSummaryUtil together with its customer ID.
                final Map<Long, List<List<Long>>> cusToResBatchList = this.splitResourceCXWiseIntoBatches(resourceList, 500);
                for (final Map.Entry<Long, List<List<Long>>> cusToResEntry : cusToResBatchList.entrySet()) {
                    for (final List<Long> resBatch : cusToResEntry.getValue()) {
                        // The cast holds because splitResourceCXWiseIntoBatches builds every batch
                        // as an ArrayList; changing the list type there would break this line.
                        new PatchSummaryUtil().summaryGenerationForResource((ArrayList<Long>)resBatch, cusToResEntry.getKey());
                    }
                }
            }
            // The deployment summary and status update run only when more than summary generation
            // was asked for.
            if (!isOnlySummaryGen) {
                if (isDeploymentSummary) {
                    // Receives the whole unbatched list and the caller's properties.
                    new ResourceDeploymentSummaryGenHandler().resourceDeploymentSummaryInitiator(resourceList, properties);
                }
                // Runs only when no scan summary was generated above; resources are regrouped by
                // customer, without batching, for PatchReportHandler.
                if (!isScan) {
                    final HashMap<Long, ArrayList<Long>> cusToRes = new HashMap<Long, ArrayList<Long>>();
                    for (final long[] res : resourceList) {
                        // The first resource of a customer gets a fresh list, which put stores;
                        // later resources add to the list already in the map.
                        final ArrayList<Long> resList = cusToRes.getOrDefault(res[1], new ArrayList<Long>());
                        resList.add(res[0]);
                        cusToRes.put(res[1], resList);
                    }
                    final Boolean noUpdatePatchReport = Boolean.valueOf((String)properties.getOrDefault("noUpdatePatchReport", "false"));
                    if (!noUpdatePatchReport) {
                        for (final Map.Entry<Long, ArrayList<Long>> map : cusToRes.entrySet()) {
                            // Written into the caller's properties and overwritten per customer,
                            // so after the loop they hold the last customer's values and the
                            // caller sees them.
                            properties.put("customerId", map.getKey());
                            properties.put("RESOURCE_LIST", map.getValue());
                            PatchSummaryGenHandler.logger.log(Level.INFO, "Generating patch summary after again as only approved patches considered for health ");
                            new PatchReportHandler().updatePatchStatus(properties);
                        }
                    }
                }
            }
            // The elapsed time covers whichever steps ran, and is logged alongside the input size.
            final Long endTime = System.currentTimeMillis();
            PatchSummaryGenHandler.logger.log(Level.INFO, "Time taken (ms): " + (endTime - startTime) + ", total res: " + resourceList.size());
        }
        catch (Exception e) {
            PatchSummaryGenHandler.logger.log(Level.SEVERE, "Exception in: " + PatchSummaryGenHandler.sourceClass + " : " + "initiateResourceAndDeploymentSummaryGen" + " : ", e);
        }
    }
    
    /**
     * Returns silently when either ID is null. Unlike the query-based entry points, no managed
     * status check is made; isOnlySummaryGen is passed as false so the deployment steps may run.
     */
    public void initiateResourceAndDeploymentSummaryForResourceID(final Long resourceID, final Long customerID, final Properties pros) {
        final String methodName = "initiateResourceAndDeploymentSummaryForResourceID";
        try {
            if (resourceID == null || customerID == null) {
                return;
            }
            PatchSummaryGenHandler.logger.log(Level.INFO, "Initiating RDS for ResourceID: {0}", new Object[] { resourceID });
            final List resList = new ArrayList();
            // Same resource ID, customer ID layout that the other entry points build.
            resList.add(new long[] { resourceID, customerID });
            this.initiateResourceAndDeploymentSummaryGen(resList, false, pros);
        }
        catch (Exception e) {
            PatchSummaryGenHandler.logger.log(Level.SEVERE, "Exception in: " + PatchSummaryGenHandler.sourceClass + " : " + "initiateResourceAndDeploymentSummaryForResourceID" + " : ", e);
        }
    }
    
    public void initiateResourceAndDeploymentSummaryForCollectionID(final Long collectionID, final Boolean isOnlySummaryGen, final Properties props) {
        final String methodName = "initiateResourceAndDeploymentSummaryForCollectionID";
        try {
            PatchSummaryGenHandler.logger.log(Level.INFO, "Initiating RDS for collectionID: {0}, isOnlySummaryGen: {1} ", new Object[] { collectionID, isOnlySummaryGen });
            // Selects resources in the collection whose ManagedComputer row has MANAGED_STATUS 61;
            // the inner joins drop resources without such a row.
            final SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CollnToResources"));
            selectQuery.addSelectColumn(new Column("CollnToResources", "COLLECTION_ID"));
            selectQuery.addSelectColumn(new Column("Resource", "RESOURCE_ID"));
            selectQuery.addSelectColumn(new Column("Resource", "CUSTOMER_ID"));
            selectQuery.addJoin(new Join("CollnToResources", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("CollnToResources", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            Criteria criteria = new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), (Object)collectionID, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), (Object)61, QueryConstants.EQUAL));
            selectQuery.setCriteria(criteria);
            final DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            final List<long[]> resList = new ArrayList<long[]>();
            // An empty result still reaches initiateResourceAndDeploymentSummaryGen with an empty
            // list, where the batching and regrouping loops do nothing but the deployment summary
            // initiator may still be called.
            if (dataObject != null && !dataObject.isEmpty()) {
                final Iterator iterator = dataObject.getRows("Resource");
                while (iterator.hasNext()) {
                    final Row row = (Row)iterator.next();
                    final long[] resToCus = new long[2];
                    // Casting to Long and unboxing assumes both columns are non-null; a null
                    // raises an exception that the catch logs, skipping the whole collection.
                    resToCus[0] = (Long)row.get("RESOURCE_ID");
                    resToCus[1] = (Long)row.get("CUSTOMER_ID");
                    resList.add(resToCus);
                }
            }
            this.initiateResourceAndDeploymentSummaryGen(resList, isOnlySummaryGen, props);
        }
        catch (Exception e) {
            PatchSummaryGenHandler.logger.log(Level.SEVERE, "Exception in: " + PatchSummaryGenHandler.sourceClass + " : " + "initiateResourceAndDeploymentSummaryForCollectionID" + " : ", e);
        }
    }
    
    public void initiateResourceAndDeploymentSummaryGenForCustomGroup(final Long customGroup, final Boolean isOnlySummaryGen, final Properties props) {
        final String methodName = "initiateResourceAndDeploymentSummaryGenForCustomGroup";
        try {
            PatchSummaryGenHandler.logger.log(Level.INFO, "Initiating RDS for customGroup: {0}, isOnlySummaryGen: {1} ", new Object[] { customGroup, isOnlySummaryGen });
            final SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CustomGroupMemberRel"));
            selectQuery.addSelectColumn(new Column("CustomGroupMemberRel", "GROUP_RESOURCE_ID"));
            selectQuery.addSelectColumn(new Column("Resource", "RESOURCE_ID"));
            selectQuery.addSelectColumn(new Column("Resource", "CUSTOMER_ID"));
            // Members are matched through MEMBER_RESOURCE_ID, so the group's own resource ID only
            // filters rows and never appears in the list.
            selectQuery.addJoin(new Join("CustomGroupMemberRel", "ManagedComputer", new String[] { "MEMBER_RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("ManagedComputer", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            Criteria criteria = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), (Object)customGroup, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), (Object)61, QueryConstants.EQUAL));
            selectQuery.setCriteria(criteria);
            final DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            final List<long[]> resList = new ArrayList<long[]>();
            // As with collections, an empty group still calls through with an empty list.
            if (dataObject != null && !dataObject.isEmpty()) {
                final Iterator iterator = dataObject.getRows("Resource");
                while (iterator.hasNext()) {
                    final Row row = (Row)iterator.next();
                    final long[] resToCus = new long[2];
                    resToCus[0] = (Long)row.get("RESOURCE_ID");
                    resToCus[1] = (Long)row.get("CUSTOMER_ID");
                    resList.add(resToCus);
                }
            }
            this.initiateResourceAndDeploymentSummaryGen(resList, isOnlySummaryGen, props);
        }
        catch (Exception e) {
            PatchSummaryGenHandler.logger.log(Level.SEVERE, "Exception in: " + PatchSummaryGenHandler.sourceClass + " : " + "initiateResourceAndDeploymentSummaryGenForCustomGroup" + " : ", e);
        }
    }
    
    /**
     * Forces a full pass: storing 0 as LastSummaryGenTime makes fetchValidResourceId take its
     * first-run branch, and initiateSummaryGen then stores this run's start time in its place.
     */
    public void initiateResourceAndDeploymentSummaryGenForAllResources(final Boolean isOnlySummaryGen, final Properties props) {
        final String methodName = "initiateResourceAndDeploymentSummaryGenForAllResources";
        try {
            PatchSummaryGenHandler.logger.log(Level.INFO, "Initiating RDS for All Resources, isOnlySummaryGen: {0}", new Object[] { isOnlySummaryGen });
            PatchResourceSummaryUtil.getInstance();
            // If this write fails, the catch below skips generation altogether, so no pass runs
            // against the old time.
            PatchResourceSummaryUtil.addOrUpdatePatchReportDetails("LastSummaryGenTime", 0L);
            this.initiateSummaryGen(isOnlySummaryGen, props);
        }
        catch (Exception e) {
            PatchSummaryGenHandler.logger.log(Level.SEVERE, "Exception in: " + PatchSummaryGenHandler.sourceClass + " : " + "initiateResourceAndDeploymentSummaryGenForAllResources" + " : ", e);
        }
    }
    
    public void initiateResourceAndDeploymentSummaryByPatch(final List<Long> patchIDList, final Boolean isOnlySummaryGen, final Properties props) {
        final String methodName = "initiateResourceAndDeploymentSummaryByPatch";
        try {
            PatchSummaryGenHandler.logger.log(Level.INFO, "Initiating RDS for PatchID's: {0}, isOnlySummaryGen: {1} ", new Object[] { String.valueOf(patchIDList), isOnlySummaryGen });
            // A null or empty list returns before any query, so nothing is generated.
            if (patchIDList == null || patchIDList.size() == 0) {
                return;
            }
            final SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AffectedPatchStatus"));
            selectQuery.addJoin(new Join("AffectedPatchStatus", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("ManagedComputer", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            final Column resourceColumn = new Column("Resource", "RESOURCE_ID");
            selectQuery.addSelectColumn(resourceColumn);
            selectQuery.addSelectColumn(new Column("Resource", "CUSTOMER_ID"));
            // Matches resources with at least one listed patch in AffectedPatchStatus and
            // MANAGED_STATUS 61; the list goes in as an array for the IN criterion.
            final Criteria criteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), (Object)61, QueryConstants.EQUAL).and(Column.getColumn("AffectedPatchStatus", "PATCH_ID"), (Object)patchIDList.toArray(), QueryConstants.IN);
            selectQuery.setCriteria(criteria);
            final List<long[]> resList = new ArrayList<long[]>();
            final DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (dataObject != null && !dataObject.isEmpty()) {
                final Iterator iterator = dataObject.getRows("Resource");
                while (iterator.hasNext()) {
                    final Row row = (Row)iterator.next();
                    final long[] resToCus = new long[2];
                    resToCus[0] = (Long)row.get("RESOURCE_ID");
                    resToCus[1] = (Long)row.get("CUSTOMER_ID");
                    resList.add(resToCus);
                }
            }
            this.initiateResourceAndDeploymentSummaryGen(resList, isOnlySummaryGen, props);
        }
        catch (Exception e) {
            PatchSummaryGenHandler.logger.log(Level.SEVERE, "Exception in: " + PatchSummaryGenHandler.sourceClass + " : " + "initiateResourceAndDeploymentSummaryByPatch" + " : ", e);
        }
    }
    
    // On the first run (last generation time 0) every scanned managed resource is taken;
    // afterwards only resources whose patch data changed since the last generation.
    private List<long[]> fetchValidResourceId() {
        final String methodName = "fetchValidResourceId";
        final ArrayList<long[]> validRecords = new ArrayList<long[]>();
        try {
            // If the stored value cannot be read or parsed, the catch below rethrows and this run
            // summarises nothing.
            final Long lastSummaryGenTime = Long.valueOf(PatchResourceSummaryUtil.getPatchReportDetails("LastSummaryGenTime"));
            // Shared by the five incremental queries so a resource found by an earlier query is
            // not added again; the output keeps the order in which resources were first found.
            final HashSet<Long> resourceIDSet = new HashSet<Long>();
            Criteria criteria;
            Iterator resTableIterator;
            Row row;
            long[] resToCus;
            long resID;
            DataObject dataObject;
            SelectQuery selectQuery;
            // This branch returns its own list straight away and never consults resourceIDSet.
            if (lastSummaryGenTime == 0L) {
                selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
                // Although both joins are left joins, the MANAGED_STATUS test in the criteria
                // drops resources that lack a ManagedComputer row.
                selectQuery.addJoin(new Join("Resource", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN));
                selectQuery.addJoin(new Join("Resource", "PatchClientScanStatus", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN));
                selectQuery.addSelectColumn(new Column("Resource", "RESOURCE_ID"));
                selectQuery.addSelectColumn(new Column("Resource", "CUSTOMER_ID"));
                criteria = new Criteria(new Column("ManagedComputer", "MANAGED_STATUS"), (Object)61, QueryConstants.EQUAL);
                criteria = criteria.and(new Criteria(new Column("PatchClientScanStatus", "LAST_SUCCESSFUL_SCAN"), (Object)lastSummaryGenTime, 4));
                selectQuery.setCriteria(criteria);
                dataObject = SyMUtil.getPersistence().get(selectQuery);
                if (dataObject != null && !dataObject.isEmpty()) {
                    // The for header adds each array to validRecords after the body has filled it.
                    for (resTableIterator = dataObject.getRows("Resource"); resTableIterator.hasNext(); validRecords.add(resToCus)) {
                        row = (Row)resTableIterator.next();
                        resToCus = new long[2];
                        resID = (Long)row.get("RESOURCE_ID");
                        resToCus[0] = resID;
                        resToCus[1] = (Long)row.get("CUSTOMER_ID");
                    }
                }
                return validRecords;
            }
            // Incremental branch: each of the next five queries compares a timestamp column with
            // lastSummaryGenTime and merges resources not yet seen into validRecords.
            selectQuery = new SelectQueryImpl(Table.getTable("AffectedPatchStatus"));
            selectQuery.addJoin(new Join("AffectedPatchStatus", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("Resource", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            selectQuery.addSelectColumn(new Column("Resource", "RESOURCE_ID"));
            selectQuery.addSelectColumn(new Column("Resource", "CUSTOMER_ID"));
            criteria = new Criteria(new Column("ManagedComputer", "MANAGED_STATUS"), (Object)61, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(new Column("AffectedPatchStatus", "UPDATED_TIME"), (Object)lastSummaryGenTime, 4));
            selectQuery.setCriteria(criteria);
            dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (dataObject != null && !dataObject.isEmpty()) {
                resTableIterator = dataObject.getRows("Resource");
                while (resTableIterator.hasNext()) {
                    row = (Row)resTableIterator.next();
                    resToCus = new long[2];
                    resID = (Long)row.get("RESOURCE_ID");
                    // On a duplicate, the array allocated just above is discarded.
                    if (resourceIDSet.contains(resID)) {
                        continue;
                    }
                    resToCus[0] = resID;
                    resToCus[1] = (Long)row.get("CUSTOMER_ID");
                    resourceIDSet.add(resID);
                    validRecords.add(resToCus);
                }
            }
            // Same pattern as the previous query, over InstallPatchStatus.
            selectQuery = new SelectQueryImpl(Table.getTable("InstallPatchStatus"));
            selectQuery.addJoin(new Join("InstallPatchStatus", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("Resource", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            selectQuery.addSelectColumn(new Column("Resource", "RESOURCE_ID"));
            selectQuery.addSelectColumn(new Column("Resource", "CUSTOMER_ID"));
            criteria = new Criteria(new Column("ManagedComputer", "MANAGED_STATUS"), (Object)61, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(new Column("InstallPatchStatus", "UPDATED_TIME"), (Object)lastSummaryGenTime, 4));
            selectQuery.setCriteria(criteria);
            dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (dataObject != null && !dataObject.isEmpty()) {
                resTableIterator = dataObject.getRows("Resource");
                while (resTableIterator.hasNext()) {
                    row = (Row)resTableIterator.next();
                    resToCus = new long[2];
                    resID = (Long)row.get("RESOURCE_ID");
                    if (resourceIDSet.contains(resID)) {
                        continue;
                    }
                    resToCus[0] = resID;
                    resToCus[1] = (Long)row.get("CUSTOMER_ID");
                    resourceIDSet.add(resID);
                    validRecords.add(resToCus);
                }
            }
            // Same pattern, over DeletedAffPatchStatus.
            selectQuery = new SelectQueryImpl(Table.getTable("DeletedAffPatchStatus"));
            selectQuery.addJoin(new Join("DeletedAffPatchStatus", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("Resource", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            selectQuery.addSelectColumn(new Column("Resource", "RESOURCE_ID"));
            selectQuery.addSelectColumn(new Column("Resource", "CUSTOMER_ID"));
            criteria = new Criteria(new Column("ManagedComputer", "MANAGED_STATUS"), (Object)61, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(new Column("DeletedAffPatchStatus", "UPDATED_TIME"), (Object)lastSummaryGenTime, 4));
            selectQuery.setCriteria(criteria);
            dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (dataObject != null && !dataObject.isEmpty()) {
                resTableIterator = dataObject.getRows("Resource");
                while (resTableIterator.hasNext()) {
                    row = (Row)resTableIterator.next();
                    resToCus = new long[2];
                    resID = (Long)row.get("RESOURCE_ID");
                    if (resourceIDSet.contains(resID)) {
                        continue;
                    }
                    resToCus[0] = resID;
                    resToCus[1] = (Long)row.get("CUSTOMER_ID");
                    resourceIDSet.add(resID);
                    validRecords.add(resToCus);
                }
            }
            // Same pattern, over DeclinedAffPatchStatus.
            selectQuery = new SelectQueryImpl(Table.getTable("DeclinedAffPatchStatus"));
            selectQuery.addJoin(new Join("DeclinedAffPatchStatus", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("Resource", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            selectQuery.addSelectColumn(new Column("Resource", "RESOURCE_ID"));
            selectQuery.addSelectColumn(new Column("Resource", "CUSTOMER_ID"));
            criteria = new Criteria(new Column("ManagedComputer", "MANAGED_STATUS"), (Object)61, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(new Column("DeclinedAffPatchStatus", "UPDATED_TIME"), (Object)lastSummaryGenTime, 4));
            selectQuery.setCriteria(criteria);
            dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (dataObject != null && !dataObject.isEmpty()) {
                resTableIterator = dataObject.getRows("Resource");
                while (resTableIterator.hasNext()) {
                    row = (Row)resTableIterator.next();
                    resToCus = new long[2];
                    resID = (Long)row.get("RESOURCE_ID");
                    if (resourceIDSet.contains(resID)) {
                        continue;
                    }
                    resToCus[0] = resID;
                    resToCus[1] = (Long)row.get("CUSTOMER_ID");
                    resourceIDSet.add(resID);
                    validRecords.add(resToCus);
                }
            }
            // Reaches resources from tasks through their collections, then keeps only patches both
            // in the collection and affecting the resource.
            selectQuery = new SelectQueryImpl(Table.getTable("TaskToCollection"));
            selectQuery.addJoin(new Join("TaskToCollection", "CollnToResources", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("CollnToResources", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("ManagedComputer", "AffectedPatchStatus", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("ManagedComputer", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            // Matching on both collection and patch means a resource counts only when a patch
            // added to a task's collection is one that affects that resource.
            Criteria joinCrit = new Criteria(Column.getColumn("TaskToCollection", "COLLECTION_ID"), Column.getColumn("CollectionToPatch", "COLLECTION_ID"), QueryConstants.EQUAL);
            joinCrit = joinCrit.and(new Criteria(Column.getColumn("AffectedPatchStatus", "PATCH_ID"), Column.getColumn("CollectionToPatch", "PATCHID"), QueryConstants.EQUAL));
            selectQuery.addJoin(new Join("AffectedPatchStatus", "CollectionToPatch", joinCrit, Join.INNER_JOIN));
            selectQuery.addSelectColumn(new Column("Resource", "RESOURCE_ID"));
            selectQuery.addSelectColumn(new Column("Resource", "CUSTOMER_ID"));
            criteria = new Criteria(new Column("ManagedComputer", "MANAGED_STATUS"), (Object)61, QueryConstants.EQUAL);
            // ADDED_TIME is compared in seconds
            criteria = criteria.and(new Criteria(new Column("CollectionToPatch", "ADDED_TIME"), (Object)(lastSummaryGenTime / 1000L), 4));
            selectQuery.setCriteria(criteria);
            dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (dataObject != null && !dataObject.isEmpty()) {
                resTableIterator = dataObject.getRows("Resource");
                while (resTableIterator.hasNext()) {
                    row = (Row)resTableIterator.next();
                    resToCus = new long[2];
                    resID = (Long)row.get("RESOURCE_ID");
                    if (resourceIDSet.contains(resID)) {
                        continue;
                    }
                    resToCus[0] = resID;
                    resToCus[1] = (Long)row.get("CUSTOMER_ID");
                    resourceIDSet.add(resID);
                    validRecords.add(resToCus);
                }
            }
        }
        catch (Exception e) {
            PatchSummaryGenHandler.logger.log(Level.SEVERE, "Exception in: " + PatchSummaryGenHandler.sourceClass + " : " + "fetchValidResourceId" + " : ", e);
            // Rethrowing drops any partial list, so initiateSummaryGen gets no resources from this
            // run.
            throw new RuntimeException(e);
        }
        // Reached only when every query succeeded. A failure midway is rethrown above, so the
        // caller does not advance the stored time.
        PatchSummaryGenHandler.logger.log(Level.INFO, "fetchValidResourceId || Initiating Summary Generation for: " + validRecords.size() + " Agents");
        return validRecords;
    }
    
    private void setResourceSummaryGenInterval(final Properties props) {
        final String methodName = "setResourceSummaryGenInterval";
        try {
            // Counts ManagedComputer rows within the scope criteria and installation status 22;
            // the count picks the interval and decides the scheduler flag reset below.
            SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
            query.setCriteria(SoMUtil.getInstance().getScopeCriteria().and(SoMUtil.getInstance().getInstallationStatusCriteria(22)));
            final int agentCount = DBUtil.getRecordCount(query, "ManagedComputer", "RESOURCE_ID");
            final Properties patchReportProps = PatchResourceSummaryUtil.getPatchReportDetailsProps("fallBackResSummary", "noResourceSummarySchedulerExec");
            final String fallBackObj = (String)patchReportProps.getOrDefault("fallBackResSummary", null);
            // Both flags are stored as text; noResourceSummarySchedulerExec defaults to false and
            // a missing fallBackResSummary counts as false.
            final Boolean noResSummary = Boolean.valueOf((String)patchReportProps.getOrDefault("noResourceSummarySchedulerExec", Boolean.FALSE.toString()));
            final Boolean fallBack = (fallBackObj == null) ? Boolean.FALSE : Boolean.parseBoolean(fallBackObj);
            final Properties updatePatchReportProps = new Properties();
            // Only ever resets the flag. With 100 agents or fewer, or with fallBack set, the
            // stored flag is left untouched. Example: 150 agents, fallBack false, flag true gives
            // a stored false.
            if (agentCount > 100 && !fallBack && noResSummary) {
                updatePatchReportProps.put("noResourceSummarySchedulerExec", Boolean.FALSE);
            }
            final int summaryGenIntervalTime = this.getTimeInterval(agentCount);
            updatePatchReportProps.put("PatchSummaryInterval", summaryGenIntervalTime);
            // From initiateSummaryGen this key is always present and holds the start time captured
            // before fetchValidResourceId ran, not the time generation finished.
            updatePatchReportProps.put("LastSummaryGenTime", props.getOrDefault("SCHEDULER_START_TIME", System.currentTimeMillis()));
            PatchResourceSummaryUtil.addOrUpdatePatchReportDetails(updatePatchReportProps);
        }
        catch (Exception e) {
            // Failures here are only logged, so the stored time and interval stay as they were
            // while initiateSummaryGen still goes on to generate.
            PatchSummaryGenHandler.logger.log(Level.SEVERE, "Exception in: " + PatchSummaryGenHandler.sourceClass + " : " + "setResourceSummaryGenInterval" + " : ", e);
        }
    }
    
    // The summary generation interval grows with the number of agents.
    private Integer getTimeInterval(final Integer agentCount) {
        // Default for 2000 agents or fewer. Each bound is exclusive: 2000 gives 3, 2001 gives 6,
        // 5001 gives 9, 15000 gives 12 and 15001 gives 15.
        int summaryGenIntervalTime = 3;
        if (agentCount > 15000) {
            summaryGenIntervalTime = 15;
        }
        else if (agentCount > 10000) {
            summaryGenIntervalTime = 12;
        }
        else if (agentCount > 5000) {
            summaryGenIntervalTime = 9;
        }
        else if (agentCount > 2000) {
            summaryGenIntervalTime = 6;
        }
        return summaryGenIntervalTime;
    }
    
    // Groups resource IDs by customer ID into batches of at most batchSize entries.
    public Map<Long, List<List<Long>>> splitResourceCXWiseIntoBatches(final List<long[]> resourceList, final int batchSize) {
        // Customer order in the result is not fixed because a HashMap is used; batch order within
        // a customer follows input order.
        final Map<Long, List<List<Long>>> custToResMap = new HashMap<Long, List<List<Long>>>();
        for (final long[] resource : resourceList) {
            final List<List<Long>> resBatchList = custToResMap.getOrDefault(resource[1], new ArrayList<List<Long>>());
            // A new batch starts at a customer's first resource or when the last batch already
            // holds batchSize IDs. Example: batchSize 500 and 1200 resources for one customer give
            // batches of 500, 500 and 200. With batchSize zero or less, every resource gets its
            // own batch.
            if (resBatchList.size() > 0 && resBatchList.get(resBatchList.size() - 1).size() < batchSize) {
                resBatchList.get(resBatchList.size() - 1).add(resource[0]);
            }
            else {
                resBatchList.add(new ArrayList<Long>(Collections.singletonList(resource[0])));
                // The put matters only when the list is new; for a list already in the map it
                // re-stores the same object, and additions to the last batch mutate it in place.
                custToResMap.put(resource[1], resBatchList);
            }
        }
        return custToResMap;
    }
}
