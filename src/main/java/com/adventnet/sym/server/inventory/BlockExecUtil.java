/*
 * Finds, reads and deletes block-executable policies: ConfigData rows of CONFIG_ID 1902 linked to
 * collections through CfgDataToCollection. getPolicies builds the one query that all readers
 * share. Without a group it returns every such link; with a group it joins through
 * FilterToCollection and FilterToCustomGroupRel to keep only collections whose filter targets that
 * group. The lookups turn failures and empty results into -1 instead of throwing, while
 * deletePolicy lets DataAccessException reach its caller.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Block-executable policies: configurations (ConfigData, CONFIG_ID 1902) deployed through a
 * collection, to the computers of custom groups (FilterToCollection, FilterToCustomGroupRel) or,
 * with no filter, to all computers. -1 stands for none.
 */
public class BlockExecUtil {

    static final int BLOCK_EXE_CONFIG_ID = 1902;
    private static Logger logger = Logger.getLogger("InventoryLog");

    /** The block-executable collection that applies to all computers. */
    public static Long isAllCompCGCollnPresent() {
        // Walks every block-executable link and returns the first collection that has no
        // FilterToCollection row at all, so no group filter restricts it. It returns -1 when none
        // qualifies or a query fails. Each candidate costs one extra query.
        try {
            DataObject policies = getPolicies(null);
            for (Iterator rows = policies.getRows("CfgDataToCollection"); rows.hasNext(); ) {
                Long collectionId = (Long) ((Row) rows.next()).get("COLLECTION_ID");
                if (DataAccess.get("FilterToCollection", new Criteria(Column.getColumn("FilterToCollection", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL)).isEmpty()) {
                    return collectionId;
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while finding the block-executable collection of all computers", e);
        }
        return -1L;
    }

    public static Long getCollectionIDForCustomGroup(Long cgId) {
        // The collection linked to the group's policy, read from the first matching link; -1 when
        // the group has none.
        return getPolicyValue(cgId, "CfgDataToCollection", "COLLECTION_ID");
    }

    public static Long getPolicyID(Long cgId) {
        // Same query as getCollectionIDForCustomGroup but reads CONFIG_DATA_ID, so both results
        // come from the same first link row.
        return getPolicyValue(cgId, "CfgDataToCollection", "CONFIG_DATA_ID");
    }

    /** Removes the policy (its ConfigData and its collection links). */
    public static void deletePolicy(Long policyId, String loginName) throws DataAccessException {
        // The CfgDataToCollection links go first, so no link is left pointing at a ConfigData row
        // that is already gone.
        DataAccess.delete("CfgDataToCollection", new Criteria(Column.getColumn("CfgDataToCollection", "CONFIG_DATA_ID"), policyId, QueryConstants.EQUAL));
        DataAccess.delete("ConfigData", new Criteria(Column.getColumn("ConfigData", "CONFIG_DATA_ID"), policyId, QueryConstants.EQUAL));
        logger.log(Level.INFO, "Block-executable policy {0} deleted by {1}", new Object[]{policyId, loginName});
    }

    /**
     * When several links match, for example a group reached through two filters, only the first
     * row's value is returned. It returns -1 on an empty result or an exception.
     */
    private static Long getPolicyValue(Long cgId, String tableName, String columnName) {
        try {
            DataObject policies = getPolicies(cgId);
            if (!policies.isEmpty()) {
                return (Long) policies.getFirstValue(tableName, columnName);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading the block-executable policy of group " + cgId, e);
        }
        return -1L;
    }

    /** Block-executable policies with their collections, of the custom group when cgId is set. */
    private static DataObject getPolicies(Long cgId) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("CfgDataToCollection"));
        query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
        // Only CfgDataToCollection columns are selected, so the result's rows belong to that table
        // even though other tables are joined.
        query.addSelectColumn(Column.getColumn("CfgDataToCollection", "*"));
        // Together with the inner join on ConfigData, this keeps only links whose configuration is
        // BLOCK_EXE_CONFIG_ID.
        Criteria criteria = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), BLOCK_EXE_CONFIG_ID, QueryConstants.EQUAL);
        if (cgId != null) {
            // The inner joins drop collections that have no filter, or whose filter is not related
            // to the given group.
            query.addJoin(new Join("CfgDataToCollection", "FilterToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("FilterToCollection", "FilterToCustomGroupRel", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
            criteria = criteria.and(new Criteria(Column.getColumn("FilterToCustomGroupRel", "GROUP_RESOURCE_ID"), cgId, QueryConstants.EQUAL));
        }
        query.setCriteria(criteria);
        return DataAccess.get(query);
    }
}
