/*
 * Reads and updates the rows of a collection that are keyed by COLLECTION_ID: the Collection row,
 * its CollectionStatus row, its configuration and template links, and its target list.
 * collectionCriteria builds the shared equality filter, and getCollectionValue is the
 * single-column read used by the type, time and ownership methods.
 * computeAndUpdateCollectionStatusSummary turns the per-target statuses in CollnToResources into
 * per-status counts; ConfigHandler calls it after rewriting a collection's targets. Except where a
 * result falls back to -1, "--" or null, database exceptions are passed on to the caller.
 */
package com.adventnet.sym.server.config;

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
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.DBUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Collections: a configuration (or deployment) with its status (CollectionStatus, named in
 * ConfigStatusDefn), its configuration data and its target resources (CollnToResources).
 */
public class CollectionUtil extends com.me.devicemanagement.framework.server.config.CollectionUtil {
    private static Logger logger = Logger.getLogger(CollectionUtil.class.getName());

    /**
     * An equality filter on COLLECTION_ID that works on any table with that column. Most reads and
     * deletes here use it.
     */
    private static Criteria collectionCriteria(String table, Long collectionId) {
        return new Criteria(Column.getColumn(table, "COLLECTION_ID"), collectionId, QueryConstants.EQUAL);
    }

    /** The collection's Collection and CollectionStatus rows. */
    public static DataObject getCollection(Long collectionId) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Collection"));
        // A left join, so a collection with no CollectionStatus row is still returned with only
        // its Collection row.
        query.addJoin(new Join("Collection", "CollectionStatus", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN));
        query.addSelectColumn(Column.getColumn("Collection", "*"));
        query.addSelectColumn(Column.getColumn("CollectionStatus", "*"));
        query.setCriteria(collectionCriteria("Collection", collectionId));
        return DataAccess.get(query);
    }

    /**
     * Upsert: an existing status row is updated, otherwise a new one is added. DB_UPDATED_TIME
     * records the moment of the change. addOrUpdateRow gets the fetched DataObject, which is empty
     * when the row is new.
     */
    public static void updateCollectionStatus(Long collectionId, int status) throws Exception {
        DataObject dataObject = DataAccess.get("CollectionStatus", collectionCriteria("CollectionStatus", collectionId));
        Row row = dataObject.isEmpty() ? new Row("CollectionStatus") : dataObject.getFirstRow("CollectionStatus");
        row.set("COLLECTION_ID", collectionId);
        row.set("STATUS", status);
        row.set("DB_UPDATED_TIME", System.currentTimeMillis());
        DBUtil.addOrUpdateRow(dataObject, row);
        logger.log(Level.INFO, "Status of collection {0} set to {1}", new Object[]{collectionId, status});
    }

    private static Object getCollectionValue(Long collectionId, String column) throws Exception {
        DataObject dataObject = DataAccess.get("Collection", collectionCriteria("Collection", collectionId));
        // Returns null both when the collection does not exist and when the column is null.
        // Callers map null to their own default.
        return dataObject.isEmpty() ? null : dataObject.getFirstValue("Collection", column);
    }

    /** 1 for computer, 2 for user configurations (CONFIG_TYPE); -1 when unknown. */
    public static int getCollectionType(Long collectionId) throws Exception {
        Object type = getCollectionValue(collectionId, "CONFIG_TYPE");
        // Worked: CONFIG_TYPE "user" or "User" gives 2; "Computer" or any other non-null text
        // gives 1; a missing collection or null type gives -1.
        return type == null ? -1 : "User".equalsIgnoreCase(type.toString()) ? 2 : 1;
    }

    public static long getModifiedTime(long collectionId) throws Exception {
        Object modifiedTime = getCollectionValue(collectionId, "MODIFIED_TIME");
        // MODIFIED_TIME is cast to Long. A missing collection or null value gives -1.
        return modifiedTime == null ? -1L : (Long) modifiedTime;
    }

    public static void updateCollectionModifiedTime(Long collectionId) throws Exception {
        DataObject dataObject = DataAccess.get("Collection", collectionCriteria("Collection", collectionId));
        // For an unknown collection the method returns quietly: nothing is updated and no
        // exception is thrown.
        if (!dataObject.isEmpty()) {
            Row row = dataObject.getFirstRow("Collection");
            row.set("MODIFIED_TIME", System.currentTimeMillis());
            dataObject.updateRow(row);
            DataAccess.update(dataObject);
        }
    }

    /** A collection is alive while it exists and is not deleted (COLLECTION_STATE 2). */
    public static boolean isCollectionAlive(Long collectionId) throws Exception {
        DataObject dataObject = DataAccess.get("Collection", collectionCriteria("Collection", collectionId));
        // The comparison matches only an Integer 2, so a null COLLECTION_STATE counts as alive.
        return !dataObject.isEmpty() && !Integer.valueOf(2).equals(dataObject.getFirstValue("Collection", "COLLECTION_STATE"));
    }

    /** CONFIG_ID of the configuration data of the collection, -1 when none. */
    public static int getConfigIdForCollectionId(Long collectionId) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("CfgDataToCollection"));
        // An inner join, so a link row with no ConfigData also gives -1. With several
        // configuration rows, only the first CONFIG_ID is returned.
        query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("ConfigData", "*"));
        query.setCriteria(collectionCriteria("CfgDataToCollection", collectionId));
        DataObject dataObject = DataAccess.get(query);
        return dataObject.isEmpty() ? -1 : (Integer) dataObject.getFirstValue("ConfigData", "CONFIG_ID");
    }

    /** The deployment template of the collection, -1 when none. */
    public static Long getTemplateIdForCollectionId(Long collectionId) throws Exception {
        DataObject dataObject = DataAccess.get("CollnToDeployTemplate", collectionCriteria("CollnToDeployTemplate", collectionId));
        // The missing case returns the Long -1, not null, so callers must compare against -1.
        return dataObject.isEmpty() ? Long.valueOf(-1L) : (Long) dataObject.getFirstValue("CollnToDeployTemplate", "TEMPLATE_ID");
    }

    /** The ConfigStatusDefn row of the collection's status. */
    public static DataObject getConfigurationStatusDefnDO(Long collectionId) throws Exception {
        // The status id comes from getCollectionStatus, so this costs two queries. An unknown
        // status gives an empty DataObject.
        return DataAccess.get("ConfigStatusDefn", new Criteria(Column.getColumn("ConfigStatusDefn", "STATUS_ID"), getCollectionStatus(collectionId), QueryConstants.EQUAL));
    }

    /** The name of the collection's status ("Yet To Deploy", "Expired" ...), "--" when unknown. */
    public static String getConfigurationStatusDefn(Long collectionId) throws Exception {
        DataObject dataObject = getConfigurationStatusDefnDO(collectionId);
        return dataObject.isEmpty() ? "--" : (String) dataObject.getFirstValue("ConfigStatusDefn", "STATUS_NAME");
    }

    /**
     * One entry per CollnToResources row, with RESOURCE_ID as stored. The list is empty when the
     * collection has no targets.
     */
    public static List getTargetResourceIds(Long collectionId) throws Exception {
        List resourceIds = new ArrayList();
        DataObject dataObject = DataAccess.get("CollnToResources", collectionCriteria("CollnToResources", collectionId));
        for (Iterator it = dataObject.getRows("CollnToResources"); it.hasNext();) {
            resourceIds.add(((Row) it.next()).get("RESOURCE_ID"));
        }
        return resourceIds;
    }

    /** Counts the collection's targets by status into CollnStatusSummary. */
    public static void computeAndUpdateCollectionStatusSummary(Long collectionId) throws Exception {
        DataObject dataObject = DataAccess.get("CollnToResources", collectionCriteria("CollnToResources", collectionId));
        // Worked: targets with statuses s1, s1, s2 give the counts {s1: 2, s2: 1}, which become
        // two summary rows. A null status is counted as a key of its own.
        Map<Object, Integer> counts = new HashMap<Object, Integer>();
        for (Iterator it = dataObject.getRows("CollnToResources"); it.hasNext();) {
            Object status = ((Row) it.next()).get("STATUS");
            counts.put(status, counts.containsKey(status) ? counts.get(status) + 1 : 1);
        }
        // Old summary rows are deleted first, so statuses that no longer occur disappear. The
        // delete and the add below are separate database calls.
        DataAccess.delete(collectionCriteria("CollnStatusSummary", collectionId));
        WritableDataObject summaryDO = new WritableDataObject();
        for (Map.Entry<Object, Integer> count : counts.entrySet()) {
            Row row = new Row("CollnStatusSummary");
            row.set("COLLECTION_ID", collectionId);
            row.set("STATUS", count.getKey());
            row.set("RESOURCE_COUNT", count.getValue());
            summaryDO.addRow(row);
        }
        // With no targets, no rows are added and the collection is left with no summary rows.
        DataAccess.add(summaryDO);
    }

    /** True when the login created every collection (CREATED_BY its user) or is an administrator. */
    public static boolean configRoleCheck(List<Long> collectionIds, Long loginId) throws Exception {
        // Administrators pass without any collection being read.
        if (DCCoreUserHandler.isUserInAdminRole(loginId)) {
            return true;
        }
        Long userId = DCCoreUserHandler.getUserIdForLoginId(loginId);
        // An empty list returns true. A missing collection or a null CREATED_BY returns false at
        // the first such collection.
        for (Long collectionId : collectionIds) {
            Object createdBy = getCollectionValue(collectionId, "CREATED_BY");
            if (createdBy == null || !createdBy.equals(userId)) {
                return false;
            }
        }
        return true;
    }
}
