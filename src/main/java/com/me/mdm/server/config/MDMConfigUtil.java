/*
 * Builds queries from a collection id over CfgDataToCollection joined to ConfigData; both public
 * methods start from collectionConfigQuery. getConfigIds returns the distinct CONFIG_ID values of
 * the collection. getConfigDataItemDOByCollectionId narrows the same join to one CONFIG_ID and
 * adds that configuration's ConfigDataItem rows.
 */
package com.me.mdm.server.config;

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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The configurations of an MDM profile's collection: ConfigData rows (CONFIG_ID) linked by
 * CfgDataToCollection, and their items (ConfigDataItem).
 */
public class MDMConfigUtil {

    /**
     * Sets the join and the collection criteria but selects no columns, so each caller adds its
     * own; getConfigDataItemDOByCollectionId needs this criteria to be set already.
     */
    private static SelectQuery collectionConfigQuery(Long collectionId) {
        SelectQuery query = new SelectQueryImpl(Table.getTable("CfgDataToCollection"));
        query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
        query.setCriteria(new Criteria(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
        return query;
    }

    /**
     * Returns each CONFIG_ID once, in the order the rows come back; a collection with two
     * ConfigData rows of the same configuration yields that id only once.
     */
    public static List getConfigIds(Long collectionId) throws Exception {
        SelectQuery query = collectionConfigQuery(collectionId);
        query.addSelectColumn(Column.getColumn("ConfigData", "*"));
        List configIds = new ArrayList();
        Iterator rows = DataAccess.get(query).getRows("ConfigData");
        while (rows.hasNext()) {
            Object configId = ((Row) rows.next()).get("CONFIG_ID");
            // A linear contains check on the list drops duplicates while keeping the first-seen
            // order.
            if (!configIds.contains(configId)) {
                configIds.add(configId);
            }
        }
        return configIds;
    }

    /** The ConfigData and ConfigDataItem rows of the given configuration in the collection. */
    public static DataObject getConfigDataItemDOByCollectionId(Integer configId, Long collectionId) throws Exception {
        SelectQuery query = collectionConfigQuery(collectionId);
        // Inner join, so a configuration with no items gives an empty result.
        query.addJoin(new Join("ConfigData", "ConfigDataItem", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("ConfigData", "*"));
        query.addSelectColumn(Column.getColumn("ConfigDataItem", "*"));
        // Added to the collection criteria from collectionConfigQuery rather than replacing it.
        query.setCriteria(query.getCriteria().and(new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), configId, QueryConstants.EQUAL)));
        return DataAccess.get(query);
    }
}
