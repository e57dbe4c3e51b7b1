/*
 * Builds, without running it, a query for one configuration's data rows whose collections are
 * deployed to dynamic custom groups. The chain runs from configuration data to collection, filter,
 * filter expression and filter value, and the caller runs the returned query.
 */
package com.me.smp.common.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

/**
 * Queries over the security add-ons' configurations.
 */
public class SMPDataProviderUtil {

    private static SMPDataProviderUtil instance = null;

    public static synchronized SMPDataProviderUtil getInstance() {
        if (instance == null) {
            instance = new SMPDataProviderUtil();
        }
        return instance;
    }

    /**
     * The configurations (ConfigData) of the config id whose collections target a dynamic custom
     * group (a CustomGroupFilter value naming a group whose MEMBERSHIP_TYPE is not 1, static).
     */
    public SelectQuery getDynamicCGAssociatedCount(int configId) {
        SelectQuery query = new SelectQueryImpl(Table.getTable("ConfigData"));
        query.addJoin(new Join("ConfigData", "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("CfgDataToCollection", "FilterToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("FilterToCollection", "FilterComponentExpr", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("FilterComponentExpr", "FilterComponentValue", new String[]{"FILTER_COMP_EXPR_ID"}, new String[]{"FILTER_COMP_EXPR_ID"}, Join.INNER_JOIN));
        // The filter value's PARAM_VALUE is joined to the group's RESOURCE_ID, so only values that
        // hold a custom group id find a group row.
        query.addJoin(new Join("FilterComponentValue", "CustomGroup", new String[]{"PARAM_VALUE"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("ConfigData", "CONFIG_DATA_ID"));
        // A configuration whose collections target several dynamic groups comes back once per
        // group, since the query sets no distinct.
        query.setCriteria(new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), configId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("FilterComponentExpr", "FILTER_TYPE"), "CustomGroupFilter", QueryConstants.EQUAL))
                .and(new Criteria(Column.getColumn("CustomGroup", "MEMBERSHIP_TYPE"), 1, QueryConstants.NOT_EQUAL)));
        return query;
    }
}
