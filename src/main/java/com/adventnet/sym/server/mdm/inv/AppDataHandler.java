/*
 * Counts the distinct app groups of one customer that have at least one device catalog row marked
 * IS_UPDATE_AVAILABLE, optionally leaving out packages of type 2. Both joins are inner joins, so
 * an app group with no package row or no device catalog row is never counted. The count is taken
 * over APP_GROUP_ID values rather than over rows, so an app that can be updated on many devices
 * counts once.
 */
package com.adventnet.sym.server.mdm.inv;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.mdm.util.MDMDBUtil;
import com.adventnet.sym.server.mdm.util.MDMUtil;

/**
 * The apps of a customer (MdAppGroupDetails) as the devices have them
 * (MdAppCatalogToResourceExtn.IS_UPDATE_AVAILABLE) and as they are packaged
 * (MdPackageToAppGroup.PACKAGE_TYPE, 2 an enterprise app).
 */
public class AppDataHandler {

    /** How many of the customer's apps have an update for some device; only store apps when asked. */
    public int getTheUpdateAvailableAppsCount(Long customerId, Boolean isStoreApp) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("MdAppGroupDetails"));
        query.addJoin(new Join("MdAppGroupDetails", "MdAppCatalogToResourceExtn", new String[]{"APP_GROUP_ID"}, new String[]{"APP_GROUP_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("MdAppGroupDetails", "MdPackageToAppGroup", new String[]{"APP_GROUP_ID"}, new String[]{"APP_GROUP_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("MdAppGroupDetails", "APP_GROUP_ID"));
        query.addSelectColumn(Column.getColumn("MdAppCatalogToResourceExtn", "*"));
        query.addSelectColumn(Column.getColumn("MdPackageToAppGroup", "*"));
        Criteria criteria = new Criteria(Column.getColumn("MdAppGroupDetails", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("MdAppCatalogToResourceExtn", "IS_UPDATE_AVAILABLE"), true, QueryConstants.EQUAL));
        // Null or false counts apps of every package type. Only TRUE leaves out PACKAGE_TYPE 2.
        if (Boolean.TRUE.equals(isStoreApp)) {
            criteria = criteria.and(new Criteria(Column.getColumn("MdPackageToAppGroup", "PACKAGE_TYPE"), 2, QueryConstants.NOT_EQUAL));
        }
        query.setCriteria(criteria);
        // The set removes repeats of an app group. For example, group 5 updatable on devices 1 and
        // 2 plus group 9 on device 3 gives a count of 2.
        return MDMDBUtil.getColumnValuesAsSet(MDMUtil.getPersistence().get(query).getRows("MdAppGroupDetails"), "APP_GROUP_ID").size();
    }
}
